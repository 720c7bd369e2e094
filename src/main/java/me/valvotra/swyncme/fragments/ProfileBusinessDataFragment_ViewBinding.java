package me.valvotra.swyncme.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

/**
 * Binds the list of the business profile page. A missing id or wrong view type throws at bind time.
 */
public final class ProfileBusinessDataFragment_ViewBinding implements Unbinder {
    private ProfileBusinessDataFragment target;

    public ProfileBusinessDataFragment_ViewBinding(ProfileBusinessDataFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView_profile_details, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ProfileBusinessDataFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
