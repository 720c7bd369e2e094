/*
 * Supplies a pager with a fixed three pages, each a PermissionViewPagerFragment built for its
 * index and the stored contact type. The adapter passes itself to every page as the arrow-click
 * listener, so an arrow tap is forwarded, with the position the page reports, to the
 * OnViewPagerChangeListener given to the constructor.
 */
package me.valvotra.swyncme.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melvitra.contacts.models.Contact;

import me.valvotra.swyncme.fragments.PermissionViewPagerFragment;

public class PermissionPagerAdapter extends FragmentPagerAdapter implements PermissionViewPagerFragment.OnArrowClickListener {

    private Contact.Type contactType;
    private OnViewPagerChangeListener onViewPagerChangeListener;

    public PermissionPagerAdapter ( FragmentManager fm, Contact.Type contactType, OnViewPagerChangeListener viewPagerChangeListener ) {
        super( fm );
        this.contactType = contactType;
        this.onViewPagerChangeListener = viewPagerChangeListener;
    }

    @Override
    public int getCount () {
        // The count is fixed, so getItem is asked only for positions 0 to 2.
        return 3;
    }

    @Override
    public Fragment getItem ( int position ) {
        return  PermissionViewPagerFragment.newInstance( position, contactType, this );
    }

    @Override
    public void onArrowClicked ( int position ) {
        onViewPagerChangeListener.onViewPagerChanged( position );
    }

    public interface OnViewPagerChangeListener {
        void onViewPagerChanged ( int position );
    }
}
