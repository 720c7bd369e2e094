/*
 * Provides one page of an intro pager. It picks one of two layouts from a position it reads out of
 * its arguments. newInstance stores the position in the arguments, onCreate reads it back, and
 * onCreateView then inflates the matching layout.
 */
package me.valvotra.swyncme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.valvotra.swyncme.R;

public final class IntroViewPagerFragment extends Fragment {

    private static final int POSITION_FIRST = 0;
    /**
     * Only this value selects the second layout; every other position falls back to the first.
     */
    private static final int POSITION_LAST = 1;

    private static final String ARGUMENT_POSITION = "position";
    private int position = POSITION_FIRST;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        switch (position) {
            case POSITION_LAST:
                return inflater.inflate(R.layout.fragment_intro_2, container, false);
            case POSITION_FIRST:
            default:
                return inflater.inflate(R.layout.fragment_intro_1, container, false);
        }
    }

    /**
     * Depends on arguments set by newInstance; getArguments() would be null for an instance
     * created without them.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize position with the value from the arguments
        position = getArguments().getInt(ARGUMENT_POSITION);
    }

    /**
     * Arguments are kept by the framework when the fragment is recreated, so the page keeps its
     * position.
     */
    public static Fragment newInstance(int position) {
        Fragment fragment = new IntroViewPagerFragment();
        // build arguments bundle with position
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }
}
