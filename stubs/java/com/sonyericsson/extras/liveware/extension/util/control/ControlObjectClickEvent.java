/*
 * Replacement for the maker's extension utility library (not available): a click on a view of
 * the watch layout, 0 a short and 1 a long click.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

public class ControlObjectClickEvent {

    private final int mClickType;

    private final int mLayoutReference;

    public ControlObjectClickEvent(int clickType, int layoutReference) {
        mClickType = clickType;
        mLayoutReference = layoutReference;
    }

    public int getClickType() {
        return mClickType;
    }

    public int getLayoutReference() {
        return mLayoutReference;
    }
}
