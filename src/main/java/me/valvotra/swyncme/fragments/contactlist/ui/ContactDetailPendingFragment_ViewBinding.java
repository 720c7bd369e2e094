/*
 * Connects ContactDetailPendingFragment's reminder view to its click method and later undoes that
 * link. The constructor looks the view up, keeps it in a field and installs a debouncing listener.
 * unbind removes the listener and drops both references, and it may run only once.
 */
package me.valvotra.swyncme.fragments.contactlist.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class ContactDetailPendingFragment_ViewBinding implements Unbinder {

    private ContactDetailPendingFragment target;
    private View view2131231138;

    public ContactDetailPendingFragment_ViewBinding(final ContactDetailPendingFragment target, View view) {
        this.target = target;

        // findRequiredView throws IllegalStateException, naming the method from this description,
        // when the layout lacks the view.
        View view2131231138 = Utils.findRequiredView(view, R.id.pending_contact_reminder, "method 'onClickedRemindPendingContact'");
        this.view2131231138 = view2131231138;
        view2131231138.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedRemindPendingContact();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        view2131231138.setOnClickListener(null);
        view2131231138 = null;
    }
}
