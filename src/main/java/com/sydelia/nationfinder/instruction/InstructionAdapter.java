/*
 * Feeds four tutorial pages to a ViewPager, building a new InstructionPage for each requested
 * index, 0 to 3, which matches the cases InstructionPage handles.
 */
package com.sydelia.nationfinder.instruction;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class InstructionAdapter extends FragmentStatePagerAdapter {

    public InstructionAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return InstructionPage.newInstance(position);
    }

    @Override
    public int getCount() {
        return 4;
    }
}
