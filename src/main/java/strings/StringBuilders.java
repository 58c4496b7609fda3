package strings;

/**
 * A StringBuilder started with a text, for log lines.
 */
public final class StringBuilders {

    public static StringBuilder start(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder of(String text) {
        return start(text);
    }
}
