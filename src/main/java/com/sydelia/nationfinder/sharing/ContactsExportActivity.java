/*
 * Hosts the contact-sharing flow in the single sharing_content container, starting at the landing
 * fragment on a fresh launch.
 */
package com.sydelia.nationfinder.sharing;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.main.BaseActivity;

public class ContactsExportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_export);
        // A recreated activity keeps the screen its fragment manager restored.
        if (savedInstanceState != null) {
            return;
        }

        // Replace, not add, so the container holds only one screen at a time.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.sharing_content,new ContactsExportLandingFragment());
        transaction.commit();
    }
}
