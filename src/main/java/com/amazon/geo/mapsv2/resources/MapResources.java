/*
 * Groups fixed integer resource ids into nested holders for strings, the class replacer and
 * versions. Each is a static final int set from a literal, so Java inlines its value into every
 * class that reads it, and a change here reaches those callers only after they are recompiled.
 */
package com.amazon.geo.mapsv2.resources;

/**
 * Resource ids used by the maps client library.
 */
public final class MapResources {


    /**
     * String resource ids.
     */
    public static final class StringIds {

        public static final int amazon_maps_service_missing_manual_message =
            2131558439;
        public static final int amazon_maps_service_missing_message =
            2131558440;
        public static final int amazon_maps_service_missing_title =
            2131558441;
        public static final int amazon_maps_service_update_manual_message =
            2131558442;
        public static final int amazon_maps_service_update_message =
            2131558443;
        public static final int amazon_maps_service_update_title =
            2131558444;
        public static final int amazon_maps_unhandled_title =
            2131558445;
        public static final int amazon_maps_update =
            2131558446;
        /**
         * Declared last, yet its id is one below amazon_maps_service_missing_manual_message, so
         * the string ids run consecutively from here through amazon_maps_update.
         */
        public static final int amazon_maps_api_build = 2131558438;
    }

    /**
     * The resource id for class replacement
     */
    public static final class ReplacerIds {

        public static final int amazon_maps_class_replacer =
            2130968581;
    }

    /**
     * The resource ids for versions
     */
    public static final class VersionIds {

        public static final int amazon_maps_services_version =
            2131296263;
        /**
         * One below the services version id, though declared after it.
         */
        public static final int amazon_maps_client_lib_version =
            2131296262;

    }
}
