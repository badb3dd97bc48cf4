// Replacement of the PDF viewer's OnTapListener for this build: hears a single tap; true means it was consumed.
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

public interface OnTapListener {
    boolean onTap(MotionEvent e);
}
