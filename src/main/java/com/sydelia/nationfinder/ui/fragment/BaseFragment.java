/*
 * Wires the shared toolbar actions for fragments and reports load errors to the user as snackbars.
 * Once a fragment's view exists, onViewCreated hooks the hosting activity's settings and
 * notification buttons and, if the fragment's own layout has a notification button, keeps its
 * badge updated from the notification count. onError turns a failure or a message into a snackbar
 * shown on the view that subclasses name through getErrorLayoutId. The count subscription is kept
 * in one field, replaced on each view creation and disposed in onDestroy.
 */
package com.sydelia.nationfinder.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.androidadvance.topsnackbar.TSnackbar;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.main.BaseActivity;
import com.sydelia.nationfinder.notifications.NotificationsActivity;
import com.sydelia.nationfinder.repository.NotificationsRepository;
import com.sydelia.nationfinder.utils.view.ViewWithNotification;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.net.UnknownHostException;

import retrofit2.HttpException;

public abstract class BaseFragment extends Fragment {

    /**
     * Starts as an empty Disposable so that dispose() can be called in onViewCreated and onDestroy
     * before any subscription exists.
     */
    private Disposable disposable = Disposables.empty();

    private BaseActivity getBaseActivity(){
        return (BaseActivity) getActivity();
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These buttons are searched in the activity's layout, not the fragment's, and get a
        // listener only when present; the drawer is looked up again at click time.
        if(getActivity() != null && getActivity().findViewById(R.id.settings_button) != null) {
            getActivity().findViewById(R.id.settings_button).setOnClickListener(v -> {
                DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawer_layout);
                drawerLayout.openDrawer(Gravity.START);
            });
        }

        if(getActivity() != null && getActivity().findViewById(R.id.notification_button) != null) {
            getActivity().findViewById(R.id.notification_button).setOnClickListener(v -> {
                NotificationsActivity.startMe(getContext());
            });
        }

        // The badge button is searched in the fragment's own view. The old subscription is
        // disposed first because onViewCreated runs again whenever the view is recreated, and the
        // previous one would keep updating the old button.
        ViewWithNotification notificationBtn = view.findViewById(R.id.notification_button);
        if(notificationBtn != null){
            disposable.dispose();
            disposable = NotificationsRepository.getInstance().count()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(notificationBtn::setCount);
        }
    }

    /**
     * HTTP codes 401, 500 and 502 and UnknownHostException show server_error; any other HTTP code
     * (for example 404) and any other throwable show load_retry. Nothing is shown unless the
     * activity contains a view with getErrorLayoutId().
     */
    public void onError(Throwable throwable) {

        if(getActivity() == null ) return;

        if(getActivity().findViewById(getErrorLayoutId()) == null) return;

        if(throwable instanceof HttpException) {
            switch (((HttpException) throwable).response().code()) {
                case 401:
                case 500:
                case 502:
                    TSnackbar.error(getActivity().findViewById(getErrorLayoutId()), R.string.server_error, TSnackbar.LENGTH_LONG).show();
                    break;
                default:
                    TSnackbar.error(getActivity().findViewById(getErrorLayoutId()), R.string.load_retry, TSnackbar.LENGTH_LONG).show();
                    break;
            }
        } else if(throwable instanceof UnknownHostException) {
            TSnackbar.error(getActivity().findViewById(getErrorLayoutId()), R.string.server_error, TSnackbar.LENGTH_LONG).show();
        } else {
            TSnackbar.error(getActivity().findViewById(getErrorLayoutId()), R.string.load_retry, TSnackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the given text as-is, under the same activity and error-view checks as the Throwable
     * overload.
     */
    public void onError(String str) {

        if(getActivity() == null ) return;

        if(getActivity().findViewById(getErrorLayoutId()) == null) return;

        TSnackbar.error(getActivity().findViewById(getErrorLayoutId()), str, TSnackbar.LENGTH_LONG).show();
    }

    public int getErrorLayoutId(){ return 0; } //Override to allow errors

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The count subscription outlives view destruction and ends only here, when the fragment
        // itself is destroyed.
        disposable.dispose();
    }
}
