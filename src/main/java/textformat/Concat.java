package textformat;

/**
 * A StringBuilder started with a text, a number and a text, for log lines.
 */
public final class Concat {

    public static StringBuilder withNumber(String first, int number, String second) {
        return new StringBuilder().append(first).append(number).append(second);
    }
}
