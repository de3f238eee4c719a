/*
 * Gathers the string key names used for event records into three groups: per-event properties,
 * library details and base event fields. Every field declared in an interface is implicitly
 * public, static and final, so each entry is a fixed constant, and the nested interfaces are
 * implicitly static members.
 */
package com.calrivik.log.ebarton;

public interface GAEventKey {

    /**
     * GA_PPT_MAIN_KEY holds the group name "properties"; the other constants hold key names,
     * several with an "sdk_" or "proj_" prefix that the constant name omits.
     */
    interface PropertiesEventKey {
        public static String GA_PPT_MAIN_KEY = "properties";

        public static String GA_PPT_UUID = "uuid";
        public static String GA_PPT_URL = "ga_ppt_url";
        public static String GA_PPT_LOCAL_UUID = "sdk_local_uuid";
        public static String GA_PPT_ACCEPT_PRIVACY = "sdk_accept_privacy";

        /**
         * The value "proj_project_id" differs from the base GA_PROJECT_ID value "project_id", so
         * both keys can sit in one map without clashing.
         */
        public static String GA_PPT_PROJECT_ID = "proj_project_id";
        public static String GA_PPT_PROJECT_CLIENT_ID = "proj_client_id";

        public static String GA_PPT_DEVICE_META = "sdk_device_meta";

        public static String GA_PPT_GAME_ID = "game_id";
        public static String GA_PPT_PHONE_CARRIER = "phone_carrier";
        public static String GA_PPT_PHONE_MAKER = "phone_maker";
        public static String GA_PPT_PHONE_MODEL = "phone_model";
        public static String GA_PPT_OS_NAME = "os_name";
        public static String GA_PPT_OS_VERSION = "os_version";
        public static String GA_PPT_API_VERSION = "api_version";
        public static String GA_PPT_OAID = "oaid";
        public static String GA_PPT_GOOGLE_ID = "google_id";
        public static String GA_PPT_NETWORK = "network";
        public static String GA_PPT_TRACK_ID = "sdk_track_id";
        public static String GA_PPT_VERSION_NAME = "sdk_manifest_version_name";
        public static String GA_PPT_VERSION_CODE = "sdk_manifest_version_code";
        public static String GA_PPT_PLAY_SERVICE_VERSION = "sdk_google_play_service";

    }

    interface LibEventKey {
        /**
         * GA_lib_MAIN_KEY holds the group name "lib", alongside the two library key names below.
         */
        public static String GA_lib_MAIN_KEY = "lib";

        public static String GA_LIB_TYPE = "lib_type";

        public static String GA_LIB_VERSION = "lib_version";

    }


    // Base event key property
    public static String GA_PROJECT_ID = "project_id";
    public static String GA_TYPE = "type";
    public static String GA_EVENT = "event";
    public static String GA_DEVICE_ID = "device_id";
    public static String GA_CLIENT_ID = "client_id";
    public static String GA_USER_ID = "user_id";
    public static String GA_EVENT_TIME = "event_time";

    public static String GA_PROFILE_SUBJECT_TYPE = "profile_subject_type";
    public static String GA_PROFILE_SUBJECT_PRIMARY = "profile_subject_primary";


}
