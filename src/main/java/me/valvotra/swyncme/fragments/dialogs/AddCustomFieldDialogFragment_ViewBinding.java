/*
 * Binds AddCustomFieldDialogFragment's icon, title and input fields from its view, and sends
 * clicks on the add button to onAddClicked. unbind clears those fields, detaches the listener and
 * drops the target. It throws if called again.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public class AddCustomFieldDialogFragment_ViewBinding implements Unbinder {

    private AddCustomFieldDialogFragment target;

    private View view2131230821;

    public AddCustomFieldDialogFragment_ViewBinding(final AddCustomFieldDialogFragment target, View view) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, naming
        // the field in the message.
        target.icon = Utils.findRequiredViewAsType(view, R.id.icon, "field 'icon'", ImageView.class);
        target.titleText = Utils.findRequiredViewAsType(view, R.id.title, "field 'titleText'", TextView.class);
        target.detailInput = Utils.findRequiredViewAsType(view, R.id.titleValue, "field 'detailInput'", EditText.class);

        // The add button has no field on the fragment, so only this binding holds it. unbind needs
        // that reference to remove the listener.
        View view2131230821 = Utils.findRequiredView(view, R.id.buttonAdd, "method 'onAddClicked'");
        this.view2131230821 = view2131230821;
        view2131230821.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddClicked();
            }
        });
    }

    @Override
    public void unbind() {
        AddCustomFieldDialogFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.icon = null;
        target.titleText = null;
        target.detailInput = null;

        view2131230821.setOnClickListener(null);
        view2131230821 = null;
    }
}
