/*
 * Replacement (stand-in) for the absent message template library's MessageTemplateManager. The
 * templates are kept in order in the app's own SharedPreferences file "message_templates" (count,
 * then id<i> and text<i> for each); while nothing is stored there, the defaults stand in.
 */
package com.sonymobile.extras.messaging.internal.template;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class MessageTemplateManager {

    /**
     * The user's own texts take the free ids 1 to 30; string resource ids are all higher.
     */
    private static final int MAX_USER_ID = 30;

    private static final String KEY_COUNT = "count";

    private final SharedPreferences mPreferences;

    MessageTemplateManager(Context context) {
        mPreferences = context.getSharedPreferences("message_templates", Context.MODE_PRIVATE);
    }

    /**
     * Stores the default string resource ids as templates, unless templates were stored before.
     */
    public void checkAndConvert(ArrayList<Integer> defaultIds) {
        if (!mPreferences.contains(KEY_COUNT)) {
            save(loadMessageTemplates(defaultIds));
        }
    }

    /**
     * The stored templates, or the defaults while none were ever stored.
     */
    public ArrayList<MessageTemplate> loadMessageTemplates(ArrayList<Integer> defaultIds) {
        ArrayList<MessageTemplate> templates = new ArrayList<MessageTemplate>();
        if (mPreferences.contains(KEY_COUNT)) {
            int count = mPreferences.getInt(KEY_COUNT, 0);
            for (int i = 0; i < count; i++) {
                templates.add(new MessageTemplate(mPreferences.getInt("id" + i, 0),
                        mPreferences.getString("text" + i, null)));
            }
        } else if (defaultIds != null) {
            for (int id : defaultIds) {
                templates.add(new MessageTemplate(id, null));
            }
        }
        return templates;
    }

    /**
     * Adds the user's text at the end; false when all 30 user ids are taken.
     */
    public boolean addMessageTemplate(String text) {
        ArrayList<MessageTemplate> templates = loadMessageTemplates(null);
        int id = getFreeId(templates);
        if (id < 0) {
            return false;
        }
        templates.add(new MessageTemplate(id, text));
        save(templates);
        return true;
    }

    /**
     * Replaces the text of the template in its place. An edited resource text becomes the user's
     * own text and so takes a free user id; false when there is none or the template is gone.
     */
    public boolean updateMessageTemplate(MessageTemplate original, String text) {
        ArrayList<MessageTemplate> templates = loadMessageTemplates(null);
        int index = indexOf(templates, original.getId());
        int id = original.getId() <= MAX_USER_ID ? original.getId() : getFreeId(templates);
        if (index < 0 || id < 0) {
            return false;
        }
        templates.set(index, new MessageTemplate(id, text));
        save(templates);
        return true;
    }

    public void deleteMessageTemplate(int id) {
        ArrayList<MessageTemplate> templates = loadMessageTemplates(null);
        int index = indexOf(templates, id);
        if (index >= 0) {
            templates.remove(index);
            save(templates);
        }
    }

    private void save(ArrayList<MessageTemplate> templates) {
        // clear() is applied before the puts of the same edit.
        SharedPreferences.Editor editor = mPreferences.edit().clear();
        editor.putInt(KEY_COUNT, templates.size());
        for (int i = 0; i < templates.size(); i++) {
            editor.putInt("id" + i, templates.get(i).getId());
            editor.putString("text" + i, templates.get(i).getText());
        }
        editor.commit();
    }

    private static int indexOf(ArrayList<MessageTemplate> templates, int id) {
        for (int i = 0; i < templates.size(); i++) {
            if (templates.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private static int getFreeId(ArrayList<MessageTemplate> templates) {
        for (int id = 1; id <= MAX_USER_ID; id++) {
            if (indexOf(templates, id) < 0) {
                return id;
            }
        }
        return -1;
    }
}
