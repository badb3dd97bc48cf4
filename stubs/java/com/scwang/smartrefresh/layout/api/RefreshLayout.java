// Replacement of SmartRefreshLayout's RefreshLayout for this build: only the members the app calls.
package com.scwang.smartrefresh.layout.api;

/** The refreshing layout as refresh listeners receive it. */
public interface RefreshLayout {
}
