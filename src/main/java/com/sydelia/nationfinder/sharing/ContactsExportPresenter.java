/*
 * Turns the checked contact items into export entries, each a display name plus one phone number.
 * When none are checked it reports that and sends nothing. Otherwise it shows the sending state
 * and uploads through the model on the io scheduler. Success and failure alike clear the
 * invited-SMS preference and finish the page. One disposable tracks the upload until onDestroy.
 */
package com.sydelia.nationfinder.sharing;

import com.sydelia.nationfinder.model.ContactsExportModel;
import com.sydelia.nationfinder.model.ContactsExportRequest;
import com.sydelia.nationfinder.model.item.ContactItem;
import com.sydelia.nationfinder.utils.SharedPrefer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContactsExportPresenter {

    private ContactsExportPage contactsExportPage;
    private ContactsExportModel model;
    private Disposable disposable;

    public ContactsExportPresenter(ContactsExportPage contactsExportPage) {
        this.contactsExportPage = contactsExportPage;
        this.model = new ContactsExportModel();
    }

    public void exportContacts(List<ContactItem> contacts) {
        List<ContactsExportRequest.ContactExport> exportList = new ArrayList<>();

        // For example, three items with two checked give two entries, and zero checked gives an
        // empty list and no request.
        for (ContactItem contactItem : contacts) {
            if (contactItem.isChecked()) {
                // Each checked contact needs at least one phone number, because next() is called
                // without a check; the fragment's load filter keeps only contacts that have one.
                // The number used is the first in the collection's iteration order.
                String phoneNumber = contactItem.getContact().getPhoneNumbers().iterator().next();
                exportList.add(new ContactsExportRequest.ContactExport(contactItem.getContact().getDisplayName(), phoneNumber));
            }
        }

        if (exportList.isEmpty()) {
            contactsExportPage.onNothingSelected();
            return;
        }

        contactsExportPage.startLoading();

        // Overwritten on each call, so onDestroy disposes only the most recent upload.
        disposable = model.export(exportList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    SharedPrefer.setInvitedSMS(false);
                    contactsExportPage.onExportFinished();
                }, error -> {
                    // Failure gets the same outcome as success, with the two steps in the other
                    // order.
                    contactsExportPage.onExportFinished();
                    SharedPrefer.setInvitedSMS(false);
                });
    }

    public void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
