/*
 * Checks what WatchHost.register writes to the registration provider and what it does to the
 * message templates. The first test adds a second host app whose watch has a 320x320 display,
 * registers, and checks that there is one extension row and one API registration, for
 * WatchHost.PACKAGE at control API 2, so the other host gets none. The second checks the upgrade
 * flag and the seven default templates, then that later registrations neither bring back deleted
 * templates nor refill cleared template storage.
 */
package com.sonyericsson.extras.liveware.extension.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.sonyericsson.extras.liveware.aef.registration.Registration;
import com.sonymobile.extras.messaging.internal.template.MessageTemplate;
import com.sonymobile.extras.messaging.internal.template.MessageTemplateFactory;
import com.sonymobile.extras.messaging.internal.template.MessageTemplateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's register request writes the extension and its registrations; the message
 * templates are converted once after a successful registration.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * A package name other than WatchHost.PACKAGE, so the two hosts' registrations can be told
     * apart.
     */
    private static final String OTHER_HOST = "com.example.bigwatchhost";

    @Test
    public void registersWithEachHostWhoseDisplayItSupports() {
        WatchHost host = new WatchHost(2);
        Context context = host.getContext();
        ContentResolver resolver = context.getContentResolver();
        // A second host app whose watch has a 320x320 display, which the extension can't draw on.
        ContentValues values = new ContentValues();
        values.put("packageName", OTHER_HOST);
        values.put("controlApiVersion", 2);
        // ContentUris.parseId takes the new row's id from the returned URI; it links the device to
        // this host and the display to the device.
        long hostId = ContentUris.parseId(resolver.insert(Registration.HostApp.URI, values));
        values = new ContentValues();
        values.put("hostAppId", hostId);
        long deviceId = ContentUris.parseId(resolver.insert(Registration.Device.URI, values));
        values = new ContentValues();
        values.put("deviceId", deviceId);
        values.put("width", 320);
        values.put("height", 320);
        resolver.insert(Registration.Display.URI, values);

        assertTrue(host.register());

        Cursor c = resolver.query(Registration.Extension.URI, new String[] {
                "_id", "name", "configurationActivity", "extension_key" }, "packageName = ?",
                new String[] { context.getPackageName() }, null);
        // Exactly one extension row for this package: registering wrote it once.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        long extensionId = c.getLong(0);
        assertEquals(context.getString(R.string.extension_name), c.getString(1));
        assertEquals(CallPreferenceActivity.class.getName(), c.getString(2));
        assertEquals(CallExtension.EXTENSION_KEY, c.getString(3));
        c.close();

        c = resolver.query(Registration.ApiRegistration.URI, new String[] {
                "extensionId", "hostAppPackageName", "controlApiVersion" }, null, null, null);
        // One API registration over all hosts: the host with the 320x320 display got none.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(extensionId, c.getLong(0));
        assertEquals(WatchHost.PACKAGE, c.getString(1));
        assertEquals(2, c.getInt(2));
        c.close();
    }

    @Test
    public void convertsTemplatesOnceAfterRegistration() {
        WatchHost host = new WatchHost(2);
        Context context = host.getContext();
        SharedPreferences storage = context.getSharedPreferences("message_templates",
                Context.MODE_PRIVATE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // No count key before registering, so any templates found afterwards come from the
        // conversion.
        assertFalse(storage.contains("count"));

        host.register();

        assertTrue(prefs.getBoolean("call_handling_is_upgraded", false));
        MessageTemplateManager manager = MessageTemplateFactory.newInstance(context);
        // Template ids equal the string resource ids of the default texts, in this order: 9, 11,
        // 13, 1, 5, 6, 7.
        assertEquals(Arrays.asList(R.string.outgoing_message_9, R.string.outgoing_message_11,
                R.string.outgoing_message_13, R.string.outgoing_message_1,
                R.string.outgoing_message_5, R.string.outgoing_message_6,
                R.string.outgoing_message_7), ids(manager.loadMessageTemplates(null)));

        // The user keeps one own text only; later registrations leave the templates alone, even
        // once their storage is gone.
        for (int i = 0; i < 7; i++) {
            // Deleting the current first template seven times empties the list whatever the ids
            // are.
            manager.deleteMessageTemplate(manager.loadMessageTemplates(null).get(0).getId());
        }
        manager.addMessageTemplate("On my way");
        // The upgrade flag is already set, so this registration must leave the one user template
        // as it is.
        host.register();
        ArrayList<MessageTemplate> kept = manager.loadMessageTemplates(null);
        assertEquals(1, kept.size());
        assertEquals("On my way", kept.get(0).getText());
        // Clearing the storage removes count; the register after it leaves count absent, so the
        // conversion does not run again.
        storage.edit().clear().commit();
        host.register();
        assertFalse(storage.contains("count"));
    }

    /**
     * Collects the templates' ids in list order, which the order assertion relies on.
     */
    private static List<Integer> ids(List<MessageTemplate> templates) {
        List<Integer> ids = new ArrayList<Integer>();
        for (MessageTemplate template : templates) {
            ids.add(template.getId());
        }
        return ids;
    }
}
