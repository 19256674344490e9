/*
 * DialogFragment that shows a bare spinner, found again by a fixed tag. The static helpers show it
 * only when that tag is absent and dismiss whatever fragment holds the tag.
 */
package com.sydelia.nationfinder.utils.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A spinner dialog shown while something loads; at most one is shown per fragment manager.
 */
public class ProgressDialog extends DialogFragment {
    private static final String TAG = "ProgressDialog";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content view is just a ProgressBar; DialogFragment supplies the dialog window around
        // it.
        return new ProgressBar(getContext());
    }

    public static void showDialog(FragmentManager fragmentManager) {
        // A second call finds the tagged fragment and does not stack another dialog.
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            new ProgressDialog().show(fragmentManager, TAG);
        }
    }

    /**
     * Does nothing when no dialog is shown.
     */
    public static void dismissDialog(FragmentManager fragmentManager) {
        Fragment dialog = fragmentManager.findFragmentByTag(TAG);
        // dismissAllowingStateLoss works even after the host has saved its state, where plain
        // dismiss would throw; the cast relies on only ProgressDialog using this tag.
        if (dialog != null) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }
}
