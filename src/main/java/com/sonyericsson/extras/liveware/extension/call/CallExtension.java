package com.sonyericsson.extras.liveware.extension.call;

public class CallExtension {

    /**
     * The unique extension key.
     * This has to be generated.
     * This has to be unique for one sw 2 host application e.g. com.google.android.talk
     * Format: com.<your manufacturer name>.<application name>.key. (see example below)
     */
    public static final String EXTENSION_KEY = "com.sonyericsson.extras.liveware.extension.phone.key";

    public static final boolean USING_ANSWER_HACK = false;

    /**
     * Display size supported by this extension
     */
    public static final int[][] DISPLAY_SIZES = new int[][] {
            {
                    128, 128 },
            {
                    220, 176 }, };

    public static final int DISPLAY_SIZE_SMARTWATCH_1 = 0;

    public static final int DISPLAY_SIZE_SMARTWATCH_2 = 1;

    public static final int DISPLAY_WIDTH_INDEX = 0;

    public static final int DISPLAY_HEIGHT_INDEX = 1;

    public static final String PREFERENCE_FILE_FORMAT_UPGRADED = "call_handling_is_upgraded";

    public static final boolean EXTENDED_FUNCTIONALITY = true;

    public static final boolean USING_SPEAKER_ON_LONG_PRESS = false;

    public static final boolean DEBUG_DISABLE_CALL_FUNCTIONS = false; //Should be false in release apk.

    public static final String LOG_TAG = "CallExtension";
}
