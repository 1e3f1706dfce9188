package com.amazon.geo.mapsv2;

/**
 * Holds the feature flags currently in use by the map SDK.
 */
public class MapFeatures {

    /**
     * A set of feature flags.
     */
    public static class Flags {

        /**
         * Flags with no feature enabled.
         */
        public static final Flags DEFAULT = new Builder().build();

        /**
         * Flags with the extended and compact features enabled.
         */
        public static final Flags EXTENDED = new Builder().enableExtended().enableCompact().build();

        /**
         * Whether basic features are enabled.
         */
        public final boolean basic;

        /**
         * Whether extended features are enabled; also set when basic features are.
         */
        public final boolean extended;

        /**
         * Whether compact features are enabled.
         */
        public final boolean compact;

        /**
         * Whether overlay features are enabled.
         */
        public final boolean overlay;

        /**
         * Builder for feature flags.
         */
        public static class Builder {
            /**
             * Nothing in this builder sets basic, so Flags built here always have basic false.
             */
            private boolean basic = false;
            private boolean extended = false;
            private boolean compact = false;
            private boolean overlay = false;

            /**
             * Enables the extended feature set.
             * @return the builder object
             */
            public Builder enableExtended() {
                extended = true;
                return this;
            }

            /**
             * Enables the compact feature set.
             * @return the builder object
             */
            public Builder enableCompact() {
                compact = true;
                return this;
            }

            /**
             * Enables the overlay feature set.
             * @return the builder object
             */
            public Builder enableOverlay() {
                overlay = true;
                return this;
            }

            /**
             * Creates and returns a new Flags object.
             * @return the new flags object
             */
            public Flags build() {
                return new Flags(this);
            }
        }

        private Flags(Builder builder) {
            this.basic = builder.basic;
            // Extended is forced on whenever basic is on, so checks for extended also cover basic.
            this.extended = builder.extended | builder.basic;
            this.compact = builder.compact;
            this.overlay = builder.overlay;
        }
    }

    /**
     * Unchecked exception of the map SDK.
     */
    public static class ConfigException extends RuntimeException {

        /**
         * Constructs a new {@code ConfigException} that includes the current stack trace.
         */
        public ConfigException() {
        }

        /**
         * Constructs a new {@code ConfigException} with the current stack trace and the
         * specified detail message.
         * @param detailMessage the detail message.
         */
        public ConfigException(String detailMessage) {
            super(detailMessage);
        }

        /**
         * Constructs a new {@code ConfigException} with the current stack trace, the
         * specified detail message and the specified cause.
         * @param detailMessage the detail message.
         * @param throwable the cause.
         */
        public ConfigException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        /**
         * Constructs a new {@code ConfigException} with the current stack trace, the
         * specified cause and a detail message of {@code (cause==null ? null : cause.toString())}
         * (which typically contains the class and detail message of cause).
         * @param cause the cause.
         */
        public ConfigException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Static and process-wide; every caller sees the last mode set. Starts with no feature
     * enabled.
     */
    private static Flags currentMode = Flags.DEFAULT;

    /**
     * Sets the feature flags in use.
     *
     * {@code MapFeatures.Flags.EXTENDED} is equivalent to
     * {@code new MapFeatures.Flags.Builder().enableExtended().enableCompact().build()}.
     */
    public static void setCurrentMode(Flags mode) {
        // Stored as given with no null check, so passing null makes getCurrentMode return null.
        currentMode = mode;
    }

    /**
     * Returns the current feature mode.
     * @return the current feature mode
     */
    public static Flags getCurrentMode() {
        return currentMode;
    }
}
