/*
 * Fixed two-page intro pager: page 0 and page 1 each get a fragment made by
 * IntroViewPagerFragment.newInstance from its position.
 */
package me.valvotra.swyncme.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import me.valvotra.swyncme.fragments.IntroViewPagerFragment;

public class IntroPagerAdapter extends FragmentPagerAdapter {

    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return IntroViewPagerFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // Positions passed to getItem range from 0 to 1.
        return 2;
    }
}
