/*
 * Pairs a view told whether the profile saved with a presenter that uploads it and unbinds.
 */
package com.sydelia.nationfinder.landing.interests;

public interface InterestsLanding {
    interface View {
        void onProfileSaved();

        void onProfileFailed();
    }

    interface Presenter {
        void startUploadProfile();

        void unbind();
    }
}
