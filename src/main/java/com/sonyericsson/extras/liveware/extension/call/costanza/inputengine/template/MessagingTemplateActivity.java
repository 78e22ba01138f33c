/*
 * Shows the message template screen by setting the message_template layout as this activity's
 * content when it is created.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.inputengine.template;

import android.app.Activity;
import android.os.Bundle;

import com.sonyericsson.extras.liveware.extension.call.R;

public class MessagingTemplateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_template);
    }

}
