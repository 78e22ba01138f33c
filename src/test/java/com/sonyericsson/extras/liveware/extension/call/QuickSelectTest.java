package com.sonyericsson.extras.liveware.extension.call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The quick-select letter rules: which letters share a button and where each button opens the
 * list (dynamic quick select, and the fixed one used for Chinese, Japanese and Korean).
 */
@RunWith(RobolectricTestRunner.class)
public class QuickSelectTest {

    private final Locale mLocale = Locale.getDefault();

    private WatchHost mHost;

    @Before
    public void setUp() {
        mHost = new WatchHost(2);
        mHost.register();
    }

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    /** Clicks each button in turn, going back to the quick select after each. */
    private int[] buttonPositions() {
        int[] positions = new int[PhoneBookTest.BUTTONS.length];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = PhoneBookTest.listPositionAfter(mHost, PhoneBookTest.BUTTONS[i]);
            mHost.back();
            assertEquals(R.layout.layout_phonebook_quickselect, mHost.lastLayout());
        }
        return positions;
    }

    @Test
    public void dynamicGroupsDigitsAndLettersWithTheRemainderOnTheLastButtons() {
        // Rows in name order: "" 0, 007 1, 112 2, adam 3, Alma 4, then B..Z without Q from 5.
        // An empty name gives no letter, digits share "#", a lower-case name counts as upper
        // case: 26 keys, so the first button takes two and the others three.
        for (String name : new String[] { "", "007 Agent", "112 Help", "adam", "Alma" }) {
            mHost.addContact(name, "0701", false);
        }
        for (char c = 'B'; c <= 'Z'; c++) {
            if (c != 'Q') {
                mHost.addContact(c + "ora", "0701", false);
            }
        }
        PhoneBookTest.openFromHub(mHost, R.id.btn_phonebook);
        Intent layout = mHost.last("PROCESS_LAYOUT");
        String[] expected = { "#A", "BCD", "EFG", "HIJ", "KLM", "NOP", "RST", "UVW", "XYZ" };
        String[] texts = new String[expected.length];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = PhoneBookTest.text(layout, PhoneBookTest.BUTTONS[i]);
        }
        assertArrayEquals(expected, texts);
        assertArrayEquals(new int[] { 1, 5, 8, 11, 14, 17, 20, 23, 26 }, buttonPositions());
    }

    @Test
    public void fixedButtonsOpenAtTheirFirstLetterOrTheNextButtonsOrTheLastContact() {
        Locale.setDefault(Locale.JAPANESE);
        // Rows: 007 0 (a digit: "#" of #AB), cora 1 (CDE), Lena 2 (LMN), Mia 3.
        for (String name : new String[] { "007 Agent", "cora", "Lena", "Mia" }) {
            mHost.addContact(name, "0701", false);
        }
        PhoneBookTest.openFromHub(mHost, R.id.btn_phonebook);
        assertEquals(R.layout.layout_phonebook_quickselect, mHost.lastLayout());
        // #AB opens at row 0 itself; FGH and IJK have no contact and open where LMN does; the
        // buttons after the last letter open at the last contact.
        assertArrayEquals(new int[] { 0, 1, 2, 2, 2, 3, 3, 3, 3 }, buttonPositions());
    }
}
