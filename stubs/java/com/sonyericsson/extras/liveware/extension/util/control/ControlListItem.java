/*
 * Replacement for the maker's extension utility library (not available): one item of a list on
 * the watch, as the host protocol carries it.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.os.Bundle;

public class ControlListItem {

    /** Id of the list view in the layout. */
    public int layoutReference;

    /** Layout resource of the item. */
    public int dataXmlLayout;

    public int listItemId;

    public int listItemPosition;

    /** Values of the item's views: "layout_reference" and "text_from extension" or "data_uri". */
    public Bundle[] layoutData;
}
