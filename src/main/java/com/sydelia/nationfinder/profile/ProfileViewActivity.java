/*
 * Opens the profile of a given account id in a single ProfileViewFragment placed in the
 * profile_content container. Through canShowNotification it allows notifications over it.
 */
package com.sydelia.nationfinder.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.main.BaseActivity;

public class ProfileViewActivity extends BaseActivity {

    public static final String ACCOUNT_ID_EXTRA = "ACCOUNT_ID_EXTRA";

    /**
     * Passing "me" or the stored account id opens the user's own, editable profile.
     */
    public static void startMe(Context context, String accountId) {
        Intent intent = new Intent(context, ProfileViewActivity.class);
        intent.putExtra(ACCOUNT_ID_EXTRA, accountId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_view);

        // A recreated screen keeps its restored fragment, which awaits the result of the picker or
        // camera it opened.
        if (savedInstanceState != null) return;

        // Null when the activity starts without the extra; the fragment then gets a null id.
        String accountId = getIntent().getStringExtra(ACCOUNT_ID_EXTRA);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.profile_content, ProfileViewFragment.newInstance(accountId), ProfileViewFragment.TAG)
                .commit();
    }

    @Override
    public boolean canShowNotification() {
        return true;
    }
}
