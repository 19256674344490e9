// Stand-in for com.androidadvance:topsnackbar's TSnackbar (with the error(...) factories the app calls): a message at the top of the screen.
package com.androidadvance.topsnackbar;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class TSnackbar {
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final TextView view;
    private final int duration;

    private TSnackbar(View anchor, CharSequence text, int duration, int color) {
        ViewGroup found = null;
        for (View v = anchor; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof FrameLayout) {
                found = (ViewGroup) v;
                if (v.getId() == android.R.id.content) break;
            }
        }
        parent = found;
        view = new TextView(anchor.getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        int p = (int) (16 * anchor.getResources().getDisplayMetrics().density);
        view.setPadding(p, p, p, p);
        view.setTag(TSnackbar.class);
        this.duration = duration;
    }

    public static TSnackbar make(View view, int resId, int duration) {
        return new TSnackbar(view, view.getResources().getText(resId), duration, 0xFF323232);
    }

    public static TSnackbar error(View view, int resId, int duration) {
        return error(view, view.getResources().getString(resId), duration);
    }

    public static TSnackbar error(View view, String text, int duration) {
        return new TSnackbar(view, text, duration, 0xFFD32F2F);
    }

    /**
     * Shows at once and hides after duration milliseconds, or after 2750 ms for any value of zero
     * or less. A negative value such as the library's LENGTH_INDEFINITE therefore still hides
     * here, while the library keeps such a snackbar until it is dismissed.
     */
    public void show() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            View old = parent.findViewWithTag(TSnackbar.class);
            if (old != null) ((ViewGroup) old.getParent()).removeView(old);
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            handler.postDelayed(() -> parent.removeView(view), duration > 0 ? duration : 2750);
        });
    }
}
