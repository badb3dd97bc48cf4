// Replacement of the youth Banner library's OnBannerListener for this build: only the members the app calls.
package com.youth.banner.listener;

/** Told the index, in the list given to setImages, of the banner page that was tapped. */
public interface OnBannerListener {
    void onBannerClick(int position);
}
