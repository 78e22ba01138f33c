/*
 * A list row that shows one template's text beside a check box and implements Checkable so a list
 * can mark it. The checked state lives in mIsChecked and is copied to the check box on each
 * change. The check box is visible only in checkable mode, where the row also keeps touch events
 * from its children.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.inputengine.template;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.call.R;

public class MessagingTemplateListItemView extends LinearLayout implements Checkable {

    TextView mTextView;

    private CheckedTextView mCheckBox;

    private boolean mIsChecked = false;

    private boolean mIsInCheckableMode = false;

    public MessagingTemplateListItemView(Context context) {
        super(context);
    }

    /**
     * Public constructor
     *
     * @param context
     * @param attrs
     */
    public MessagingTemplateListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation finishes, so setTemplateText and
        // setCheckableMode must not be called before this runs.
        mTextView = findViewById(R.id.message_template_content);
        mCheckBox = findViewById(R.id.message_template_list_checkable_item_checkbox);
    }

    /**
     * Set template text
     *
     * @param text
     */
    public void setTemplateText(final String text) {
        mTextView.setText(text);
    }

    /**
     * set to checkable mode
     *
     * @param isCheckableMode
     */
    public void setCheckableMode(final boolean isCheckableMode) {
        mIsInCheckableMode = isCheckableMode;
        // GONE rather than INVISIBLE lets the text take the full row width outside delete mode.
        mCheckBox.setVisibility(isCheckableMode ? View.VISIBLE : View.GONE);
    }

    private void updateCheckBoxStatus() {
        mCheckBox.setChecked(isChecked());
    }

    @Override
    public void setChecked(boolean checked) {
        mIsChecked = checked;
        updateCheckBoxStatus();
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mIsChecked);
    }

    /**
     * Returning true in checkable mode stops touches from reaching the children, so a tap on the
     * check box acts on the whole row instead; outside that mode children receive touches
     * normally.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // if The MessageTemplateItem in unmarkMode ,don't intercept touch envent
        // else intercept touch envent to make check box not clickable.
        return mIsInCheckableMode;
    }
}
