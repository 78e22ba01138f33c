/*
 * Replacement (stand-in) for the absent message template library's MessageTemplateFragment: the
 * template settings list, with new and delete in its options menu. A click on a template edits
 * it; in delete mode the checked templates are deleted.
 */
package com.sonymobile.extras.messaging.internal.template;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sonyericsson.extras.liveware.extension.call.R;

import java.util.ArrayList;

public abstract class MessageTemplateFragment extends Fragment {

    /**
     * The default templates (string resource ids), set by setDefaultMessageTemplateIds().
     */
    protected ArrayList<Integer> mTextResourceIds;

    private int mMode = MessageTemplateListAdapter.MODE_LIST;

    private ListView mListView;

    private MessageTemplateListAdapter mAdapter;

    protected abstract void setDefaultMessageTemplateIds();

    protected abstract MessageTemplateListAdapter getListAdapter(Context context, int mode);

    protected abstract void showTemplateDialog(int mode, MessageTemplate originalTemplate);

    protected abstract void onActionBarHomePressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setDefaultMessageTemplateIds();
        // The list shows the stored templates, so the defaults are stored first (once only).
        MessageTemplateFactory.newInstance(getActivity()).checkAndConvert(mTextResourceIds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_template_setting_list, container, false);
        mListView = (ListView) view.findViewById(R.id.message_template_list);
        mListView.setEmptyView(view.findViewById(R.id.message_template_empty_text));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (mMode == MessageTemplateListAdapter.MODE_LIST) {
                    showTemplateDialog(MessageTemplateDialogFragment.MODE_EDIT,
                            (MessageTemplate) mAdapter.getItem(position));
                }
            }
        });
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        refresh();
        return view;
    }

    /**
     * Reloads the list from storage in the current mode.
     */
    void refresh() {
        mAdapter = getListAdapter(getActivity(), mMode);
        mListView.clearChoices();
        mListView.setChoiceMode(mMode == MessageTemplateListAdapter.MODE_DELETE
                ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        mListView.setAdapter(mAdapter);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(mMode == MessageTemplateListAdapter.MODE_DELETE
                ? R.menu.multi_select_options_menu
                : R.menu.message_template_setting_list_options_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onActionBarHomePressed();
                return true;
            case R.id.menu_new_message_template:
                showTemplateDialog(MessageTemplateDialogFragment.MODE_ADD, null);
                return true;
            case R.id.menu_delete_message_templates:
                mMode = MessageTemplateListAdapter.MODE_DELETE;
                refresh();
                return true;
            case R.id.menu_delete:
                deleteCheckedTemplates();
                mMode = MessageTemplateListAdapter.MODE_LIST;
                refresh();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void deleteCheckedTemplates() {
        MessageTemplateManager manager = MessageTemplateFactory.newInstance(getActivity());
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (checked.get(i)) {
                manager.deleteMessageTemplate(((MessageTemplate) mAdapter.getItem(i)).getId());
            }
        }
    }
}
