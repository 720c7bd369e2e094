package me.valvotra.swyncme.widgets.viewpagerbottomsheet;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Makes the pages of a ViewPager inside a bottom sheet scroll together with the sheet.
 *
 * BottomSheetBehavior hands nested scrolling to the first view with nested scrolling enabled that
 * it finds in the sheet, looking again at each layout. In a ViewPager that is the list of whatever
 * page comes first among the pager's children, often not the page on screen, so dragging the
 * visible list moved the sheet or nothing. Here only the current page keeps nested scrolling; the
 * scrolling views of the other pages are switched off and the sheet is laid out again whenever the
 * page changes or the pages are laid out.
 */
public final class BottomSheetUtils {

    private BottomSheetUtils() {
    }

    /**
     * Call once the pager has its adapter; it keeps following the pages from then on.
     */
    public static void setupViewPager(ViewPager viewPager) {
        final PageFollower follower = new PageFollower(viewPager);
        viewPager.addOnPageChangeListener(follower);
        viewPager.addOnLayoutChangeListener(follower);
        viewPager.post(follower);
    }

    /**
     * Keeps nested scrolling on the current page only. Views it switched off are remembered
     * (weakly), so a page that becomes current again gets exactly those views back, and views
     * that never scrolled nested stay as they were.
     */
    private static final class PageFollower extends ViewPager.SimpleOnPageChangeListener
            implements View.OnLayoutChangeListener, Runnable {

        private final ViewPager viewPager;

        private final Set<View> switchedOff = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

        PageFollower(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public void onPageSelected(int position) {
            viewPager.post(this);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                viewPager.post(this);
            }
        }

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Posted: asking for a layout from inside one would be dropped.
            viewPager.post(this);
        }

        @Override
        public void run() {
            View currentPage = findCurrentPage();
            if (currentPage == null) {
                return;
            }

            boolean changed = false;
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View page = viewPager.getChildAt(i);
                if (isDecor(page)) {
                    continue;
                }
                changed |= page == currentPage ? switchOn(page) : switchOff(page);
            }

            // The sheet's behavior picks its scrolling child again on the next layout.
            if (changed) {
                viewPager.requestLayout();
            }
        }

        /**
         * The page on screen is the one whose left edge is where the pager has scrolled to. The
         * children's order says nothing about their position, and neither does their position
         * alone: the pager places pages relative to the item current at its first layout. While
         * a swipe settles, the nearest page is taken; the idle state checks again.
         */
        private View findCurrentPage() {
            if (viewPager.getWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight() <= 0) {
                // Not laid out yet; the layout listener runs this again.
                return null;
            }
            int expectedLeft = viewPager.getScrollX() + viewPager.getPaddingLeft();

            View closest = null;
            int closestDistance = Integer.MAX_VALUE;
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View child = viewPager.getChildAt(i);
                if (isDecor(child)) {
                    continue;
                }
                int distance = Math.abs(child.getLeft() - expectedLeft);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closest = child;
                }
            }
            return closest;
        }

        private boolean switchOn(View view) {
            boolean changed = false;
            if (switchedOff.remove(view)) {
                ViewCompat.setNestedScrollingEnabled(view, true);
                changed = true;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    changed |= switchOn(group.getChildAt(i));
                }
            }
            return changed;
        }

        private boolean switchOff(View view) {
            boolean changed = false;
            if (ViewCompat.isNestedScrollingEnabled(view)) {
                ViewCompat.setNestedScrollingEnabled(view, false);
                switchedOff.add(view);
                changed = true;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    changed |= switchOff(group.getChildAt(i));
                }
            }
            return changed;
        }

        private static boolean isDecor(View child) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            return params instanceof ViewPager.LayoutParams && ((ViewPager.LayoutParams) params).isDecor;
        }
    }
}
