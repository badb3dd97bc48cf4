// Stand-in for the PDF viewer's PDFView: it opens the file and counts its pages (the "/Type /Page" objects in its
// bytes), honours the pages(...) list, keeps the current page and reports it to onPageScroll; a vertical swipe turns
// the page, a tap (or click) goes to onTap. It draws nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    /** The document page index of each shown page. */
    private int[] shown = new int[0];
    private int currentPage;
    private OnPageScrollListener onPageScroll;
    private OnTapListener onTap;
    private float downY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Nothing is drawn, so zoom has no effect. */
    public void setMinZoom(float minZoom) {
    }

    /** Nothing is drawn, so the colours have no effect. */
    public void setNightMode(boolean nightMode) {
    }

    /** The current page's index among the shown pages. */
    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return shown.length;
    }

    public void jumpTo(int page) {
        if (page < 0 || page >= shown.length) {
            return;
        }
        currentPage = page;
        if (onPageScroll != null) {
            onPageScroll.onPageScrolled(page, shown.length > 1 ? (float) page / (shown.length - 1) : 0f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            float dy = e.getY() - downY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (dy < -slop) {
                jumpTo(currentPage + 1);
            } else if (dy > slop) {
                jumpTo(currentPage - 1);
            } else {
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (onTap != null) {
            long now = SystemClock.uptimeMillis();
            handled |= onTap.onTap(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, getWidth() / 2f, getHeight() / 2f, 0));
        }
        return handled;
    }

    private static int countPages(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            Matcher m = PAGE.matcher(bytes.toString("ISO-8859-1"));
            int count = 0;
            while (m.find()) {
                count++;
            }
            return count;
        } catch (IOException e) {
            return 0;
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private int[] pages;
        private OnPageScrollListener onPageScroll;
        private OnTapListener onTap;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** The document pages to show (0-based), in this order; null shows all. */
        public Configurator pages(int... pages) {
            this.pages = pages;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            this.onPageScroll = listener;
            return this;
        }

        public Configurator onTap(OnTapListener listener) {
            this.onTap = listener;
            return this;
        }

        /** Nothing is drawn: these settings have no effect. */
        public Configurator pageFitPolicy(FitPolicy policy) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator spacing(int spacingDp) {
            return this;
        }

        public Configurator nightMode(boolean nightMode) {
            return this;
        }

        /** Opens the file in the background, then shows the default page (kept within the shown pages). */
        public void load() {
            PDFView.this.onPageScroll = onPageScroll;
            PDFView.this.onTap = onTap;
            shown = new int[0];
            currentPage = 0;
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                int count = countPages(file);
                main.post(() -> opened(count));
            }).start();
        }

        private void opened(int count) {
            int n = 0;
            int[] list = new int[pages != null ? pages.length : count];
            for (int i = 0; i < list.length; i++) {
                int page = pages != null ? pages[i] : i;
                if (page >= 0 && page < count) {
                    list[n++] = page;
                }
            }
            shown = Arrays.copyOf(list, n);
            jumpTo(Math.max(0, Math.min(defaultPage, n - 1)));
        }
    }
}
