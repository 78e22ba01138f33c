/*
 * Stores in the default shared preferences a three-state flag for whether a ringing call can be
 * answered: unknown, available or not available. The flag is one int under a single key, and a key
 * that was never written reads as unknown.
 */
package com.sonyericsson.extras.liveware.extension.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CallPreferences {

    public static final int ANSWER_AVAILABLE_UNKNOWN = 0;

    public static final int ANSWER_IS_AVAILABLE = 1;

    public static final int ANSWER_IS_NOT_AVAILABLE = 2;

    private static final String PREFERENCE_KEY_ANSWER_AVAILABLE = "answer_available";

    /**
     * Check if we know or have checked if answer available.
     *
     * @param context
     * @return
     */
    public static boolean isAnswerAvailbleStateKnown(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int answerAvailable = sp.getInt(PREFERENCE_KEY_ANSWER_AVAILABLE, ANSWER_AVAILABLE_UNKNOWN);
        // True once anything other than unknown is stored. For example, a stored 1 or 2 gives
        // true, while 0 or a missing key gives false.
        return !(answerAvailable == ANSWER_AVAILABLE_UNKNOWN);
    }

    /**
     * Check if answer is available.
     *
     * @param context
     * @return
     */
    public static boolean isAnswerAvailble(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int answerAvailable = sp.getInt(PREFERENCE_KEY_ANSWER_AVAILABLE, ANSWER_AVAILABLE_UNKNOWN);
        // Only an explicit not-available value gives false, so unknown counts as available. For
        // example, 0 gives true, 1 gives true and 2 gives false.
        return !(answerAvailable == ANSWER_IS_NOT_AVAILABLE);
    }

    /**
     *
     * @param context
     * @param value - ANSWER_AVAILABLE_UNKNOWN, ANSWER_IS_AVAILABLE, ANSWER_IS_NOT_AVAILABLE
     */
    public static void setAnswerAvailable(Context context, int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(PREFERENCE_KEY_ANSWER_AVAILABLE, value);
        // The value is not range-checked, so any int is stored. commit writes synchronously, and
        // its boolean result is not used here.
        edit.commit();
    }
}
