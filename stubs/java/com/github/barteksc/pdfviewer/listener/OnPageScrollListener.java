// Replacement of the PDF viewer's OnPageScrollListener for this build: hears the current page (index among the shown pages).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
