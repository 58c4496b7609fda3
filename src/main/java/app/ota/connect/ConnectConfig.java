/*
 * Holds a name and a timeout in milliseconds as final fields, copied from a mutable Builder when
 * the config is constructed.
 */
package app.ota.connect;

/**
 * Configuration for a connect session.
 */
public final
class ConnectConfig {
    public final String name;
    public final long timeoutMs;


    public
    ConnectConfig(Builder b) {
        this.name = b.name;
        this.timeoutMs = b.timeoutMs;
    }

    
    public
    static final class Builder {
        public String name;
        /**
         * Defaults to 15000 ms, i.e. 15 seconds, unless the caller overwrites it.
         */
        public long timeoutMs = 15000L;

        public
        Builder(String name) {
            this.name = name;
        }
    }
}
