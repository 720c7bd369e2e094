/*
 * Wires SearchAndInviteDialogFragment to its inflated layout. The constructor fills the fragment's
 * seven view fields and attaches a TextWatcher to the input that forwards each change to
 * onTextChanged. It also attaches click listeners that call onClickCreateContact, onClickAddUser,
 * onClickSearchUser and showSearch. The views with listeners, and the watcher itself, are kept in
 * private fields so unbind can remove exactly what was added. unbind clears the fields and
 * listeners and may run only once.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvitra.android.library.widgets.CustomFontAppCompatButton;

import me.valvotra.swyncme.R;

public class SearchAndInviteDialogFragment_ViewBinding implements Unbinder {
  private SearchAndInviteDialogFragment target;

  private View view2131231009;

  /**
   * The watcher instance is held because removeTextChangedListener needs the same object that was
   * added; a new instance would leave this one attached.
   */
  private TextWatcher view2131231009TextWatcher;

  private View view2131230927;

  private View view2131230767;

  private View view2131231117;

  private View view2131230850;

  public SearchAndInviteDialogFragment_ViewBinding(final SearchAndInviteDialogFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.input_find, "field 'input' and method 'onTextChanged'");
    target.input = Utils.castView(view, R.id.input_find, "field 'input'", EditText.class);
    view2131231009 = view;
    // Only onTextChanged forwards, so the fragment receives the new text once per change; the
    // before and after callbacks are left empty.
    view2131231009TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131231009TextWatcher);
    target.container_find = Utils.findRequiredView(source, R.id.container_find, "field 'container_find'");
    target.container_add = Utils.findRequiredView(source, R.id.container_add, "field 'container_add'");
    // The create view is both the action_create_contact field and a click target, so it is looked
    // up once and reused for both.
    view = Utils.findRequiredView(source, R.id.create, "field 'action_create_contact' and method 'onClickCreateContact'");
    target.action_create_contact = view;
    view2131230927 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCreateContact();
      }
    });
    target.info_user_not_found = Utils.findRequiredView(source, R.id.info_user_not_found, "field 'info_user_not_found'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // castView requires the layout's add view to be of the fragment field's type,
    // CustomFontAppCompatButton.
    view = Utils.findRequiredView(source, R.id.add, "field 'addButton' and method 'onClickAddUser'");
    target.addButton = Utils.castView(view, R.id.add, "field 'addButton'", CustomFontAppCompatButton.class);
    view2131230767 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAddUser();
      }
    });
    // find and new_search are click targets only; the fragment keeps no field for either.
    view = Utils.findRequiredView(source, R.id.find, "method 'onClickSearchUser'");
    view2131231117 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSearchUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_search, "method 'showSearch'");
    view2131230850 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSearch();
      }
    });
  }

  @Override
  public void unbind() {
    SearchAndInviteDialogFragment target = this.target;
    // A second unbind throws because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's view fields are cleared first. The listeners are then taken off the views
    // themselves, because each one captures the final target.
    target.input = null;
    target.container_find = null;
    target.container_add = null;
    target.action_create_contact = null;
    target.info_user_not_found = null;
    target.title = null;
    target.addButton = null;

    ((TextView) view2131231009).removeTextChangedListener(view2131231009TextWatcher);
    view2131231009TextWatcher = null;
    view2131231009 = null;
    view2131230927.setOnClickListener(null);
    view2131230927 = null;
    view2131230767.setOnClickListener(null);
    view2131230767 = null;
    view2131231117.setOnClickListener(null);
    view2131231117 = null;
    view2131230850.setOnClickListener(null);
    view2131230850 = null;
  }
}
