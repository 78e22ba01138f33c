/*
 * Replacement (stand-in) for the absent message template library's
 * MessageTemplateDialogFragment: the dialog that adds or edits one template. Done saves a
 * non-empty text and refreshes the template list; cancel closes.
 */
package com.sonymobile.extras.messaging.internal.template;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.sonyericsson.extras.liveware.extension.call.R;

public abstract class MessageTemplateDialogFragment extends DialogFragment {

    public static final int MODE_ADD = 0;

    public static final int MODE_EDIT = 1;

    private int mMode = MODE_ADD;

    private MessageTemplate mOriginalTemplate;

    /**
     * @param mode MODE_ADD (originalTemplate null) or MODE_EDIT
     * @param originalTemplate the template being edited
     */
    protected void init(int mode, MessageTemplate originalTemplate) {
        mMode = mode;
        mOriginalTemplate = originalTemplate;
    }

    /**
     * The template list to refresh after a save.
     */
    protected abstract Fragment getMessageTemplateFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final boolean edit = mMode == MODE_EDIT && mOriginalTemplate != null;
        getDialog().setTitle(edit ? R.string.preference_edit_message_title
                : R.string.preference_new_message_title);
        View view = inflater.inflate(R.layout.message_template_setting_item_edit, container, false);
        final EditText editText = (EditText) view.findViewById(
                R.id.message_template_input_edit_string);
        if (edit) {
            editText.setText(mOriginalTemplate.getId() <= 30 ? mOriginalTemplate.getText()
                    : getString(mOriginalTemplate.getId()));
        }
        view.findViewById(R.id.message_template_cancel_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        view.findViewById(R.id.message_template_done_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        save(edit, editText.getText().toString());
                    }
                });
        return view;
    }

    private void save(boolean edit, String text) {
        if (text.trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.settings_cannot_empty_message_template,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        MessageTemplateManager manager = MessageTemplateFactory.newInstance(getActivity());
        boolean saved = edit ? manager.updateMessageTemplate(mOriginalTemplate, text)
                : manager.addMessageTemplate(text);
        if (!saved) {
            Toast.makeText(getActivity(), R.string.settings_message_template_not_added,
                    Toast.LENGTH_SHORT).show();
        }
        Fragment fragment = getMessageTemplateFragment();
        if (fragment instanceof MessageTemplateFragment) {
            ((MessageTemplateFragment) fragment).refresh();
        }
        dismiss();
    }
}
