/*
 * Shows the tutorial as a swipeable pager with a page indicator and a close button that ends the
 * screen.
 */
package com.sydelia.nationfinder.instruction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.main.BaseActivity;
import com.rd.PageIndicatorView;
import com.rd.animation.AnimationType;

public class InstructionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        ViewPager viewPager = findViewById(R.id.pager_instructions);
        PageIndicatorView pageIndicatorView = findViewById(R.id.pageIndicatorView);
        viewPager.setAdapter(new InstructionAdapter(getSupportFragmentManager()));
        // The indicator follows the pager's page changes, animated in the worm style.
        pageIndicatorView.setViewPager(viewPager);
        pageIndicatorView.setAnimationType(AnimationType.WORM);

        findViewById(R.id.close_instructions).setOnClickListener((view) -> finish() );
    }

    /**
     * Starts this screen with an explicit intent from the given context; no extras are passed.
     */
    public static void startEnter(Context context) {
        context.startActivity(new Intent(context, InstructionsActivity.class));
    }
}
