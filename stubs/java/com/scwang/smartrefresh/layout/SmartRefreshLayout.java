// Replacement of SmartRefreshLayout (com.scwang.smartrefresh.layout) for this build: only the members the app calls.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds one content view. Pulling down while the content is at its top reveals a header; letting
 * go past the header's height starts a refresh (as autoRefresh does), which lasts until
 * finishRefresh.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RefreshState state = RefreshState.None;
    private OnRefreshListener refreshListener;
    private float downY;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(0xFF666666);
        addView(header);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) return getChildAt(i);
        }
        return null;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public RefreshState getState() {
        return state;
    }

    public boolean autoRefresh() {
        if (state != RefreshState.None) return false;
        // The listener is called at once, while the header is still sliding open, whereas the
        // library first animates the header open and calls onRefresh only once the Refreshing
        // state is reached.
        startRefresh();
        return true;
    }

    public void finishRefresh() {
        finishRefresh(0, true);
    }

    public void finishRefresh(boolean success) {
        finishRefresh(0, success);
    }

    public void finishRefresh(int delayed) {
        finishRefresh(delayed, true);
    }

    public void finishRefresh(int delayed, boolean success) {
        handler.postDelayed(() -> {
            if (state == RefreshState.Refreshing) header.setText(success ? "刷新完成" : "刷新失败");
            // The state goes back to None and the header collapses even when no refresh is
            // running, for example in the middle of a pull; the library only finishes a refresh
            // that is under way.
            state = RefreshState.None;
            animateTo(0);
        }, delayed);
    }

    private void startRefresh() {
        state = RefreshState.Refreshing;
        header.setText("正在刷新...");
        animateTo(headerHeight);
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    private void animateTo(int offset) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(header.getTranslationY(), offset);
        animator.setDuration(250);
        animator.addUpdateListener(a -> setOffset((float) a.getAnimatedValue()));
        animator.start();
    }

    private void setOffset(float offset) {
        header.setTranslationY(offset);
        View content = content();
        if (content != null) content.setTranslationY(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        View content = content();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && state == RefreshState.None
                && ev.getY() - downY > touchSlop && (content == null || !content.canScrollVertically(-1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == RefreshState.Refreshing) return true;
                if (animator != null) animator.cancel();
                float offset = Math.max(0, (ev.getY() - downY) / 2);
                setOffset(offset);
                state = offset >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh;
                header.setText(state == RefreshState.ReleaseToRefresh ? "释放立即刷新" : "下拉可以刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RefreshState.ReleaseToRefresh) {
                    startRefresh();
                } else if (state == RefreshState.PullDownToRefresh) {
                    state = RefreshState.None;
                    animateTo(0);
                }
                return true;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        View content = content();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        header.layout(0, -headerHeight, r - l, 0);
        View content = content();
        if (content != null) content.layout(0, 0, r - l, b - t);
    }
}
