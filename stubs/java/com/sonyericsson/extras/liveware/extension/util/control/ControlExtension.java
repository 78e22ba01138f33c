/*
 * Replacement for the maker's extension utility library (not available): one watch screen of an
 * extension for one host app. The host's events arrive through the callbacks (ExtensionService
 * calls them); the senders broadcast the control protocol's intents to the host app.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.extras.liveware.aef.registration.Registration;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;

import java.io.ByteArrayOutputStream;

public abstract class ControlExtension {

    /** Prefix of every control action of the host protocol. */
    public static final String CONTROL_ACTION = "com.sonyericsson.extras.aef.control.";

    protected final Context mContext;

    protected final String mHostAppPackageName;

    /** Decodes resources as they are, without density scaling. */
    protected final BitmapFactory.Options mBitmapOptions;

    public ControlExtension(Context context, String hostAppPackageName) {
        mContext = context;
        mHostAppPackageName = hostAppPackageName;
        mBitmapOptions = new BitmapFactory.Options();
        mBitmapOptions.inScaled = false;
        mBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onError(int code) {
    }

    public void onTouch(ControlTouchEvent event) {
    }

    public void onKey(int action, int keyCode, long timeStamp) {
    }

    public void onDoAction(int requestCode, Bundle bundle) {
    }

    public void onObjectClick(ControlObjectClickEvent event) {
    }

    public void onRequestListItem(int layoutReference, int listItemPosition) {
    }

    public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) {
    }

    public void onListItemSelected(ControlListItem listItem) {
    }

    public void onListRefreshRequest(int layoutReference) {
    }

    public void onMenuItemSelected(int menuItem) {
    }

    /** Asks the host to start this extension's control. */
    public void startRequest() {
        sendToHost(new Intent(CONTROL_ACTION + "START_REQUEST"));
    }

    /** Asks the host to stop this extension's control. */
    public void stopRequest() {
        sendToHost(new Intent(CONTROL_ACTION + "STOP_REQUEST"));
    }

    public void showLayout(int layoutId, Bundle[] layoutData) {
        Intent intent = new Intent(CONTROL_ACTION + "PROCESS_LAYOUT");
        intent.putExtra("data_xml_layout", layoutId);
        if (layoutData != null) {
            intent.putExtra("layout_data", layoutData);
        }
        sendToHost(intent);
    }

    public void showBitmap(Bitmap bitmap) {
        showBitmap(bitmap, 0, 0);
    }

    public void showBitmap(Bitmap bitmap, int x, int y) {
        Intent intent = new Intent(CONTROL_ACTION + "DISPLAY_DATA");
        intent.putExtra("data", toPng(bitmap));
        intent.putExtra("x", x);
        intent.putExtra("y", y);
        sendToHost(intent);
    }

    public void sendText(int layoutReference, String text) {
        Intent intent = new Intent(CONTROL_ACTION + "SEND_TEXT");
        intent.putExtra("layout_reference", layoutReference);
        intent.putExtra("text_from extension", text);
        sendToHost(intent);
    }

    public void sendImage(int layoutReference, int resourceId) {
        Intent intent = new Intent(CONTROL_ACTION + "SEND_IMAGE");
        intent.putExtra("layout_reference", layoutReference);
        intent.putExtra("data_uri", ExtensionUtils.getUriString(mContext, resourceId));
        sendToHost(intent);
    }

    public void sendImage(int layoutReference, Bitmap bitmap) {
        Intent intent = new Intent(CONTROL_ACTION + "SEND_IMAGE");
        intent.putExtra("layout_reference", layoutReference);
        intent.putExtra("data", toPng(bitmap));
        sendToHost(intent);
    }

    public void sendListCount(int layoutReference, int listCount) {
        Intent intent = new Intent(CONTROL_ACTION + "LIST_COUNT");
        intent.putExtra("layout_reference", layoutReference);
        intent.putExtra("list_count", listCount);
        sendToHost(intent);
    }

    public void sendListItem(ControlListItem item) {
        Intent intent = new Intent(CONTROL_ACTION + "LIST_ITEM");
        intent.putExtra("layout_reference", item.layoutReference);
        intent.putExtra("data_xml_layout", item.dataXmlLayout);
        intent.putExtra("list_item_id", item.listItemId);
        intent.putExtra("list_item_position", item.listItemPosition);
        if (item.layoutData != null) {
            intent.putExtra("layout_data", item.layoutData);
        }
        sendToHost(intent);
    }

    public void sendListPosition(int layoutReference, int position) {
        Intent intent = new Intent(CONTROL_ACTION + "LIST_MOVE");
        intent.putExtra("layout_reference", layoutReference);
        intent.putExtra("list_item_position", position);
        sendToHost(intent);
    }

    /** Shows a menu of items with "menuItemId" and a "menuItemIcon" or text. */
    public void showMenu(Bundle[] menuItems) {
        Intent intent = new Intent(CONTROL_ACTION + "MENU_SHOW");
        intent.putExtra("menu_items", menuItems);
        sendToHost(intent);
    }

    public void clearDisplay() {
        sendToHost(new Intent(CONTROL_ACTION + "CLEAR_DISPLAY"));
    }

    /** @param state 2 on, 3 auto */
    public void setScreenState(int state) {
        Intent intent = new Intent(CONTROL_ACTION + "SET_SCREEN_STATE");
        intent.putExtra("screen_state", state);
        sendToHost(intent);
    }

    public void startVibrator(int onDuration, int offDuration, int repeats) {
        Intent intent = new Intent(CONTROL_ACTION + "VIBRATE");
        intent.putExtra("on_duration", onDuration);
        intent.putExtra("off_duration", offDuration);
        intent.putExtra("repeats", repeats);
        sendToHost(intent);
    }

    public void stopVibrator() {
        sendToHost(new Intent(CONTROL_ACTION + "STOP_VIBRATE"));
    }

    /**
     * @return true when a device of the host app has a vibrator
     */
    public boolean hasVibrator() {
        boolean hasVibrator = false;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Registration.Device.URI, new String[] {
                    Registration.Device.VIBRATOR }, Registration.Device.HOST_APPLICATION_ID
                    + " IN (SELECT " + Registration.HostApp.ID + " FROM host_application WHERE "
                    + Registration.HostApp.PACKAGE_NAME + " = ?)",
                    new String[] { mHostAppPackageName }, null);
            while (cursor != null && cursor.moveToNext()) {
                hasVibrator |= cursor.getInt(0) == 1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasVibrator;
    }

    /**
     * Collects the views of an inflated layout that carry an id, so that clicks from the watch
     * can be routed to them.
     */
    protected ControlViewGroup parseLayout(View layout) {
        ControlViewGroup group = new ControlViewGroup();
        addViews(group, layout);
        return group;
    }

    private static void addViews(ControlViewGroup group, View view) {
        if (view.getId() != View.NO_ID) {
            group.addView(new ControlView(view.getId()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                addViews(group, viewGroup.getChildAt(i));
            }
        }
    }

    private static byte[] toPng(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private void sendToHost(Intent intent) {
        Dbg.v("Sending " + intent.getAction() + " to " + mHostAppPackageName);
        intent.putExtra("aea_package_name", mContext.getPackageName());
        intent.setPackage(mHostAppPackageName);
        // The broadcast here names no receiver permission, unlike the library's ControlExtension,
        // which sends its intents to the host app with the host app permission from Registration,
        // so only a receiver holding that permission gets them.
        mContext.sendBroadcast(intent);
    }
}
