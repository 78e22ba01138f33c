/*
 * Replacement (stand-in) for the absent input engine library's InputEngine, holding only
 * getControlExtension, which CostanzaPhoneUtils calls. The control it returns shows the texts as
 * a list on the watch and, behind a toggle, the emoticons, and tells the listener what was picked.
 */
package com.sonymobile.extras.inputengine;

import android.content.Context;
import android.os.Bundle;

import com.sonyericsson.extras.liveware.extension.call.R;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;

import java.util.ArrayList;

public class InputEngine {

    /**
     * Given to onError when there is neither a text nor an emoticon to offer.
     */
    public static final int ERROR_NOTHING_TO_OFFER = 1;

    /**
     * The list shows the resource texts first, then the extra texts. The last argument is passed
     * as false by the callers and has no meaning here.
     */
    public static ControlExtension getControlExtension(Context context, String hostAppPackageName,
            InputEngineListener listener, ArrayList<Integer> textResourceIds,
            ArrayList<Integer> emoticonResourceIds, ArrayList<String> extraTexts, boolean unused) {
        return new InputEngineControl(context, hostAppPackageName, listener, textResourceIds,
                emoticonResourceIds, extraTexts);
    }

    private static class InputEngineControl extends ControlExtension {

        private final InputEngineListener mListener;

        private final ArrayList<Integer> mTextResourceIds = new ArrayList<Integer>();

        private final ArrayList<String> mExtraTexts = new ArrayList<String>();

        private final ArrayList<Integer> mEmoticonResourceIds = new ArrayList<Integer>();

        /**
         * Which of the two screens is shown; emoticons first only when there is no text.
         */
        private boolean mShowEmoticons;

        InputEngineControl(Context context, String hostAppPackageName,
                InputEngineListener listener, ArrayList<Integer> textResourceIds,
                ArrayList<Integer> emoticonResourceIds, ArrayList<String> extraTexts) {
            super(context, hostAppPackageName);
            mListener = listener;
            if (textResourceIds != null) {
                mTextResourceIds.addAll(textResourceIds);
            }
            if (extraTexts != null) {
                mExtraTexts.addAll(extraTexts);
            }
            if (emoticonResourceIds != null) {
                mEmoticonResourceIds.addAll(emoticonResourceIds);
            }
            mShowEmoticons = getTextCount() == 0;
        }

        @Override
        public void onResume() {
            if (getTextCount() == 0 && mEmoticonResourceIds.isEmpty()) {
                mListener.onError(ERROR_NOTHING_TO_OFFER);
                return;
            }
            showScreen();
        }

        @Override
        public void onObjectClick(ControlObjectClickEvent event) {
            if (event.getLayoutReference() == R.id.toggle_button_emoticon) {
                mShowEmoticons = true;
                showScreen();
            } else if (event.getLayoutReference() == R.id.toggle_button_text) {
                mShowEmoticons = false;
                showScreen();
            }
        }

        @Override
        public void onRequestListItem(int layoutReference, int position) {
            ControlListItem item = new ControlListItem();
            item.layoutReference = layoutReference;
            item.listItemId = position;
            item.listItemPosition = position;
            Bundle data = new Bundle();
            if (layoutReference == R.id.text_gallery && position < getTextCount()) {
                item.dataXmlLayout = R.layout.gallery_text_item;
                data.putInt("layout_reference", R.id.gallery_message);
                data.putString("text_from extension", getText(position));
            } else if (layoutReference == R.id.emoticon_gallery
                    && position < mEmoticonResourceIds.size()) {
                item.dataXmlLayout = R.layout.gallery_emoticon_item;
                data.putInt("layout_reference", R.id.gallery_emoticon);
                data.putString("data_uri",
                        ExtensionUtils.getUriString(mContext, mEmoticonResourceIds.get(position)));
            } else {
                return;
            }
            item.layoutData = new Bundle[] {
                data
            };
            sendListItem(item);
        }

        @Override
        public void onListItemClick(ControlListItem listItem, int clickType,
                int itemLayoutReference) {
            int position = listItem.listItemPosition;
            if (listItem.layoutReference == R.id.text_gallery && position < getTextCount()) {
                if (position < mTextResourceIds.size()) {
                    mListener.onTextResourceSelected(mTextResourceIds.get(position));
                } else {
                    mListener.onExtraTextSelected(
                            mExtraTexts.get(position - mTextResourceIds.size()));
                }
            } else if (listItem.layoutReference == R.id.emoticon_gallery
                    && position < mEmoticonResourceIds.size()) {
                mListener.onEmoticonResourceSelected(
                        getEmoticonText(mEmoticonResourceIds.get(position)));
            }
        }

        private void showScreen() {
            if (mShowEmoticons) {
                showLayout(R.layout.gallery_emoticon_screen, null);
                sendListCount(R.id.emoticon_gallery, mEmoticonResourceIds.size());
            } else {
                showLayout(R.layout.gallery_text_screen, null);
                sendListCount(R.id.text_gallery, getTextCount());
            }
        }

        private int getTextCount() {
            return mTextResourceIds.size() + mExtraTexts.size();
        }

        private String getText(int position) {
            if (position < mTextResourceIds.size()) {
                return mContext.getString(mTextResourceIds.get(position));
            }
            return mExtraTexts.get(position - mTextResourceIds.size());
        }

        /**
         * The short text form of an emoticon: its resource entry name without any prefix up to
         * "smiley_", between colons (conv_smiley_happy gives ":happy:").
         */
        private String getEmoticonText(int resId) {
            String name = mContext.getResources().getResourceEntryName(resId);
            return ":" + name.replaceFirst("^.*smiley_", "") + ":";
        }
    }
}
