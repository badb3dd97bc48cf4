// Replacement of the PDF viewer's FitPolicy for this build: how a page would be fitted (the stand-in draws nothing).
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
