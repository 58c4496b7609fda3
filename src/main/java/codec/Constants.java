package codec;

public final class Constants {

    private Constants() {
    }

    public static final class Defaults {
        /** Length of the timeout QrCodeDecoder makes, in the unit given with it. */
        public static final long DEFAULT_TIMEOUT = 10;

        private Defaults() {
        }
    }
}
