/*
 * Small view helpers: dp to pixel conversion and running code once a view has been laid out.
 */
package com.sydelia.nationfinder.utils;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import androidx.core.view.ViewCompat;

public class ViewUtils {

    public static float fromDp(Resources resources, float dp) {
        // Scales by the display density, so 16dp at density 2.0 gives 32.0 pixels; the result is a
        // float and is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Runs action now if the view is laid out with no layout pending, else once after its next
     * layout.
     */
    public static void onLaidOut(View view, Runnable action) {
        // The isLayoutRequested check catches a view that was laid out once but is dirty again,
        // whose current size would be stale.
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested()) {
            action.run();
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener is removed first so the action runs once rather than on every later
                // layout.
                v.removeOnLayoutChangeListener(this);
                action.run();
            }
        });
    }
}
