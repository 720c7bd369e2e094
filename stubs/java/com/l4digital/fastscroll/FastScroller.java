/*
 * Stand-in for com.l4digital.fastscroll.FastScroller (L4 Digital's FastScroll), which is not
 * served. The app uses only its SectionIndexer interface (ContactsAdapter implements it) and puts
 * no scroller on screen, so the view itself is left out.
 */
package com.l4digital.fastscroll;

public final class FastScroller {

    private FastScroller() {
    }

    /**
     * Gives the text a fast scroller shows in its bubble for an adapter position.
     */
    public interface SectionIndexer {
        String getSectionText(int position);
    }
}
