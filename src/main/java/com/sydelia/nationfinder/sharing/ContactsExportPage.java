/*
 * Callbacks the export presenter uses to drive the contact screen.
 */
package com.sydelia.nationfinder.sharing;

public interface ContactsExportPage {

    void onExportFinished();

    void onNothingSelected();

    void startLoading();
}
