/*
 * Lists the device's contacts with every one pre-checked and hands the checked ones to the
 * presenter when the check button is tapped. Loading needs READ_CONTACTS: onResume either loads at
 * once or requests the permission, where a grant leads to startLoad and a denial closes the
 * activity. The presenter calls back through ContactsExportPage to show the sending overlay,
 * report that nothing was selected, or finish. The fragment owns the contact query's disposable
 * and the presenter owns the upload's; both are released from onDestroy.
 */
package com.sydelia.nationfinder.sharing;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.firetrap.permissionhelper.action.OnDenyAction;
import com.firetrap.permissionhelper.action.OnGrantAction;
import com.firetrap.permissionhelper.helper.PermissionHelper;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.model.item.ContactItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import ir.mirrajabi.rxcontacts.RxContacts;

public class ContactsExportFragment extends Fragment implements ContactsExportPage {

    private ContactsAdapter adapter;
    private ContactsExportPresenter presenter;
    /**
     * Set only when the permission has to be requested, and used to route the permission result
     * back to the grant or deny action.
     */
    private PermissionHelper.PermissionBuilder permissionRequest;
    /**
     * Holds the current contact query, so a new load can drop the old one and only the latest
     * result reaches the adapter.
     */
    private Disposable disposable;

    private View loadingLayout;
    private RecyclerView contactList;
    private TextView loadingTitle;
    private FrameLayout contactsLayout;

    /**
     * The adapter and presenter belong to the fragment instance rather than to a view, so a
     * recreated view reattaches the same adapter and its loaded list.
     */
    public ContactsExportFragment() {
        this.adapter = new ContactsAdapter();
        this.presenter = new ContactsExportPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts_export, container,false);
    }

    @Override
    public void onViewCreated(final View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        final Context context = root.getContext();

        loadingLayout = root.findViewById(R.id.loading_layout);
        loadingTitle = root.findViewById(R.id.sharing_contacts_description);
        contactsLayout = root.findViewById(R.id.contacts_layout);

        contactList = root.findViewById(R.id.contacts_list);
        contactList.setLayoutManager(new LinearLayoutManager(context));
        contactList.setAdapter(adapter);

        // The overlay stays up until the contact query succeeds or fails.
        loadingLayout.setVisibility(View.VISIBLE);

        root.findViewById(R.id.check_button).setOnClickListener(v -> {
            if (adapter != null) {
                // Passes the adapter's live list, so the presenter sees the checkmarks the user
                // has toggled.
                presenter.exportContacts(adapter.getFullList());
            }
        });
        root.findViewById(R.id.close_layout).setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
    }

    private OnGrantAction onGrantAction = new OnGrantAction() {
        @Override
        public void call(int requestCode) {
            // Takes the same path as when the permission was already held in onResume.
            startLoad();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding is what lets the helper invoke onGrantAction or the deny action.
        permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onExportFinished() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onNothingSelected() {
        TSnackbar.error(contactsLayout, R.string.contacts_empty_error, TSnackbar.LENGTH_LONG).show();
    }

    @Override
    public void startLoading() {
        // Reuses the loading overlay with a sending title while the presenter uploads.
        loadingTitle.setText(getString(R.string.contacts_sending));
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps only contacts in a visible group with at least one phone number, and marks each one
     * checked by default. The list is sorted with ContactItem's compareTo. The query runs on the
     * io scheduler and the result is applied on the main thread; a query still running is dropped
     * first, and a failed one hides the overlay and shows an error.
     */
    private void startLoad() {
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = RxContacts.fetch(getContext())
                .filter(contact -> contact.getInVisibleGroup() == 1 && !contact.getPhoneNumbers().isEmpty())
                .map(contact -> new ContactItem(contact, true)).toSortedList(ContactItem::compareTo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    loadingLayout.setVisibility(View.GONE);
                    adapter.setFullList(list);
                }, throwable -> {
                    loadingLayout.setVisibility(View.GONE);
                    TSnackbar.error(contactsLayout, R.string.load_error, TSnackbar.LENGTH_LONG).show();
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the fragment, so contacts reload each time and the new list
        // replaces the old one, with every item checked again.
        if (checkPermissions()) {
            startLoad();
        } else {
            permissionRequest = PermissionHelper.with(getActivity())
                    .build(Manifest.permission.READ_CONTACTS)
                    .onPermissionsGranted(onGrantAction)
                    .onPermissionsDenied(new OnDenyAction() {
                        @Override
                        public void call(int requestCode, boolean hasDoNotAskOption) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }).request(1);
        }

    }

    private boolean checkPermissions() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (disposable != null) {
            disposable.dispose();
        }

        // Stops a running upload so its callbacks do not reach a destroyed fragment.
        presenter.onDestroy();
    }
}
