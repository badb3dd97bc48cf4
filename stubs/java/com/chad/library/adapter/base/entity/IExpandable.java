// Replacement of BaseRecyclerViewAdapterHelper's IExpandable for this build: only the members the app calls.
package com.chad.library.adapter.base.entity;

import java.util.List;

/** An item whose sub items are shown after it while it is expanded. */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    /** 0 for a top-level item, deeper items larger; -1 for none. */
    int getLevel();
}
