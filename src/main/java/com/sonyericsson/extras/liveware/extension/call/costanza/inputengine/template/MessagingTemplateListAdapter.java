/*
 * Builds each row of the template list from the template at that position, inflating a fresh item
 * view on every call and switching it into check box mode when the list is in delete mode.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.inputengine.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonymobile.extras.messaging.internal.template.MessageTemplate;
import com.sonymobile.extras.messaging.internal.template.MessageTemplateListAdapter;

public class MessagingTemplateListAdapter extends MessageTemplateListAdapter {


    public MessagingTemplateListAdapter(Context context, int mode) {
        init(context, mode);
    }
    @Override
    protected View getView(int position) {
        final MessageTemplate template = (MessageTemplate) getItem(position);
        // No view is reused, so every call inflates a new row; the layout root must be a
        // MessagingTemplateListItemView or this cast throws.
        final MessagingTemplateListItemView view = (MessagingTemplateListItemView) LayoutInflater.from(mContext).inflate(R.layout.message_template_setting_item,
                null);
        // Low ids hold user text, higher ids are string resource ids
        if (template.getId() <= 30) {
            view.setTemplateText(template.getText());
        } else {
            view.setTemplateText(mContext.getString(template.getId()));
        }
        // Only delete mode shows check boxes; every other mode gets plain text rows.
        view.setCheckableMode(mMode == MODE_DELETE);
        return view;
    }
}
