// Stand-in for com.tubb.smrv's SwipeHorizontalMenuLayout: a horizontal swipe slides the content aside to reveal a left or right menu.
package com.tubb.smrv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeHorizontalMenuLayout extends FrameLayout {
    private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private View content, left, right, open;
    private boolean swipeEnable = true;
    private float startX;

    public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = findViewById(R.id.smContentView);
        left = findViewById(R.id.smMenuViewLeft);
        right = findViewById(R.id.smMenuViewRight);
        if (content == null || left == null && right == null) {
            throw new IllegalArgumentException("Not found content view or menu view");
        }
        if (left != null) left.setVisibility(INVISIBLE);
        if (right != null) right.setVisibility(INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (right != null) right.layout(r - l - right.getMeasuredWidth(), 0, r - l, right.getMeasuredHeight());
        if (left != null) left.layout(0, 0, left.getMeasuredWidth(), left.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = e.getX();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && swipeEnable && open == null
                && Math.abs(e.getX() - startX) > slop) {
            // Any move past the touch slop opens the whole menu at once by animation, and only
            // smoothCloseMenu shuts it; the library's layout follows the finger, settles on
            // release and can be swiped shut.
            open = e.getX() < startX ? right : left;
            if (open != null) {
                open.setVisibility(VISIBLE);
                content.animate().translationX(open == right ? -open.getWidth() : open.getWidth());
                return true;
            }
        }
        return false;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    public void smoothCloseMenu(int duration) {
        View menu = open;
        open = null;
        if (menu != null) content.animate().translationX(0).setDuration(duration).withEndAction(() -> menu.setVisibility(INVISIBLE));
    }
}
