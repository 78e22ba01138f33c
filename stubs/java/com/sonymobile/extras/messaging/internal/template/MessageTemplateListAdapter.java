/*
 * Replacement (stand-in) for the absent message template library's MessageTemplateListAdapter:
 * the stored templates as list items; the subclass makes each row's view.
 */
package com.sonymobile.extras.messaging.internal.template;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class MessageTemplateListAdapter extends BaseAdapter {

    public static final int MODE_LIST = 1;

    /**
     * The rows carry check boxes, and the checked ones can be deleted.
     */
    public static final int MODE_DELETE = 2;

    protected Context mContext;

    protected int mMode;

    private ArrayList<MessageTemplate> mTemplates;

    protected void init(Context context, int mode) {
        mContext = context;
        mMode = mode;
        mTemplates = MessageTemplateFactory.newInstance(context).loadMessageTemplates(null);
    }

    @Override
    public int getCount() {
        return mTemplates.size();
    }

    @Override
    public Object getItem(int position) {
        return mTemplates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position);
    }

    protected abstract View getView(int position);
}
