/*
 * Binds the fragment's five annotated view fields to the matching views under the given root, and
 * clears them again on unbind. Binding fails if any of the views is missing or has the wrong type.
 */
package me.valvotra.swyncme.fragments.sheets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class ManualContactDetailBottomSheetFragment_ViewBinding implements Unbinder {
    private ManualContactDetailBottomSheetFragment target;

    @UiThread
    public ManualContactDetailBottomSheetFragment_ViewBinding(ManualContactDetailBottomSheetFragment target, View source) {
        this.target = target;

        // Throws if no view has the ID or the view has another type; the quoted text names the
        // field in that error.
        target.contactTitle = Utils.findRequiredViewAsType(source, R.id.contact_detail_title, "field 'contactTitle'", TextView.class);
        target.tvLastEditor = Utils.findRequiredViewAsType(source, R.id.last_editor, "field 'tvLastEditor'", TextView.class);
        target.contactInfos = Utils.findRequiredViewAsType(source, R.id.contact_infos, "field 'contactInfos'", RecyclerView.class);
        target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", LinearLayout.class);
        target.initalsDrawable = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'initalsDrawable'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ManualContactDetailBottomSheetFragment target = this.target;
        // A second unbind fails, because the first one clears target before nulling the fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contactTitle = null;
        target.tvLastEditor = null;
        target.contactInfos = null;
        target.emptyText = null;
        target.initalsDrawable = null;
    }
}
