/*
 * Compound view that inflates a title and value pair into itself; the title comes from the
 * info_title XML attribute or setTitle, the value only from setValue.
 */
package com.sydelia.nationfinder.landing.suggestions;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelia.nationfinder.R;

public class SuggestionInfoView extends LinearLayout {
    private TextView titleView;
    private TextView valueView;

    public SuggestionInfoView(Context context) {
        this(context, null);
    }

    public SuggestionInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated and both text views are looked up
     * once per instance.
     */
    public SuggestionInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the inflated layout to this view, so the findViewById calls below search its
        // children.
        LayoutInflater.from(context).inflate(R.layout.suggestion_info_view, this, true);
        titleView = findViewById(R.id.text_title);
        valueView = findViewById(R.id.text_value);

        // With null attrs, as in the one-argument constructor, the title is null and the title text
        // stays empty.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SuggestionInfoView);
        String title = a.getString(R.styleable.SuggestionInfoView_info_title);
        // Recycled right after reading, since a TypedArray must be returned once its values are
        // read.
        a.recycle();

        titleView.setText(title);
    }


    public void setValue(String value) {
        valueView.setText(value);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }


}
