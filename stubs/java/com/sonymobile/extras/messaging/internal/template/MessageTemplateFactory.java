/*
 * Replacement (stand-in) for the absent message template library's MessageTemplateFactory.
 */
package com.sonymobile.extras.messaging.internal.template;

import android.content.Context;

public class MessageTemplateFactory {

    public static MessageTemplateManager newInstance(Context context) {
        return new MessageTemplateManager(context);
    }
}
