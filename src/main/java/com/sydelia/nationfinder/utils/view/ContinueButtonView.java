/*
 * A compound view that inflates two alternative panels: a continue panel that takes clicks and a
 * validation panel that shows a message set in XML. setEnabled switches which panel is visible, so
 * enabling shows the continue panel and disabling shows the validation message instead.
 */
package com.sydelia.nationfinder.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelia.nationfinder.R;

public class ContinueButtonView extends LinearLayout {

    private View continueView;
    private View validationView;
    private TextView validationText;

    public ContinueButtonView(Context context) {
        this(context, null);
    }

    public ContinueButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContinueButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_continue_button, this, true);

        // When the validation_text attribute is missing, getString returns null and the message
        // text ends up empty.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ContinueButtonView);
        final String validation = a.getString(R.styleable.ContinueButtonView_validation_text);
        a.recycle();

        validationText = findViewById(R.id.validation_text);
        continueView = findViewById(R.id.continue_layout);
        validationView = findViewById(R.id.validation_layout);
        validationText.setText(validation);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener goes on the inner continue panel rather than on this view, so taps on the
        // validation panel never reach it.
        continueView.setOnClickListener(l);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The constructor never calls setEnabled, so until the first call both panels keep
        // whatever visibility the layout gives them.
        continueView.setVisibility(enabled ? VISIBLE : GONE);
        validationView.setVisibility(enabled ? GONE : VISIBLE);
    }
}
