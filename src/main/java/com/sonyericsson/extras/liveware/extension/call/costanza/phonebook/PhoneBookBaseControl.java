/*
 * Base for the contact list controls. On start it runs an asynchronous query for contacts that
 * have a phone number, optionally only starred ones, sorted by name. The result goes into mCursor,
 * and onCursorReady is the hook where subclasses read it. onStop closes the cursor and sets
 * mStopped so that a late result is discarded; onResume then either re-queries or hands the
 * existing cursor back. The last selected position is written into the intent on pause. The
 * options menu switches between the favourites list and the full phonebook by starting the other
 * control.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.phonebook;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;

import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.call.costanza.ControlManagerCostanza;
import com.sonyericsson.extras.liveware.extension.call.costanza.ManagedControlExtension;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;

public class PhoneBookBaseControl extends ManagedControlExtension {

    private static final String TAG = "List: ";

    /**
     * Intent extra key under which onPause stores the last selected list position.
     */
    public static final String EXTRA_INITIAL_POSITION = "EXTRA_INITIAL_POSITION";

    private static final int MENU_FAVOURITES = 0;

    private static final int MENU_PHONEBOOK = 1;

    protected static final int NO_POSITION_SET = -1;

    private static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
        Contacts._ID,
        Contacts.DISPLAY_NAME,
        Contacts.STARRED,
        Contacts.LOOKUP_KEY,
        Contacts.HAS_PHONE_NUMBER,
        Contacts.PHOTO_THUMBNAIL_URI
    };

    /**
     * When true, the query also requires STARRED = 1 and the menu treats this control as the
     * favourites list; the constructor sets it to false.
     */
    protected boolean mShowFavouritesOnly;

    /**
     * Non-null while a query is pending. onQueryComplete clears it, and onResume treats null as
     * meaning the result has already arrived.
     */
    protected AllContactsQueryHandler mContactsQueryHandler;

    protected Cursor mCursor = null;

    /**
     * Set by onStop and cleared by onStart. A query result that arrives in between is closed.
     */
    private boolean mStopped;

    /**
     * Position of the last selected list item, or NO_POSITION_SET (-1) while nothing has been
     * selected.
     */
    protected int mLastKnownPosition = NO_POSITION_SET;

    public PhoneBookBaseControl(final Context context, final String hostAppPackageName,
            final ControlManagerCostanza controlManager,
            final Intent intent) {
        super(context, hostAppPackageName, controlManager, intent);
        mShowFavouritesOnly = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dbg.v(TAG + "onStart");
        mStopped = false;
        // A fresh handler is created on each start. The query reads mShowFavouritesOnly at this
        // moment, so the flag must be set before onStart.
        mContactsQueryHandler =
                new AllContactsQueryHandler(mContext.getContentResolver());
        mContactsQueryHandler.startQuery();
    }

    @Override
    public void onResume() {
        Dbg.d("CallExtension: onResume");
        if (mContactsQueryHandler == null) {
            // The query has finished or never ran. If onStop closed the cursor, re-query;
            // otherwise give the existing cursor to the subclass again. While a query is still
            // pending nothing is done, since onQueryComplete will call onCursorReady.
            if (mCursor == null || mCursor.isClosed()) {
                onStart();
            } else {
                onCursorReady();
            }
        }
    }

    @Override
    public void onStop() {
        Dbg.v(TAG + "onStop");
        mStopped = true;
        if (mCursor != null) {
            mCursor.close();
        }
        // Cleared so that onResume sees no cursor and starts a new query.
        mCursor = null;
    }

    @Override
    public void onListItemSelected(final ControlListItem listItem) {
        super.onListItemSelected(listItem);
        mLastKnownPosition = listItem.listItemPosition;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a real selection is stored, so an EXTRA_INITIAL_POSITION already in the intent is
        // kept when nothing was selected.
        if (mLastKnownPosition != NO_POSITION_SET) {
            getIntent().putExtra(EXTRA_INITIAL_POSITION, mLastKnownPosition);
        }
    }

    /**
     * Hook called whenever mCursor holds a fresh or reused result; empty here.
     */
    protected void onCursorReady() {}

    @SuppressLint("HandlerLeak")
    private class AllContactsQueryHandler extends AsyncQueryHandler {

        private static final boolean SHOWING_GROUP_CONTACTS_ONLY = false;

        public AllContactsQueryHandler(final ContentResolver cr) {
            super(cr);
        }

        void startQuery() {
            // Example: with favourites only, the selection becomes "has_phone_number = 1  AND
            // starred = 1". Rows come back sorted by display name using localized collation.
            String where = Contacts.HAS_PHONE_NUMBER + " = 1 ";
            if (mShowFavouritesOnly) {
                where += " AND " + Contacts.STARRED
                        + " = 1";
            }
            Dbg.v(where);
            // Token 0 and a null cookie are passed because there is only one kind of query, and
            // onQueryComplete ignores both.
            startQuery(0, null, Contacts.CONTENT_URI, CONTACTS_SUMMARY_PROJECTION,
                    where, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (mStopped) {
                // Arrived after onStop: closed, neither kept nor shown.
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            // This replaces any earlier cursor, which is closed; subclasses read mCursor in
            // onCursorReady.
            if (mCursor != null && mCursor != cursor) {
                mCursor.close();
            }
            mCursor = cursor;
            onCursorReady();
            // Cleared after onCursorReady so that onResume knows the result is in.
            mContactsQueryHandler = null;
        }
    }

    /**
     * A resource id of 0 leaves that text unset in the empty layout.
     */
    protected void showEmptyLayout(final int titleResourceId, final int emptyMessageResourceId) {
        Bundle headerText = new Bundle();
        headerText.putInt("layout_reference",
                R.id.header_text);
        if (titleResourceId != 0) {
            headerText.putString("text_from extension",
                    mContext.getString(titleResourceId));
        }
        Bundle emptyText = new Bundle();
        emptyText.putInt("layout_reference",
                R.id.empty_text);
        if (emptyMessageResourceId != 0) {
            emptyText.putString("text_from extension",
                    mContext.getString(emptyMessageResourceId));
        }
        showLayout(R.layout.layout_empty, new Bundle[] {
                headerText, emptyText
        });
    }

    @Override
    public void onKey(final int action, final int keyCode, final long timeStamp) {
        Dbg.d("CallExtension: onKey()");
        // Key released (1) on the options key (8)
        if (action == 1 && keyCode == 8) {
            showMenu();
        }
    }

    protected void showMenu() {
        Bundle menuItem1 = new Bundle();
        menuItem1.putInt("menuItemId", MENU_FAVOURITES);
        int menu1Icon = R.drawable.actions_twitter_star_icon;

        // The icon for the list not being shown is active. In the full phonebook the star is
        // active and the phonebook icon inactive; in favourites mode it is the reverse.
        if (mShowFavouritesOnly) {
            menu1Icon = R.drawable.actions_twitter_star_icon_inactive;
        }
        int menu2Icon = R.drawable.call_phonebook_icon_inactive;
        if (mShowFavouritesOnly) {
            menu2Icon = R.drawable.call_phonebook_icon;
        }
        menuItem1.putString("menuItemIcon",
                ExtensionUtils.getUriString(mContext, menu1Icon));

        Bundle menuItem2 = new Bundle();
        menuItem2.putInt("menuItemId", MENU_PHONEBOOK);
        menuItem2.putString("menuItemIcon",
                ExtensionUtils.getUriString(mContext, menu2Icon));
        final Bundle[] menuItems = new Bundle[] {
                menuItem1, menuItem2
        };

        showMenu(menuItems);
    }

    @Override
    public void onMenuItemSelected(final int menuItem) {
        Dbg.d("onMenuItemSelected() - menu item " + menuItem);
        switch (menuItem) {
            case MENU_FAVOURITES:
                // Choosing the list already shown does nothing; only the other list is started.
                if (!mShowFavouritesOnly) {
                    // Switching lists: mark the current list as not kept in the history
                    getIntent().putExtra("EXTENSION_NO_HISTORY", true);
                    Intent intent = new Intent(mContext, PhoneBookFavouritesControl.class);
                    mControlManager.startControl(intent);
                }
                break;
            case MENU_PHONEBOOK:
                if (mShowFavouritesOnly) {
                    // Switching lists: mark the current list as not kept in the history
                    getIntent().putExtra("EXTENSION_NO_HISTORY", true);
                    Intent intent = new Intent(mContext,
                            PhoneBookDynamicQuickSelectControl.class);
                    mControlManager.startControl(intent);
                }
                break;
            default:
                break;
        }
    }
}
