package text;

/**
 * StringBuilders started with a text, for log lines and URLs.
 */
public final class Strings {

    public static StringBuilder builder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder newBuilder(String text) {
        return builder(text);
    }
}
