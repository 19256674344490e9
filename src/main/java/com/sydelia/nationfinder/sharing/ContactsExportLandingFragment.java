/*
 * Intro screen of the sharing flow. The close button finishes the activity, and the share button
 * swaps this fragment for the contact-selection fragment in the same sharing_content container.
 */
package com.sydelia.nationfinder.sharing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sydelia.nationfinder.R;

public class ContactsExportLandingFragment extends Fragment {

    public ContactsExportLandingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts_export_landing, container,false);
    }

    @Override
    public void onViewCreated(final View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        root.findViewById(R.id.close_sharing).setOnClickListener(view -> {
            if (getActivity() == null) return;
            getActivity().finish();
        });

        root.findViewById(R.id.sharing_contacts_button).setOnClickListener(view -> {
            // No back-stack entry is added, so pressing back on the contact list leaves the
            // activity rather than returning here.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(R.id.sharing_content,new ContactsExportFragment());
            transaction.commit();
        });
    }
}
