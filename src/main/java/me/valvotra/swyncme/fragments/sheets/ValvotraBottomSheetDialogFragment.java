package me.valvotra.swyncme.fragments.sheets;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import me.valvotra.swyncme.R;

/**
 * Base class for BottomSheetDialogFragments using the fragment_contact_details layout. Contains a
 * method for basic configuration of the passed Dialog.
 */
public abstract class ValvotraBottomSheetDialogFragment extends BottomSheetDialogFragment {
    /**
     * May stay null, since onDetach checks it before calling.
     */
    protected DetachListener detachListener = null;

    /**
     * Sets the DetachListener.
     *
     * @param detachListener DetachListener or null
     */
    public void setDetachListener(DetachListener detachListener) {
        this.detachListener = detachListener;
    }

    /**
     * Called by the Android OS to setup a Dialog instance following the Android lifecycle
     *
     * @param dialog the Dialog to setup
     * @param style  the requested dialog style
     */
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        setStyle(STYLE_NO_TITLE, 0);
        // The content must be set before reading the parent's layout params, because the parent is
        // the sheet container the dialog wraps the content in.
        View contentView = View.inflate(getContext(), R.layout.fragment_contact_details, null);
        dialog.setContentView(contentView);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)
                ((View) contentView.getParent()).getLayoutParams();
        // Without params or a BottomSheetBehavior, the sheet keeps its default behaviour and no
        // callback is attached.
        if (layoutParams == null) return;

        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior == null) return;

        if (behavior instanceof BottomSheetBehavior) {
            BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
            bottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
            // Hiding skips the collapsed state, so a drag down goes straight to hidden.
            bottomSheetBehavior.setSkipCollapsed(true);
        }
    }

    /**
     * Called when the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (detachListener != null) {
            detachListener.onSheetDetach();
        }
    }

    /**
     * BottomSheetDialogFragments listener for changes in its behaviour.
     */
    private final BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /**
     * DetachListener for detaching the BottomSheetDialogFragment.
     */
    public interface DetachListener {
        /**
         * Called when a ValvotraBottomSheetDialogFragment is getting detached.
         */
        void onSheetDetach();
    }

}
