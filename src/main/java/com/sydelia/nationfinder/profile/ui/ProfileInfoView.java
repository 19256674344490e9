/*
 * Shows a labelled profile value with an optional edit marker. The constructor inflates the layout
 * into this view, reads the title, edit flag and value text size from XML attributes, and applies
 * them. setValue and setEditable change the value text and the marker's visibility afterwards.
 */
package com.sydelia.nationfinder.profile.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelia.nationfinder.R;

public class ProfileInfoView extends LinearLayout {

    private TextView titleView;
    private TextView valueView;
    private TextView editText;

    public ProfileInfoView(Context context) {
        // With null attrs every styled attribute falls back to its default: no title text, edit
        // marker visible, layout text size.
        this(context, null);
    }

    public ProfileInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.profile_info_view, this, true);
        // The edit label is shown by default.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProfileInfoView);

        String title = a.getString(R.styleable.ProfileInfoView_piv_title);
        boolean isEdit = a.getBoolean(R.styleable.ProfileInfoView_piv_edit, true);
        // getDimension returns pixels, so COMPLEX_UNIT_PX is used below. 0 means the attribute was
        // not set, and the layout's size is kept.
        float valueSize = a.getDimension(R.styleable.ProfileInfoView_piv_valueSize, 0.0f);
        a.getInt(R.styleable.ProfileInfoView_piv_valueStyle, 0);

        // Recycled after all values are read, because the TypedArray must not be used after this
        // call.
        a.recycle();

        titleView = findViewById(R.id.text_title);
        valueView = findViewById(R.id.text_value);
        editText = findViewById(R.id.edit_text);

        if (valueSize != 0.0f) {
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
        }
        titleView.setText(title);

        editText.setVisibility(isEdit ? View.VISIBLE : View.GONE);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public void setEditable(boolean b) {
        if (editText != null) {
            editText.setVisibility(b ? VISIBLE : GONE);
        }
    }

}
