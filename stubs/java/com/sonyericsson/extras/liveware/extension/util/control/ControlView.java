/*
 * Replacement for the maker's extension utility library (not available): a view of a watch
 * layout, known by its id, with the listeners that a click on the watch reaches.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

public class ControlView {

    public interface OnClickListener {
        void onClick();
    }

    public interface OnLongClickListener {
        void onLongClick();
    }

    private final int mId;

    private OnClickListener mOnClickListener;

    private OnLongClickListener mOnLongClickListener;

    public ControlView(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnLongClickListener(OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    void onClick() {
        if (mOnClickListener != null) {
            mOnClickListener.onClick();
        }
    }

    void onLongClick() {
        if (mOnLongClickListener != null) {
            mOnLongClickListener.onLongClick();
        }
    }
}
