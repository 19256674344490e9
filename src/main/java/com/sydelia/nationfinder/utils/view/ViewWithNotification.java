/*
 * An icon with a count badge. The icon comes from the vwn_icon XML attribute and falls back to a
 * default drawable. setCount writes the number into the badge and shows the badge only for
 * positive counts.
 */
package com.sydelia.nationfinder.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydelia.nationfinder.R;

public class ViewWithNotification extends RelativeLayout {

    private TextView notificationCount;
    private ImageView icon;
    private View countLayout;

    public ViewWithNotification(Context context) {
        this(context, null);
    }

    public ViewWithNotification(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewWithNotification(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.v_with_notification_layout, this, true);
        icon = findViewById(R.id.icon);
        countLayout = findViewById(R.id.messages_count_layout);
        notificationCount = findViewById(R.id.count);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewWithNotification);
        // getResourceId returns the notifications drawable when the attribute is absent from XML.
        icon.setImageResource(a.getResourceId(R.styleable.ViewWithNotification_vwn_icon, R.drawable.notifications));
        a.recycle();
    }

    public void setCount(final int count) {
        // The text is written even when the badge is hidden. For example, setCount(3) shows "3",
        // while setCount(0) or setCount(-1) stores that text but hides the badge.
        notificationCount.setText(String.valueOf(count));
        if (count > 0) {
            countLayout.setVisibility(VISIBLE);
        } else {
            countLayout.setVisibility(GONE);
        }
    }
}
