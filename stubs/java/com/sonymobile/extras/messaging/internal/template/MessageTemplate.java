/*
 * Replacement (stand-in) for the absent message template library's MessageTemplate: one stored
 * reply text. An id of 30 or below marks the user's own text; a higher id is the string resource
 * that holds the text, and getText() is then null.
 */
package com.sonymobile.extras.messaging.internal.template;

public class MessageTemplate {

    private final int mId;

    private final String mText;

    MessageTemplate(int id, String text) {
        mId = id;
        mText = text;
    }

    public int getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }
}
