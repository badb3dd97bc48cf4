// Replacement of BaseRecyclerViewAdapterHelper's MultiItemEntity for this build: only the members the app calls.
package com.chad.library.adapter.base.entity;

/** An item that names its own view type. */
public interface MultiItemEntity {
    int getItemType();
}
