/*
 * Builds a quick-select screen that lets the user jump into the contact list at a group of
 * letters. When the base control delivers its contacts cursor, onCursorReady either shows an empty
 * layout or indexes the cursor by the first character of each name, maps each of the nine buttons
 * to a cursor position, and then shows the button layout. A button click starts
 * PhoneBookListControl with the mapped position as its initial position. Once a cursor has
 * arrived, onResume repeats this handling.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.phonebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.call.costanza.ControlManagerCostanza;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;

import java.text.Collator;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Shows the quick select layout for the contact list.
 */
@SuppressLint("DefaultLocale")
public class PhoneBookQuickSelectControl extends
        PhoneBookBaseControl {

    /**
     * If number of contacts under this limit no quick select buttons will
     * be displayed
     */
    private static final int PHONEBOOK_QUICK_SELECT_CUTOFF = Integer.MIN_VALUE; // Never
    /**
     * Used as the starting value of the countdown over buttons, so slots 0 to 8 match the nine
     * layout buttons and slot 9 only seeds the fallback position.
     */
    private static final int NUMBER_OF_LETTER_BUTTONS = 9;
    /**
     * Maps an uppercased first character, or the single hash key that all digits share, to the
     * lowest cursor position whose name starts with it.
     */
    private HashMap<String, Integer> mAlphaIndexer;
    /**
     * The indexer's keys, sorted with the default-locale Collator, here used in the debug log.
     */
    private String[] mKeyArray;
    /**
     * Maps a button index from 0 to 8 to the cursor position it opens; get returns 0 for a slot
     * never filled.
     */
    private SparseIntArray mButtonIndexes;
    /**
     * Set on the first cursor delivery, so a later resume rebuilds the screen from the existing
     * cursor.
     */
    private boolean mCursorReady;

    public PhoneBookQuickSelectControl(final Context context,
            final String hostAppPackageName,
            final ControlManagerCostanza controlManager,
            final Intent intent) {
        super(context, hostAppPackageName, controlManager, intent);
    }

    @Override
    public void onResume() {
        // Before any cursor arrives, nothing is drawn here.
        if (mCursorReady) {
            onCursorReady();
        }
    }

    @Override
    public void onObjectClick(final ControlObjectClickEvent event) {
        Dbg.d("Button pressed: " + event);
        // Buttons 1 to 9 in the layout read slots 0 to 8 of mButtonIndexes, which
        // calculateContactIndexes fills before the layout is shown.
        switch (event.getLayoutReference()) {
            case R.id.btn_quickselect_1: {
                openPhoneBookAtPosition(mButtonIndexes.get(0));
                break;
            }
            case R.id.btn_quickselect_2: {
                openPhoneBookAtPosition(mButtonIndexes.get(1));
                break;
            }
            case R.id.btn_quickselect_3: {
                openPhoneBookAtPosition(mButtonIndexes.get(2));
                break;
            }
            case R.id.btn_quickselect_4: {
                openPhoneBookAtPosition(mButtonIndexes.get(3));
                break;
            }
            case R.id.btn_quickselect_5: {
                openPhoneBookAtPosition(mButtonIndexes.get(4));
                break;
            }
            case R.id.btn_quickselect_6: {
                openPhoneBookAtPosition(mButtonIndexes.get(5));
                break;
            }
            case R.id.btn_quickselect_7: {
                openPhoneBookAtPosition(mButtonIndexes.get(6));
                break;
            }
            case R.id.btn_quickselect_8: {
                openPhoneBookAtPosition(mButtonIndexes.get(7));
                break;
            }
            case R.id.btn_quickselect_9: {
                openPhoneBookAtPosition(mButtonIndexes.get(8));
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onCursorReady() {
        // Set before the checks so the empty layout is also shown again on resume.
        mCursorReady = true;
        if ((mCursor == null) || (mCursor.getCount() < 1) || mCursor.isClosed()) {
            Dbg.d("No contacts, displaying empty view");
            showEmptyLayout(R.string.top_bar_phonebook,
                    R.string.no_contacts);
        } else if (mCursor.getCount() < PHONEBOOK_QUICK_SELECT_CUTOFF) {
            //Skip this layout, adding history is not needed
            getIntent().putExtra("EXTENSION_NO_HISTORY", true);
            //Start the list control directly
            mControlManager.startControl(new Intent(mContext, PhoneBookListControl.class));
        } else {
            // Indexes must be built before the layout is shown, because clicks read
            // mButtonIndexes.
            calculateContactIndexes();
            showLayout(R.layout.layout_phonebook_quickselect, null);
        }
    }

    private void calculateContactIndexes() {
        long startTime = System.currentTimeMillis();

        // Repeats the empty and closed checks; a null cursor is excluded only by the caller.
        if ((mCursor.getCount() < 1) || mCursor.isClosed()) {
            Dbg.w("No contacts, returning");
            return;
        }
        mAlphaIndexer = new HashMap<String, Integer>();
        // Throws IllegalArgumentException if the cursor has no display_name column.
        int i = mCursor.getColumnIndexOrThrow("display_name");
        String name;
        String letter;
        // Walk the list backwards so each letter ends up mapped to its first position
        mCursor.moveToLast();
        // Ends when moveToPrevious fails after row 0 is handled, so every row is visited once.
        while (true) {
            name = mCursor.getString(i);
            if (!TextUtils.isEmpty(name)) {
                // Takes the first UTF-16 char and uppercases it with the default locale; empty or
                // null names are skipped.
                letter = name.substring(0, 1).toUpperCase();
                // All digits share one key, taken from the dialer_btn_hash string.
                if (Character.isDigit(letter.charAt(0))) {
                    mAlphaIndexer.put(mContext.getString(R.string.dialer_btn_hash),
                            mCursor.getPosition());
                } else {
                    mAlphaIndexer.put(letter, mCursor.getPosition());
                }
            }

            if (!mCursor.moveToPrevious()) {
                // we've exhausted the cursor, move along.
                break;
            }
        }
        final Set<String> set = mAlphaIndexer.keySet();
        final Iterator<String> iter = set.iterator();

        mKeyArray = new String[set.size()];
        int j = 0;
        while (iter.hasNext()) {
            final String key = iter.next();
            mKeyArray[j] = key;
            j++;
        }

        final Collator collator = Collator.getInstance();
        Arrays.sort(mKeyArray, collator);
        final long totalTime = System.currentTimeMillis() - startTime;
        Dbg.d("Phonebook indexed and sorted in : " + totalTime + "ms\n"
                + Arrays.toString(mKeyArray));
        mButtonIndexes = new SparseIntArray();
        // Positions with no match fall back to the last row, or to 0 if the count were 0.
        int defaultRelationPosition = Math.max(0, mCursor.getCount() - 1);
        // Goes from the last button to the first so each button without a match inherits the
        // position found for the nearest higher button.
        for (int k = NUMBER_OF_LETTER_BUTTONS; k >= 0; k--) {
            String line = getStringForButton(k);
            int m = 0;
            // The first character of the button's string that has an indexed contact wins, even if
            // later characters start earlier rows.
            while (m < line.length()) {
                String s = Character.toString(line.charAt(m));
                final Integer p = mAlphaIndexer.get(s);
                if (p != null) {
                    mButtonIndexes.put(k, p.intValue());
                    defaultRelationPosition = p.intValue();
                    Dbg.d("Index for button: " + k + "  is : " + p.intValue() + " Letter: " + s);
                    break;
                }
                m++;
            }
            // A slot holding 0 counts as unset; if the match was at position 0, the default was
            // just set to 0, so the value does not change. Example with 50 rows: button 8 has no
            // match and gets 49; button 7 matches row 40; button 6 has no match and gets 40.
            if (mButtonIndexes.get(k) == 0) {
                mButtonIndexes.put(k, defaultRelationPosition);
            }
        }
    }

    /**
     * Gets the string for a quickselect button.
     *
     * @param buttonIndex the button index
     * @return the string matching the button index
     */
    private String getStringForButton(final int buttonIndex) {
        // Indexes 0 to 8 map to shortcut strings 1 to 9; any other index, including the seed index
        // 9, returns an empty string, so its match loop does not run.
        int resId = 0;
        switch (buttonIndex) {
            case 0:
                resId = R.string.alphabet_shortcut_1;
                break;
            case 1:
                resId = R.string.alphabet_shortcut_2;
                break;
            case 2:
                resId = R.string.alphabet_shortcut_3;
                break;
            case 3:
                resId = R.string.alphabet_shortcut_4;
                break;
            case 4:
                resId = R.string.alphabet_shortcut_5;
                break;
            case 5:
                resId = R.string.alphabet_shortcut_6;
                break;
            case 6:
                resId = R.string.alphabet_shortcut_7;
                break;
            case 7:
                resId = R.string.alphabet_shortcut_8;
                break;
            case 8:
                resId = R.string.alphabet_shortcut_9;
                break;
            default:
                break;
        }
        final String ret;
        if (resId != 0) {
            ret = mContext.getString(resId);
        } else {
            ret = "";
        }
        return ret;
    }

    /**
     * Opens the Phonebook at the specified position.
     *
     * @param position the position to open the list at
     */
    private void openPhoneBookAtPosition(final Integer position) {
        Dbg.d("Opening Phonebook at position:" + position);
        // The list control reads EXTRA_INITIAL_POSITION to open scrolled to that cursor position.
        final Intent intent = new Intent(mContext, PhoneBookListControl.class);
        intent.putExtra(EXTRA_INITIAL_POSITION, position);
        mControlManager.startControl(intent);
    }

}
