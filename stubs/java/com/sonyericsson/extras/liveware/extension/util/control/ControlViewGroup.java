/*
 * Replacement for the maker's extension utility library (not available): the views of a watch
 * layout that carry an id, to which clicks from the watch are routed.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.util.SparseArray;

public class ControlViewGroup {

    private final SparseArray<ControlView> mViews = new SparseArray<ControlView>();

    void addView(ControlView view) {
        mViews.put(view.getId(), view);
    }

    /**
     * @return the view with this id, or null when the layout has none
     */
    public ControlView findViewById(int id) {
        return mViews.get(id);
    }

    public void onClick(int id) {
        ControlView view = mViews.get(id);
        if (view != null) {
            view.onClick();
        }
    }

    public void onLongClick(int id) {
        ControlView view = mViews.get(id);
        if (view != null) {
            view.onLongClick();
        }
    }
}
