// Stand-in for com.baoyz.widget:PullRefreshLayout: pulling the wrapped child down calls onRefresh; setRefreshing shows a spinner.
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PullRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private final float trigger = 64 * getResources().getDisplayMetrics().density;
    /**
     * The spinner in this stub is a plain ProgressBar, added the first time setRefreshing is
     * called, unlike the library, which draws its own styled refresh drawables.
     */
    private final ProgressBar indicator = new ProgressBar(getContext());
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float startY;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator.setVisibility(GONE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (indicator.getParent() == null) {
            addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        indicator.setVisibility(refreshing ? VISIBLE : GONE);
    }

    private boolean track(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = e.getY();
            dragging = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && !refreshing
                && e.getY() - startY > slop && !getChildAt(0).canScrollVertically(-1)) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return track(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        track(e);
        float pull = Math.max(0, Math.min((e.getY() - startY) / 2, trigger * 2));
        int action = e.getActionMasked();
        if (dragging && action == MotionEvent.ACTION_MOVE) {
            getChildAt(0).setTranslationY(pull);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            getChildAt(0).setTranslationY(0);
            if (dragging && action == MotionEvent.ACTION_UP && pull >= trigger) {
                setRefreshing(true);
                if (listener != null) listener.onRefresh();
            }
            dragging = false;
        }
        return true;
    }
}
