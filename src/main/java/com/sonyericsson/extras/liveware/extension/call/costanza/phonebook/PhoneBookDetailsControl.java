/*
 * Shows one contact's phone numbers as a list on the accessory. Tapping a row calls that number,
 * and its message button opens text input for it. onStart loads the name and the distinct numbers
 * from the contacts provider into mName and mNumbers and caches the starred state. onResume then
 * shows the header and list count, after which the host asks for each row by position and
 * createItem builds it from mNumbers. The options menu can star the contact or open it in the
 * phone's contacts viewer.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.phonebook;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.call.costanza.ControlManagerCostanza;
import com.sonyericsson.extras.liveware.extension.call.costanza.CostanzaPhoneUtils;
import com.sonyericsson.extras.liveware.extension.call.costanza.ManagedControlExtension;
import com.sonyericsson.extras.liveware.extension.call.costanza.callhandling.CallHandlingBaseControl;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;

import java.util.ArrayList;

public class PhoneBookDetailsControl extends ManagedControlExtension {

    public static final String EXTRA_CONTACT_ID = "contact_id";

    private static final int MENU_FAVOURITE = 0;

    private static final int MENU_VIEW_IN_PHONE = 1;

    private String mName = null;

    /**
     * Distinct (number, label) pairs of the contact in query order; list positions index directly
     * into this list.
     */
    private ArrayList<PhoneNumber> mNumbers = new ArrayList<PhoneNumber>();

    private long mContactId;

    /**
     * Cached starred state. Null means not yet read, and it is reset to null after starring so
     * that the next read queries again.
     */
    private Boolean mFavourite;

    public PhoneBookDetailsControl(final Context context, final String hostAppPackageName,
            final ControlManagerCostanza controlManager, final Intent intent) {
        super(context, hostAppPackageName, controlManager, intent);
    }

    @Override
    public void onStart() {
        Dbg.d("onStart: " + SystemClock.uptimeMillis());
        // A missing extra gives -1 and nothing is loaded, so onResume shows no name and an empty
        // list.
        mContactId = getIntent().getIntExtra(EXTRA_CONTACT_ID, -1);
        if (mContactId == -1) {
            Dbg.w("No contactId from intent, can't show user");
            return;
        }
        getNumbersForUser();
        // Primes the favourite cache, so opening the menu later needs no query.
        isCurrentContactFavourite();
        Dbg.d("end onStart: " + SystemClock.uptimeMillis());
    }

    @Override
    public void onResume() {
        Dbg.d("onResume: " + SystemClock.uptimeMillis());
        Bundle nameBundle = new Bundle();
        nameBundle.putInt("layout_reference", R.id.header_text);
        nameBundle.putString("text_from extension", mName);
        showLayout(R.layout.layout_phonebook_details,
                new Bundle[] {
                    nameBundle
                });
        // The host then asks for each row through onRequestListItem, for positions 0 up to the
        // size minus one.
        sendListCount(R.id.listView, mNumbers.size());
    }

    private void getNumbersForUser() {
        getNumbers(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + mContactId);
    }

    /**
     * The display name is taken from the first row only. Each row is checked against mNumbers with
     * equals before it is added.
     */
    private void getNumbers(String query) {
        String[] cols = new String[] {
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.LABEL,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        };
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cols,
                    query,
                    null, null);
            while (c != null && c.moveToNext()) {
                Dbg.d("count: " + c.getCount());
                PhoneNumber number = new PhoneNumber();
                int type =
                        c.getInt(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                String label =
                        c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL));
                // getTypeLabel gives the localized name of the type, or the stored label when the
                // type is custom, so two rows of the same standard type get equal labels.
                number.label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                        mContext.getResources(),
                        type, label)
                        .toString();
                if (mName == null) {
                    mName =
                            c.getString(c
                                    .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                }
                number.number =
                        c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Example: the same number saved twice as Mobile yields one entry, but saved once
                // as Mobile and once as Work it yields two.
                if (!mNumbers.contains(number)) {
                    mNumbers.add(number);
                }
                Dbg.d("Number: " + mName + " " + number.label + " " + number.number + " " + type);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public void onRequestListItem(final int layoutReference, final int listItemPosition) {
        Dbg.v("onRequestListItem() - position onReceive " + listItemPosition);
        // -1 means no layout or no position, and such requests are ignored.
        if (layoutReference == -1 || listItemPosition == -1) {
            return;
        }
        if (layoutReference == R.id.listView) {
            ControlListItem listItem = createItem(listItemPosition);
            if (listItem != null) {
                sendListItem(listItem);
            }
        }
    }

    @Override
    public void onListItemClick(final ControlListItem listItem, final int clickType,
            final int itemLayoutReference) {
        super.onListItemClick(listItem, clickType, itemLayoutReference);
        Dbg.d("List item clicked: ListItem: " + listItem.listItemPosition + " ItemLayoutreference: "
                + itemLayoutReference);

        int position = listItem.listItemPosition;
        String phoneNumber;
        // Guards against positions past the end of the loaded numbers.
        if (mNumbers == null || mNumbers.size() <= position) {
            Dbg.w("Can not open up number at position:" + position);
            return;
        }
        phoneNumber = mNumbers.get(position).number;
        // The row's message button opens text input for that number; a tap on the rest of the row
        // calls it.
        if (itemLayoutReference == R.id.btn_message) {
            Dbg.d("Message button clicked");
            CostanzaPhoneUtils.openInputEngine(mContext, mHostAppPackageName, mControlManager,
                    phoneNumber);
        } else if (itemLayoutReference == R.id.content_container) {
            Dbg.d("List Item clicked");
            CostanzaPhoneUtils.callNumber(mContext, mControlManager, phoneNumber);
        } else {
            Dbg.d("Other part clicked, should not happen");
        }
    }

    private ControlListItem createItem(final int position) {
        ControlListItem listItem = new ControlListItem();
        listItem.layoutReference = R.id.listView;
        listItem.dataXmlLayout = R.layout.list_item_phonebook_details;
        // Ids equal positions, and a click's listItemPosition is used directly as an index into
        // mNumbers.
        listItem.listItemId = position;
        listItem.listItemPosition = position;

        // A position at or past the list size gives null, which onRequestListItem does not send.
        if (position >= mNumbers.size()) {
            listItem = null;
            Dbg.w("Can not retrieve number at position: " + position);
        } else {
            PhoneNumber pnum = mNumbers.get(position);
            Bundle number = new Bundle();
            number.putInt("layout_reference", R.id.phone_number_number);
            number.putString("text_from extension", pnum.number);
            Bundle type = new Bundle();
            type.putInt("layout_reference", R.id.phone_number_type);
            type.putString("text_from extension", pnum.label);
            Bundle phoneIcon = new Bundle();
            int numberPhoneIconResource = R.drawable.phonebook_call_icon;
            // The call icon is shown inactive whenever checkCallAvailability reports anything
            // other than CALL_OK for this number.
            if (CostanzaPhoneUtils.checkCallAvailability(mContext, pnum.number) !=
                    CallHandlingBaseControl.CallAvailability.CALL_OK) {
                numberPhoneIconResource = R.drawable.phonebook_call_icon_inactive;
            }
            phoneIcon.putInt("layout_reference", R.id.image_phone);
            phoneIcon.putString("data_uri",
                    ExtensionUtils.getUriString(mContext, numberPhoneIconResource));
            listItem.layoutData = new Bundle[] {
                    number, type, phoneIcon
            };
        }
        return listItem;
    }

    private static class PhoneNumber {
        String number;

        String label;

        @Override
        public boolean equals(final Object o) {
            boolean equals = false;
            // Two entries are equal when both number and label match, and TextUtils.equals counts
            // two nulls as equal. ArrayList.contains relies on this for de-duplication.
            if (o != null && (o instanceof PhoneNumber)) {
                PhoneNumber other = (PhoneNumber) o;
                equals = TextUtils.equals(other.number, this.number)
                        && TextUtils.equals(other.label, this.label);
            }
            return equals;
        }

        @Override
        public int hashCode() {
            assert false : "hashCode not designed";
            return -1;
        }
    }

    @Override
    public void onKey(final int action, final int keyCode, final long timeStamp) {
        Dbg.v("onKey()");
        // Key released (1) on the options key (8)
        if (action == 1 && keyCode == 8) {
            showCallMenu();
        }
    }

    @Override
    public void onMenuItemSelected(final int menuItem) {
        Dbg.d("onMenuItemSelected() - menu item " + menuItem);
        switch (menuItem) {
            case MENU_FAVOURITE:
                setCurrentContactFavourite();
                break;
            case MENU_VIEW_IN_PHONE:
                viewContactInPhone();
                break;
            default:
                break;
        }
    }

    protected void showCallMenu() {
        Bundle menuFavourite = new Bundle();
        menuFavourite.putInt("menuItemId", MENU_FAVOURITE);
        menuFavourite.putString("menuItemIcon",
                ExtensionUtils.getUriString(mContext, R.drawable.actions_twitter_star_icon));

        Bundle menuViewInPhone = new Bundle();
        menuViewInPhone.putInt("menuItemId",
                MENU_VIEW_IN_PHONE);
        menuViewInPhone.putString("menuItemIcon",
                ExtensionUtils.getUriString(mContext, R.drawable.actions_view_in_phone_icon));

        Bundle[] menuItems = null;
        // An already starred contact gets only the view item; the menu offers no way to remove the
        // star.
        if (isCurrentContactFavourite()) {
            menuItems = new Bundle[] {
                    menuViewInPhone
            };
        } else {
            menuItems = new Bundle[] {
                    menuFavourite,
                    menuViewInPhone
            };
        }

        showMenu(menuItems);
    }

    /**
     * Returns the cached flag when it is known. Otherwise it queries the contact row by id, caches
     * the result and returns it.
     */
    private Boolean isCurrentContactFavourite() {
        Boolean favourite;
        if (mFavourite != null) {
            Dbg.d("Favourite already known: " + mFavourite);
            favourite = mFavourite;
        } else {
            Cursor c = null;
            // Set to false before the query, so a null cursor or a row count other than one leaves
            // the contact treated as not starred.
            mFavourite = false;
            try {
                String[] cols = new String[] {
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.STARRED,
                };
                c = mContext.getContentResolver().query(
                        ContactsContract.Contacts.CONTENT_URI, cols,
                        ContactsContract.CommonDataKinds.Phone._ID + " = "
                                + mContactId, null,
                        null);
                if (c != null && c.getCount() == 1) {
                    Dbg.d("count: " + c.getCount());
                    c.moveToFirst();
                    String name =
                            c.getString(c
                                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String starred =
                            c.getString(c.getColumnIndex(ContactsContract.Contacts.STARRED));
                    Dbg.d("Contact name: " + name + " is Starred: " + starred);
                    // STARRED is read as text and compared with "1".
                    mFavourite = starred.equals("1");
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            Dbg.d("Is current favourite: " + mFavourite);
            favourite = mFavourite;
        }
        return favourite;
    }

    private void setCurrentContactFavourite() {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, 1);
        // Stars the contact row whose id matches. mFavourite is cleared only when a row actually
        // changed, so the next menu re-reads the state and then hides the favourite item.
        int updated =
                mContext.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                        "_ID = "
                                + mContactId, null);
        Dbg.d("Contact favourite updated:" + updated);
        if (updated > 0) {
            mFavourite = null;
        }
    }

    private void viewContactInPhone() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // mContext is a plain Context, and starting an activity from outside an activity needs a
        // new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Example: contact id 42 gives the contacts content URI with /42 appended, which a
        // contacts viewer on the phone handles.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                String.valueOf(mContactId));
        intent.setData(uri);
        mContext.startActivity(intent);
    }
}
