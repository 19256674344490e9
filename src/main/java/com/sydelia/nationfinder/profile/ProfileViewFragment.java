/*
 * Profile screen for one account id read from its arguments. It tells ProfileFragment whether that
 * profile is the user's own. The user's own profile is editable, titled from the my_profile string
 * and shown without social actions. Any other account gets the fixed PROFILE title and social
 * actions.
 */
package com.sydelia.nationfinder.profile;

import android.os.Bundle;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.utils.AccountPrefs;

import java.util.Objects;

public class ProfileViewFragment extends ProfileFragment implements Profile.View {

    public static final String TAG = "ProfileViewFragment";
    private static final String ACCOUNT_ID_KEY = "ACCOUNT_ID_KEY";
    private String accountId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so accountId is already set if ProfileFragment's setup asks
        // for it.
        if (getArguments() != null)
            accountId = getArguments().getString(ACCOUNT_ID_KEY);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isEditable() {
        // Objects.equals keeps a null id from throwing.
        return Objects.equals(accountId, AccountPrefs.getId()) || Objects.equals(accountId, "me");
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getTitle() {
        return isEditable() ? getResources().getString(R.string.my_profile) : "PROFILE";
    }

    @Override
    public boolean isSocialEnabled() {
        return !isEditable();
    }

    public static ProfileViewFragment newInstance(String accountId) {
        ProfileViewFragment fragment = new ProfileViewFragment();
        Bundle args = new Bundle();
        args.putString(ACCOUNT_ID_KEY, accountId);
        fragment.setArguments(args);
        return fragment;
    }


}
