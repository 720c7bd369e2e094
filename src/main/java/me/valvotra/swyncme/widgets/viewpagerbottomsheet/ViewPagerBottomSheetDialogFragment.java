package me.valvotra.swyncme.widgets.viewpagerbottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatDialogFragment;

/**
 * A dialog fragment shown as a bottom sheet. Subclasses build their content in onCreateView as in
 * any DialogFragment; a ViewPager in it scrolls with the sheet once passed to
 * {@link BottomSheetUtils#setupViewPager}.
 */
public class ViewPagerBottomSheetDialogFragment extends AppCompatDialogFragment {

    /**
     * getTheme() is 0 unless setStyle gave a theme; the dialog then takes the context theme's
     * bottom sheet dialog theme.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(getContext(), getTheme());
    }
}
