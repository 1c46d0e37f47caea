/*
 * Shared integer and string constants: request codes, intent extra keys, export and status codes,
 * preference keys, gallery types, stream tags and consent states. The fields are static but not
 * final, and the annotation silences the inspection that flags this.
 */
package com.briderio.media_information.b;

@SuppressWarnings({"CanBeFinal"})
public class AppConstants
{
    // Values are unique only within their own group: REQUEST_CODE_PICK is 100, and so is
    // ConsentState.STATE_NON_PERSONALIZED. Compare a value only against constants of its own kind.
    public static int REQUEST_CODE_PICK = 100;
    public static int REQUEST_CODE_EXPORT = 101;
    public static String EXTRA_INTENT_DATA = "IntentData";
    public static String EXTRA_INTENT_DATA_EXTRAS = "IntentDataExtras";

    public static String EXTRA_INTENT_EXPORT_TYPE = "IntentDataExportType";
    public static String EXTRA_INTENT_EXPORT_PATH = "IntentDataExportPath";
    public static int REQUEST_CODE_SETTINGS = 102;
    public static int EXPORT_TYPE_CSV = 105;
    public static int EXPORT_TYPE_XML = 106;
    public static int EXPORT_TYPE_JSON = 107;
    public static int EXPORT_TYPE_INI = 108;
    public static int EXPORT_TYPE_DEFAULT = 109;
    public static int STATUS_IDLE = 110;
    public static int REQUEST_CODE_PLAY = 112;
    public static int STATUS_FAILED = 113;
    public static int STATUS_DONE = 114;

    // Marks a value that has not been set; FormatInfo starts its stream sizes at -111.
    public static int NO_VALUE = -111;

    public static String PREF_GALLERY_TYPE = "SharedPreferenceGalleryType";
    public static int GALLERY_TYPE_VIDEO = 1;
    public static int GALLERY_TYPE_AUDIO = 2;
    public static int GALLERY_TYPE_IMAGE = 3;

    public static String PREF_REVIEW_SUBMITTED = "PreferenceReviewSubmitted";
    public static String PREF_TOTAL_VIDEOS_ANALYZED = "PreferenceTotalVideosAnalyzed";
    public static String PREF_TOTAL_GRAPH_CREATED = "PreferenceTotalGraphCreated";

    public static int FIRST_RELEASE_VERSION = 619;

    public static String FLAVOR_LITE = "lite";

    // The streams of a child process that FfprobeRunner tags its output lines with.
    public static int STREAM_ERROR = 1;
    public static int STREAM_OUTPUT = 2;

    // Kept away from 0, which SplashScreenActivity uses both for "no answer yet" and as the
    // default of the stored "gdpr_consent" preference.
    public static class ConsentState
    {
        public static int STATE_NOT_REQUIRED = 97;
        public static int STATE_FAILED = 98;
        public static int STATE_PERSONALIZED = 99;
        public static int STATE_NON_PERSONALIZED = 100;
        public static int STATE_UNKNOWN = 101;
        public static int STATE_DISMISSED = 102;
    }
}
