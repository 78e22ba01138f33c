/*
 * Sends quick-reply text messages and starts outgoing calls for the extension's controls.
 * openInputEngine builds an input engine control from preset texts and emoticons. Its listener
 * passes the chosen text to the private sendSMS. On pre-KitKat devices sendSMS also stores the
 * message in the outbox, and in every case it registers one receiver for the sent broadcast and
 * one for the delivery broadcast before handing the text to SmsManager. The sent receiver files
 * the stored row as sent or failed and goes back, while the delivery receiver writes status fields
 * through updateMessageStatus and updateDeliveryStatus. callNumber and checkCallAvailability both
 * check the shared SavedCallState before anything else.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.Telephony;
import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.call.SavedCallState;
import com.sonyericsson.extras.liveware.extension.call.costanza.callhandling.CallHandlingBaseControl;
import com.sonyericsson.extras.liveware.extension.call.costanza.callhandling.InCallControlCostanza;
import com.sonyericsson.extras.liveware.extension.call.costanza.dialer.EmergencyControl;
import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonymobile.extras.inputengine.InputEngine;
import com.sonymobile.extras.inputengine.InputEngineListener;
import com.sonymobile.extras.messaging.internal.template.MessageTemplate;
import com.sonymobile.extras.messaging.internal.template.MessageTemplateFactory;

import java.util.ArrayList;

/**
 * Phone related utilities
 */
public class CostanzaPhoneUtils {

    /**
     * Broadcast action used both for the sent PendingIntent and for the sent receiver's
     * IntentFilter; the two must stay equal or the receiver never fires and never unregisters.
     */
    private static final String SMS_SENT = "SMS_SENT";
    /**
     * Broadcast action shared the same way by the delivered PendingIntent and the delivery
     * receiver's IntentFilter.
     */
    private static final String SMS_DELIVERED = "SMS_DELIVERED";
    private static final Uri STATUS_URI = Uri.parse("content://sms/status");

    /**
     * Get the InputEngine default predefined messages
     *
     * @return - list of predefined texts Ids
     */
    public static ArrayList<Integer> getDefaultInputEngineTexts() {
        // A new list is built on every call, so callers may change it; getPreparedMessages passes
        // it to loadMessageTemplates to build the preset replies.
        ArrayList<Integer> textResources = new ArrayList<Integer>();
        textResources.add(R.string.outgoing_message_9);
        textResources.add(R.string.outgoing_message_11);
        textResources.add(R.string.outgoing_message_13);
        textResources.add(R.string.outgoing_message_1);
        textResources.add(R.string.outgoing_message_5);
        textResources.add(R.string.outgoing_message_6);
        textResources.add(R.string.outgoing_message_7);
        return textResources;
    }

    /**
     * Turns the loaded templates into the plain strings handed to the input engine as extra texts,
     * keeping template order.
     */
    private static ArrayList<String> getPreparedMessages(Context context) {
        // Get InputEngine Message
        ArrayList<MessageTemplate> messageTemplates = MessageTemplateFactory.newInstance(context)
                .loadMessageTemplates(getDefaultInputEngineTexts());
        // Convert messages to Strings
        ArrayList<String> extraTexts = new ArrayList<String>();
        for (MessageTemplate template : messageTemplates) {
            // A template whose id is at most 30 contributes its own text; a larger id is resolved
            // as a string resource through context.getString, so such an id must name an existing
            // resource or getString throws.
            if (template.getId() <= 30) {
                Dbg.v("Adding String extra: " + template.getText());
                extraTexts.add(template.getText());
            } else {
                Dbg.v("Adding Id extra: " + template.getText() + ":" + template.getId());
                extraTexts.add(context.getString(template.getId()));
            }
        }
        return extraTexts;
    }

    /**
     * Get list of InputEngine emoticons
     *
     * @return - list of InputEngine emoticons
     */
    private static ArrayList<Integer> getInputEngineEmoticons() {
        // Drawable ids handed to the input engine as its emoticon set; a chosen emoticon comes
        // back as text through onEmoticonResourceSelected.
        ArrayList<Integer> emoticonsList = new ArrayList<Integer>();
        emoticonsList.add(R.drawable.conv_smiley_happy);
        emoticonsList.add(R.drawable.conv_smiley_wink);
        emoticonsList.add(R.drawable.conv_smiley_sad);
        emoticonsList.add(R.drawable.conv_smiley_surprise);
        emoticonsList.add(R.drawable.conv_smiley_very_happy);
        emoticonsList.add(R.drawable.conv_smiley_tougue_out);
        emoticonsList.add(R.drawable.conv_smiley_angry);
        emoticonsList.add(R.drawable.conv_smiley_squiggle_mouth);
        emoticonsList.add(R.drawable.conv_smiley_embarassed);
        emoticonsList.add(R.drawable.conv_smiley_sunglasses);
        emoticonsList.add(R.drawable.conv_smiley_crying_face);
        emoticonsList.add(R.drawable.conv_smiley_kiss);
        emoticonsList.add(R.drawable.conv_smiley_devious);
        emoticonsList.add(R.drawable.conv_smiley_innocent);
        emoticonsList.add(R.drawable.conv_smiley_skeptical);
        emoticonsList.add(R.drawable.conv_smiley_indifferent);
        emoticonsList.add(R.drawable.conv_smiley_nerd);
        emoticonsList.add(R.drawable.conv_smiley_love);
        emoticonsList.add(R.drawable.conv_smiley_rose);
        emoticonsList.add(R.drawable.conv_smiley_secret);
        emoticonsList.add(R.drawable.conv_smiley_drunk);
        emoticonsList.add(R.drawable.conv_smiley_mohawk);
        emoticonsList.add(R.drawable.conv_smiley_yelling);
        emoticonsList.add(R.drawable.conv_smiley_wtf);
        emoticonsList.add(R.drawable.conv_smiley_foot_in_mouth);
        return emoticonsList;
    }

    /**
     * Opens the InputEngine for message sending
     *
     * @param context - app context
     * @param hostAppPackageName - host app package
     * @param controlManager - control manager
     * @param phoneNumber - phone number
     */
    public static void openInputEngine(Context context,
                                       String hostAppPackageName,
                                       ControlManagerCostanza controlManager,
                                       String phoneNumber) {
        // Same as the five-argument form with no done listener, so the sent result is handled only
        // inside sendSMS.
        openInputEngine(context, hostAppPackageName, controlManager, phoneNumber, null);
    }

    /**
     * Opens the InputEngine for message sending
     *
     * @param context - app context
     * @param hostAppPackageName - host app package
     * @param controlManager - control manager
     * @param phoneNumber - phone number
     * @param doneListener the listener for getting notified when the result code from
     * the sent broadcast comes.
     */
    public static void openInputEngine(final Context context,
                                       String hostAppPackageName,
                                       final ControlManagerCostanza controlManager,
                                       final String phoneNumber,
                                       final MessageDoneListener doneListener) {
        // Every selection path ends in sendSMS with the same recipient and listener; only the
        // error path goes back without sending.
        InputEngineListener inputEngineListener = new InputEngineListener() {

            @Override
            public void onTextResourceSelected(int id) {
                // This callback delivers a string resource id, so it is resolved to text here
                // before sending.
                String textToSend = context.getString(id);
                Dbg.d("textResource selected" + textToSend);
                sendSMS(context, controlManager, phoneNumber, textToSend, doneListener);
            }

            @Override
            public void onExtraTextSelected(String text) {
                sendSMS(context, controlManager, phoneNumber, text, doneListener);
                Dbg.d("extra text selected: " + text);
            }

            @Override
            public void onError(int errorCode) {
                Dbg.d("textResource selected");
                // Nothing is sent on an error; onBack leaves the input engine control.
                controlManager.onBack();
            }

            @Override
            public void onEmoticonResourceSelected(String text) {
                Dbg.d("emoticon selected: " + text);
                sendSMS(context, controlManager, phoneNumber, text, doneListener);

            }
        };

        // The emoticon list and the prepared messages are rebuilt from resources and templates on
        // every call.
        ControlExtension inputEngineControl = InputEngine
                .getControlExtension(
                        context,
                        hostAppPackageName,
                        inputEngineListener,
                        null,
                        getInputEngineEmoticons(),
                        getPreparedMessages(context), false);
        // The current control is pushed onto the control stack before the input engine control
        // starts, so the onBack calls made later by the error path and by both sent-result
        // branches go back from the input engine control.
        controlManager.addCurrentToControlStack();
        controlManager.startControl(inputEngineControl);
    }

    /**
     * Sends the passed message
     */
    private static void sendSMS(final Context context,
                                final ControlManagerCostanza controlManager,
                                String phoneNumber,
                                String message,
                                final MessageDoneListener doneListener) {
        // An empty or null message returns at once: nothing is stored, no receiver is registered
        // and onBack is not called.
        if (TextUtils.isEmpty(message)) {
            Dbg.d("Message was empty, returning");
        } else {
            //Insert the message to SMS outbox
            Uri tempMessageUri = null;
            // Only before KitKat does this code write the message into the outbox itself; on later
            // versions uri stays null and each later step that uses it is guarded by the same
            // version check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                tempMessageUri = Telephony.Sms.addMessageToUri(context.getContentResolver(),
                                                                   Telephony.Sms.Outbox
                                                                           .CONTENT_URI,
                                                                   phoneNumber,
                                                                   message,
                                                                   null,
                                                                   System.currentTimeMillis(),
                                                                   true,
                                                                   true);
                Dbg.d("SMS uri created: " + tempMessageUri);
            }

            // Request code 0, a bare action and flags 0 mean every send asks for a PendingIntent
            // matching earlier ones with the same action.
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                                                              new Intent(SMS_SENT), 0);

            PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                                                                   new Intent(SMS_DELIVERED), 0);

            //Register a receiver for the send intent
            final Uri uri = tempMessageUri;
            // Registered per send and unregistered by itself on its first result; every result
            // code, success or not, also calls onBack.
            BroadcastReceiver sentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    Dbg.d("SMS sent receiver");
                    if (doneListener != null) {
                        // The listener gets the raw result code before the stored row is moved or
                        // onBack runs.
                        doneListener.onDone(getResultCode());
                    }
                    // The errorCode extra is passed on to the folder move and is 0 when the
                    // broadcast carries none.
                    int errorCode = intent.getIntExtra("errorCode", 0);
                    boolean moved;
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Dbg.d("SMS sent");
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                // Moves the outbox row to the sent folder; the returned boolean is
                                // only logged.
                                moved = Telephony.Sms.moveMessageToFolder(context, uri,
                                        Telephony.Sms.MESSAGE_TYPE_SENT,
                                        errorCode);
                                Dbg.d("SMS moved to folder: " + moved);
                            }
                            context.unregisterReceiver(this);
                            controlManager.onBack();
                            break;

                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                        // Every non-OK code, listed or not, shares this branch and moves the row
                        // to the failed folder.
                        default:
                            Dbg.d("SMS error: " + getResultCode());
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                Telephony.Sms.moveMessageToFolder(context, uri,
                                        Telephony.Sms.MESSAGE_TYPE_FAILED,
                                        errorCode);
                            }
                            context.unregisterReceiver(this);
                            controlManager.onBack();
                            break;
                    }
                }
            };
            context.registerReceiver(sentReceiver, new IntentFilter(SMS_SENT));

            //Listen to deliver intent
            BroadcastReceiver deliveredReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    // Only RESULT_OK and RESULT_CANCELED unregister this receiver and record the
                    // report; any other code is ignored and the receiver stays registered. Both
                    // handled codes go through updateDelivery, which takes the status from the
                    // report's pdu rather than from the result code.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Dbg.d("SMS delivered");
                            context.unregisterReceiver(this);
                            updateDelivery(receiverContext, intent, uri);
                            break;
                        case Activity.RESULT_CANCELED:
                            Dbg.d("SMS not delivered");
                            context.unregisterReceiver(this);
                            updateDelivery(receiverContext, intent, uri);
                            break;
                    }
                }
            };
            context.registerReceiver(deliveredReceiver, new IntentFilter(SMS_DELIVERED));

            //Actually send the message
            sendSMS(phoneNumber, message, sentPI, deliveredPI);
        }
    }

    /**
     * Sends the SMS
     */
    private static void sendSMS(String phoneNo,
                                String message,
                                PendingIntent sentPI,
                                PendingIntent deliveredPI) {
        Dbg.d("Starting SMS send");
        SmsManager sms = SmsManager.getDefault();
        // divideMessage splits text too long for one SMS into parts; a text needing two parts goes
        // through sendMultipartTextMessage, with the single sent and delivered intents wrapped in
        // one-element lists.
        ArrayList<String> parts = sms.divideMessage(message);
        if (parts.size() > 1) {
            Dbg.d("Sending multipart SMS");
            ArrayList<PendingIntent> sentPIList = new ArrayList<PendingIntent>(1);
            sentPIList.add(sentPI);
            ArrayList<PendingIntent> deliverPIList = new ArrayList<PendingIntent>(1);
            deliverPIList.add(deliveredPI);
            sms.sendMultipartTextMessage(phoneNo, "", parts, sentPIList, deliverPIList);
        } else {
            Dbg.d("Sending normal SMS");
            // A single part is sent with a null service centre address, which makes SmsManager use
            // the current default.
            sms.sendTextMessage(phoneNo, null, message, sentPI, deliveredPI);
        }
    }

    /**
     * Updates the stored status of a message from a delivery report
     */
    private static void updateDelivery(Context context, Intent intent, Uri uri) {
        // Delivery reports are written back only before KitKat, matching the version check that
        // creates the outbox row uri.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Dbg.d("Update delivery: " + uri);
            // Raw status-report pdu from the delivery broadcast; when updateMessageStatus cannot
            // parse it, it returns null and nothing more is written.
            byte[] pdu = intent.getByteArrayExtra("pdu");
            final SmsMessage message = updateMessageStatus(context, uri, pdu);
            // delivery_status is written only when the message row exposes that column, which is
            // probed by a separate query.
            if (message != null && hasDeliveryStatusColumn(context, uri)) {
                updateDeliveryStatus(context, uri, message.getStatus());
            }
        }
    }

    /**
     * Make a call to specified number
     * @param context - The application context
     * @param controlManager - The control manager
     * @param phoneNumber - The number to call
     */
    public static void callNumber(final Context context,
                                  final ControlManagerCostanza controlManager,
                                  String phoneNumber) {
        // The shared SavedCallState blocks a new call unless it reports idle, and the method then
        // returns without starting any control.
        SavedCallState savedCallState = SavedCallState.getInstance();
        if (savedCallState.getState() != TelephonyManager.CALL_STATE_IDLE) {
            Dbg.w("No call made: Call already in progress");
            return;
        }

        if (isPhoneNumberEmergency(phoneNumber)) {

            // Emergency numbers open EmergencyControl, and the number itself is not put in the
            // intent.
            Intent intent = new Intent(context, EmergencyControl.class);
            controlManager.startControl(intent);

        } else {
            // Other numbers open the in-call control with the number and the MAKE_CALL flag set to
            // true.
            Intent intent = new Intent(context, InCallControlCostanza.class);
            intent.putExtra(CallHandlingBaseControl.PHONE_NUMBER, phoneNumber);
            intent.putExtra(CallHandlingBaseControl.MAKE_CALL, true);
            controlManager.startControl(intent);
        }
    }

    /**
     * Checks if a call can be made to the specified number
     *
     * @param context - The application context
     * @param phoneNumber - The number to check
     * @return CallAvailability - Returns available (ok) if all is good
     */
    public static CallHandlingBaseControl.CallAvailability checkCallAvailability(final Context context,
                                                         final String phoneNumber) {
        // Checks run in a fixed order and the first match wins: call in progress, empty number,
        // emergency number, SIM ready. E.g. an emergency number during an active call yields
        // CALL_ALREADY_IN_PROGRESS, and an empty number yields CALL_ERROR before the emergency
        // check runs.
        SavedCallState savedCallState = SavedCallState.getInstance();
        CallHandlingBaseControl.CallAvailability callAvailability;
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        //A call is already in progress
        if (savedCallState.getState() != TelephonyManager.CALL_STATE_IDLE) {
            Dbg.d("Call: Call state not idle, returning. Call state: " + savedCallState.getState());
            callAvailability = CallHandlingBaseControl.CallAvailability.CALL_ALREADY_IN_PROGRESS;
        } else if (isPhoneNumberEmpty(phoneNumber)) {
            //No phone number
            Dbg.d("Call: No number provided, returning");
            callAvailability = CallHandlingBaseControl.CallAvailability.CALL_ERROR;
        } else if (isPhoneNumberEmergency(phoneNumber)) {
            //Emergency number
            Dbg.d("Call: Emergency number, returning");
            callAvailability = CallHandlingBaseControl.CallAvailability.CALL_EMERGENCY;
        } else if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            //Ready to call
            callAvailability = CallHandlingBaseControl.CallAvailability.CALL_OK;
        } else {
            // Reached when the telephony service is missing or the SIM is in any state other than
            // ready; both give CALL_ERROR, the same result as an empty number.
            Dbg.d("Call: Sim card not ready, returning.");
            if (tm != null) {
                Dbg.d("Telephony SIM state: " + tm.getSimState());
            }
            callAvailability = CallHandlingBaseControl.CallAvailability.CALL_ERROR;
        }
        return callAvailability;
    }

    /**
     * Is the phone number empty?
     * @param phoneNumber - The phone number
     * @return true if phone number is null or empty, otherwise false
     */
    private static boolean isPhoneNumberEmpty(final String phoneNumber) {
        return TextUtils.isEmpty(phoneNumber);
    }

    /**
     * Is the phone number an emergency one
     * @param phoneNumber - the number to check
     * @return true if number is emergency, otherwise false
     */
    private static boolean isPhoneNumberEmergency(final String phoneNumber) {
        return PhoneNumberUtils.isEmergencyNumber(phoneNumber);
    }


    /**
     * Queries every column of the row only to probe for delivery_status. getColumnIndexOrThrow
     * throws when the column is missing and a null cursor throws on use; any exception yields
     * false, and the cursor is closed in all cases.
     */
    private static boolean hasDeliveryStatusColumn(Context context, Uri uri) {
        Cursor c = null;
        boolean hasColumn = false;
        try {
            c = context.getContentResolver().query(uri, null, null, null, null);
            c.getColumnIndexOrThrow("delivery_status");
            hasColumn = true;
        }  catch (Exception e) {
            hasColumn = false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return hasColumn;
    }

    /**
     * Update the delivery status for a message.
     * @param context the context for the app.
     * @param uri the uri to the message in the database.
     * @param status the status gotten from the pdu.
     */
    private static void updateDeliveryStatus(Context context, Uri uri, int status) {
        try {
            ContentValues values = new ContentValues();
            // -1 unknown, 1 pending, 2 received, 3 failed
            int deliveryStatus = -1;
            // When any of the low 16 bits is set, the value is compared directly: e.g. 0x45 gives
            // 3, 0x25 gives 1, 0x05 gives 2, and -1 matches none and stays unknown.
            if ((status & 0xffff) != 0) {
                if (status >= 0x40) {
                    deliveryStatus = 3;
                } else if (status >= 0x20) {
                    deliveryStatus = 1;
                } else if (status != -1) {
                    deliveryStatus = 2;
                }
            } else {
                // CDMA
                int error = status >> 16;
                if (error >= 0x300) {
                    deliveryStatus = 3;
                } else if (error >= 0x200) {
                    deliveryStatus = 1;
                } else if (error != -1) {
                    deliveryStatus = 2;
                }
            }
            Dbg.d("updateDeliveryStatus " + uri + " status: " + status + " deliveryStatus: " + deliveryStatus);
            // A failed delivery also sets read to 0; pending and received only set
            // delivery_status.
            if (deliveryStatus == 3) {
                values.put("delivery_status", 3);
                values.put("read", 0);
            } else if (deliveryStatus == 1) {
                values.put("delivery_status", 1);
            } else if (deliveryStatus == 2) {
                values.put("delivery_status", 2);
            } else {
                // We don't know what status this was. Skip updating the database.
                return;
            }
            context.getContentResolver().update(uri, values, null, null);
        } catch (Exception e) {
            // Any failure while building or applying the update is only logged; the caller gets no
            // signal.
            Dbg.w("Failed updating delivery status");
        }
    }

    /**
     * Update the status of a message and log it to logcat.
     *
     * @param context the context for the app.
     * @param msgUrl the uri corresponding to the message to update in the database.
     * @param pdu the pdu in a byte array from the intent.
     * @return the SmsMessage or null if the pdu could not be parsed.
     */
    private static SmsMessage updateMessageStatus(Context context, Uri msgUrl, byte[] pdu) {
        // A pdu that cannot be parsed gives null, and the caller then skips the delivery_status
        // write.
        SmsMessage message = SmsMessage.createFromPdu(pdu);
        if (null == message) {
            return null;
        }
        Cursor c = null;
        try {
            // Only _id is read, to address the row under STATUS_URI; a null cursor or a failing
            // update ends in the catch and is logged.
            c = context.getContentResolver().query(msgUrl, new String[] {"_id"}, null, null, null);
            if (c.moveToFirst()) {
                int messageId = c.getInt(0);
                Uri updateUri = ContentUris.withAppendedId(STATUS_URI, messageId);

                int status = message.getStatus();
                boolean isStatusReport = message.isStatusReportMessage();
                ContentValues contentValues = new ContentValues(1);
                Dbg.d("updateMessageStatus: msgUrl=" + msgUrl + ", status=" + status
                        + ", isStatusReport=" + isStatusReport);
                contentValues.put("status", status);
                // Writes the raw status from the report into the status column of that row.
                context.getContentResolver().update(updateUri, contentValues, null, null);
            } else {
                Dbg.w(
                        "Can't find message for status update: " + msgUrl);
            }
        } catch (Exception e) {
            Dbg.w("Failed update message status", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // The parsed message is returned even when the row was missing or the update failed, so
        // updateDelivery can still try the delivery_status write.
        return message;
    }

    /**
     * Called by sendSMS's sent receiver with the result code of each sent broadcast it handles.
     */
    public interface MessageDoneListener {
        void onDone(int errorCode);
    }
}
