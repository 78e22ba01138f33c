/*
 * Dialog for adding or editing one message template on top of the shared template dialog class,
 * which it points at the template list fragment found in the hosting activity's settings detail
 * container.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.inputengine.template;

import android.annotation.SuppressLint;
import android.app.Fragment;

import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonymobile.extras.messaging.internal.template.MessageTemplate;
import com.sonymobile.extras.messaging.internal.template.MessageTemplateDialogFragment;

@SuppressLint({
    "NewApi", "ValidFragment"
})
public class MessagingTemplateDialogFragment extends MessageTemplateDialogFragment {

    public MessagingTemplateDialogFragment() {
    }

    // Mode and template reach the base class only through init here; the empty constructor leaves
    // them unset.
    public MessagingTemplateDialogFragment(final int addMode, final MessageTemplate originalTemplate) {
        init(addMode, originalTemplate);
    }

    @SuppressLint("NewApi")
    @Override
    protected Fragment getMessageTemplateFragment() {
        return getFragmentManager().findFragmentById(R.id.settings_detail_container);
    }
}
