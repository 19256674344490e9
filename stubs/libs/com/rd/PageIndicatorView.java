// Stand-in for com.rd:pageindicatorview's PageIndicatorView: one dot per ViewPager page, the current one highlighted.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.rd.animation.AnimationType;

public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {
    private final float radius = 6 * getResources().getDisplayMetrics().density;
    private final float step = 2 * radius + 8 * getResources().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private AnimationType animationType;
    private int position;
    private float offset;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        position = pager.getCurrentItem();
        requestLayout();
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
        invalidate();
    }

    private int count() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int n = count();
        int w = (int) (n > 0 ? (n - 1) * step + 2 * radius : 0) + getPaddingLeft() + getPaddingRight();
        int h = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x0 = getPaddingLeft() + radius, y = getHeight() / 2f;
        paint.setColor(0x33FFFFFF);
        for (int i = 0; i < count(); i++) canvas.drawCircle(x0 + i * step, y, radius, paint);
        if (count() == 0) return;
        paint.setColor(Color.WHITE);
        float x = x0 + position * step;
        // Only WORM gets its own drawing here, a bar stretching toward the next dot. Every other
        // AnimationType just jumps the dot to the nearer page, whereas the library animates each
        // type in its own way.
        if (animationType == AnimationType.WORM) {
            float head = x + Math.min(1, offset * 2) * step, tail = x + Math.max(0, offset * 2 - 1) * step;
            canvas.drawRoundRect(tail - radius, y - radius, head + radius, y + radius, radius, radius, paint);
        } else {
            canvas.drawCircle(x + Math.round(offset) * step, y, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
