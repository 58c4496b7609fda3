package strings;

/**
 * Three texts joined, as a String or as a StringBuilder to append more to.
 */
public final class StringConcat {

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static StringBuilder builder(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }
}
