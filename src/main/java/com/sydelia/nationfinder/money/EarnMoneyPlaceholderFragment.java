/*
 * Shows a fixed placeholder screen; the fragment only inflates its layout and adds no behaviour.
 */
package com.sydelia.nationfinder.money;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.ui.fragment.BaseFragment;

public class EarnMoneyPlaceholderFragment extends BaseFragment {

	public static final String TAG = "EarnMoneyPlaceholderFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.fragment_earn_money_placeholder, container, false);
	}
}
