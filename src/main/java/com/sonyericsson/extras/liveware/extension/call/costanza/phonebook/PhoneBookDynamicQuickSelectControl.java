package com.sonyericsson.extras.liveware.extension.call.costanza.phonebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
 * Displays a dynamic list of letters that leads to a sub list
 * of the phonebook.
 */
@SuppressLint("DefaultLocale")
public class PhoneBookDynamicQuickSelectControl extends
        PhoneBookBaseControl {

    /**
     * Number of letter buttons to show
     */
    private final static int NUMBER_OF_LETTER_BUTTONS = 9;

    /**
     * Holds the index positions of letters in the cursor
     * 
     */
    private HashMap<String, Integer> mAlphaIndexer;

    /**
     * Holds the keys of the map, used to keep the letters in
     * order
     */
    private String[] mKeyArray;

    /**
     * Holds the index in the cursor of the first occurrence of each button in
     * the control
     */
    private SparseIntArray mButtonIndexes;

    /**
     * Set to true when the cursor is ready
     */
    private boolean mCursorReady;

    /**
     * Constructor.
     * 
     * @param context The context.
     * @param hostAppPackageName Package name of host application.
     * @param controlManager Control manager instance.
     * @param intent the intent used to start the control.
     */
    public PhoneBookDynamicQuickSelectControl(Context context, String hostAppPackageName,
            ControlManagerCostanza controlManager, Intent intent) {
        super(context, hostAppPackageName, controlManager, intent);
    }

    @Override
    public void onResume() {
        // The layout is rebuilt on resume only after a cursor has been delivered once; before
        // that, onCursorReady() will draw it when the cursor arrives.
        if (mCursorReady) {
            onCursorReady();
        }
    }

    @Override
    public void onObjectClick(ControlObjectClickEvent event) {
        Dbg.d("Button pressed: " + event);
        // Button n opens the list at the cursor position of the first contact under its first
        // letter. A button with no stored index gets 0 from SparseIntArray.get(), so it opens the
        // list at the top.
        switch (event.getLayoutReference()) {
            case R.id.btn_quickselect_1:
                openPhoneBookAtPosition(mButtonIndexes.get(0));
                break;
            case R.id.btn_quickselect_2:
                openPhoneBookAtPosition(mButtonIndexes.get(1));
                break;
            case R.id.btn_quickselect_3:
                openPhoneBookAtPosition(mButtonIndexes.get(2));
                break;
            case R.id.btn_quickselect_4:
                openPhoneBookAtPosition(mButtonIndexes.get(3));
                break;
            case R.id.btn_quickselect_5:
                openPhoneBookAtPosition(mButtonIndexes.get(4));
                break;
            case R.id.btn_quickselect_6:
                openPhoneBookAtPosition(mButtonIndexes.get(5));
                break;
            case R.id.btn_quickselect_7:
                openPhoneBookAtPosition(mButtonIndexes.get(6));
                break;
            case R.id.btn_quickselect_8:
                openPhoneBookAtPosition(mButtonIndexes.get(7));
                break;
            case R.id.btn_quickselect_9:
                openPhoneBookAtPosition(mButtonIndexes.get(8));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCursorReady() {
        // Set before the checks, so a resume re-runs this even when the last cursor was empty.
        mCursorReady = true;
        if (mCursor != null &&
                mCursor.getCount() >= 1 &&
                !mCursor.isClosed()) {
            calculateContactIndexes();
            int totalLetters = mKeyArray.length;
            // Integer division, so fewer than NUMBER_OF_LETTER_BUTTONS distinct letters gives 0.
            // For example, 5 letters / 9 = 0, and the plain list is shown instead.
            int lettersPerButton = totalLetters / NUMBER_OF_LETTER_BUTTONS;
            if (lettersPerButton < 1) {
                // Flags this control's own intent before handing over to the full list.
                getIntent().putExtra("EXTENSION_NO_HISTORY", true);
                mControlManager.startControl(new Intent(mContext, PhoneBookListControl.class));
            } else {
                Bundle[] layoutBundle = getLayoutBundleForButtons();
                showLayout(R.layout.layout_phonebook_quickselect,
                        layoutBundle);
            }
        } else {
            Dbg.d("No contacts, displaying empty view");
            showEmptyLayout(R.string.top_bar_phonebook, R.string.no_contacts);
        }

    }

    /**
     * Returns a bundle array with the combined letters in the buttons.
     * 
     * @return a Bundle[] storing button layout data
     */
    private Bundle[] getLayoutBundleForButtons() {
        Bundle[] bundle = new Bundle[NUMBER_OF_LETTER_BUTTONS];
        // The caller only gets here with at least NUMBER_OF_LETTER_BUTTONS letters, so every
        // button gets at least one. For example, 26 letters gives 26 / 9 = 2 per button with 26 %
        // 9 = 8 left over. The first button holds 2 and the other eight hold 3 (2 + 8 * 3 = 26).
        int totalLetters = mKeyArray.length;
        int lettersPerButton = totalLetters / NUMBER_OF_LETTER_BUTTONS;
        int extraLetterButtons = totalLetters % NUMBER_OF_LETTER_BUTTONS;

        int index = 0;
        mButtonIndexes = new SparseIntArray();
        for (int i = 0; i < NUMBER_OF_LETTER_BUTTONS; i++) {
            if (index < totalLetters) {
                // index still points at this button's first letter here, because letters are
                // consumed below.
                Integer indexForButton = mAlphaIndexer.get(mKeyArray[index]);
                mButtonIndexes.put(i, indexForButton);
                Dbg.d("Index for button: "
                        + i + "  is : " + indexForButton
                        + " Letter: "
                        + mKeyArray[index]);
            }

            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < lettersPerButton; j++) {
                if (index < totalLetters) {
                    sb.append(mKeyArray[index]);
                    index++;
                }
            }
            // The last buttons each take one of the remaining letters
            if (i >= (NUMBER_OF_LETTER_BUTTONS - extraLetterButtons)) {
                if (index < totalLetters) {
                    sb.append(mKeyArray[index]);
                    index++;
                }
            }
            String buttonName = sb.toString();
            Bundle nameBundle = new Bundle();
            nameBundle.putString("text_from extension", buttonName);
            bundle[i] = nameBundle;
        }
        // These references must stay in the same order as the cases in onObjectClick(), which map
        // button n to mButtonIndexes entry n - 1.
        bundle[0].putInt("layout_reference", R.id.btn_quickselect_1);
        bundle[1].putInt("layout_reference", R.id.btn_quickselect_2);
        bundle[2].putInt("layout_reference", R.id.btn_quickselect_3);
        bundle[3].putInt("layout_reference", R.id.btn_quickselect_4);
        bundle[4].putInt("layout_reference", R.id.btn_quickselect_5);
        bundle[5].putInt("layout_reference", R.id.btn_quickselect_6);
        bundle[6].putInt("layout_reference", R.id.btn_quickselect_7);
        bundle[7].putInt("layout_reference", R.id.btn_quickselect_8);
        bundle[8].putInt("layout_reference", R.id.btn_quickselect_9);
        return bundle;
    }

    /**
     * Pre-calculate index positions of the letters in the cursor
     */
    private void calculateContactIndexes() {
        long startTime = System.currentTimeMillis();
        mAlphaIndexer = new HashMap<String, Integer>();
        // Throws IllegalArgumentException if the cursor has no display_name column.
        final int nameIndex = mCursor.getColumnIndexOrThrow("display_name");
        // Walks backwards, so each letter's last put() is its lowest position, which is the first
        // contact with that letter. The caller has checked that the cursor is non-empty, so
        // moveToLast() lands on a row.
        mCursor.moveToLast();
        do {
            String name = mCursor.getString(nameIndex);
            // Null or empty names add no letter. All names starting with a digit share the "#"
            // key.
            if (!TextUtils.isEmpty(name)) {
                if (Character.isDigit(name.charAt(0))) {
                    mAlphaIndexer.put("#", mCursor.getPosition());
                } else {
                    // Uses the default locale for upper-casing. This is also why the lint warning
                    // is suppressed.
                    mAlphaIndexer.put(name.substring(0, 1).toUpperCase(), mCursor.getPosition());
                }
            }
        } while (mCursor.moveToPrevious());

        // Sort the keyset according to the Collator
        Set<String> keys = mAlphaIndexer.keySet();
        Iterator<String> it = keys.iterator();
        int i = 0;
        mKeyArray = new String[keys.size()];
        while (it.hasNext() == true) {
            String key = it.next();
            mKeyArray[i] = key;
            i++;
        }
        Collator collator = Collator.getInstance();
        // Button order follows the default locale's Collator; the cursor position for each letter
        // still comes from mAlphaIndexer.
        Arrays.sort(mKeyArray, collator);
        long totalTime = System.currentTimeMillis() - startTime;
        Dbg.d("Phonebook indexed and sorted in : " + totalTime + "ms\n"
                + Arrays.toString(mKeyArray));
    }

    /**
     * Creates and sends an intent that opens the phonebook
     * at the specified position
     * 
     * @param position the cursor position to open the phonebook at
     */
    private void openPhoneBookAtPosition(Integer position) {
        Dbg.d("Opening Phonebook at position:" + position);
        Intent intent = new Intent(mContext, PhoneBookListControl.class);
        intent.putExtra(EXTRA_INITIAL_POSITION, position);
        mControlManager.startControl(intent);
    }
}
