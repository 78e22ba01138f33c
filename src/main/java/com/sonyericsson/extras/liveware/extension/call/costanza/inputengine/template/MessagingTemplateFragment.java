/*
 * Adapts the shared message template list screen to the call extension: it supplies the default
 * template texts, opens its own dialog class for add and edit, supplies its own list adapter for
 * rows, and sends the action bar home button back to the call settings screen.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.inputengine.template;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.call.CallPreferenceActivity;
import com.sonyericsson.extras.liveware.extension.call.costanza.CostanzaPhoneUtils;
import com.sonymobile.extras.messaging.internal.template.MessageTemplate;
import com.sonymobile.extras.messaging.internal.template.MessageTemplateFragment;
import com.sonymobile.extras.messaging.internal.template.MessageTemplateListAdapter;

@SuppressLint("NewApi")
public class MessagingTemplateFragment extends MessageTemplateFragment {



    @SuppressLint("NewApi")
    @Override
    protected void onActionBarHomePressed() {
        // Home restarts CallPreferenceActivity as a launcher main entry; CLEAR_TOP reuses an
        // instance already in the task and closes the screens above it. The aha_package_name extra
        // is copied from this activity's intent so the settings screen receives the same value it
        // was opened with.
        Intent intent = new Intent(getActivity().getApplicationContext(), CallPreferenceActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("aha_package_name",
                getActivity().getIntent().getStringExtra("aha_package_name"));
        startActivity(intent);
    }

    @Override
    protected void setDefaultMessageTemplateIds() {
        // Default templates come from the phone utility, so they match the texts used when
        // composing.
        mTextResourceIds = CostanzaPhoneUtils.getDefaultInputEngineTexts();
    }

    @Override
    protected void showTemplateDialog(final int mode, final MessageTemplate originalTemplate) {

        MessagingTemplateDialogFragment dlgFragment = new MessagingTemplateDialogFragment(mode, originalTemplate);
        dlgFragment.show(getFragmentManager(), "text-template-dialog");
    }

    @Override
    protected MessageTemplateListAdapter getListAdapter(final Context context, final int mode) {
        return new MessagingTemplateListAdapter(context, mode);
    }
}
