/*
 * Connects a GroupDetailFragment to its inflated layout. The constructor looks up each view by id,
 * fills the fragment's view fields, and wires click and text-change listeners that call the
 * fragment's handler methods. Views that carry listeners are also kept in this binding's own
 * fields so unbind can detach those listeners again. unbind may run only once; afterwards the
 * fragment's bound fields are null and the binding no longer references the fragment.
 */
package me.valvotra.swyncme.fragments.groupdetail;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import me.valvotra.swyncme.R;

public class GroupDetailFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; unbind clears it and uses the null value to detect a second
   * call.
   */
  private GroupDetailFragment target;

  /**
   * Views that hold listeners are kept under these names so unbind can remove exactly the
   * listeners attached here.
   */
  private View view7f080112;

  private View view7f080157;

  /**
   * Kept so that the same watcher instance can be handed to removeTextChangedListener; a new
   * instance would not match the one registered.
   */
  private TextWatcher view7f080157TextWatcher;

  private View view7f080118;

  private View view7f080241;

  private View view7f080115;

  private View view7f080151;

  public GroupDetailFragment_ViewBinding(final GroupDetailFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method this view serves; Utils puts it in the
    // error it raises when source has no view with this id.
    view = Utils.findRequiredView(source, R.id.fab_group_add_member, "field 'fabAddMember' and method 'onAddMemberClicked'");
    target.fabAddMember = Utils.castView(view, R.id.fab_group_add_member, "field 'fabAddMember'", FloatingActionButton.class);
    view7f080112 = view;
    // DebouncingOnClickListener drops clicks that follow too closely on an earlier one, then calls
    // doClick, which forwards to the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddMemberClicked();
      }
    });
    // Fields without a handler are only assigned; findRequiredViewAsType does the lookup and the
    // cast in one step.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.textviewEmptyGroup = Utils.findRequiredViewAsType(source, R.id.textview_emptyGroup, "field 'textviewEmptyGroup'", TextView.class);
    target.grid = Utils.findRequiredView(source, R.id.container_grid, "field 'grid'");
    view = Utils.findRequiredView(source, R.id.input_search, "field 'inputSearch' and method 'onTextChanged'");
    target.inputSearch = Utils.castView(view, R.id.input_search, "field 'inputSearch'", EditText.class);
    view7f080157 = view;
    // Only onTextChanged is forwarded, with the current text; the other two callbacks are required
    // by TextWatcher and do nothing.
    view7f080157TextWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable p0) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(view7f080157TextWatcher);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.groupImage = Utils.findRequiredViewAsType(source, R.id.group_image, "field 'groupImage'", ImageView.class);
    target.toolbarContainer = Utils.findRequiredViewAsType(source, R.id.container_toolbar, "field 'toolbarContainer'", LinearLayout.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.search_card_view, "field 'cardView'", CardView.class);
    target.fabMenu = Utils.findRequiredViewAsType(source, R.id.fab_menu, "field 'fabMenu'", FloatingActionMenu.class);
    view = Utils.findRequiredView(source, R.id.fab_send_group_mail, "field 'fabMail' and method 'onSendGroupMailClicked'");
    target.fabMail = Utils.castView(view, R.id.fab_send_group_mail, "field 'fabMail'", FloatingActionButton.class);
    view7f080118 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendGroupMailClicked();
      }
    });
    // The toolbar title and the group management button both call onToolbarClicked; neither view
    // gets a fragment field, only a listener.
    view = Utils.findRequiredView(source, R.id.toolbar_title_container, "method 'onToolbarClicked'");
    view7f080241 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolbarClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_open_group_mgmt, "method 'onToolbarClicked'");
    view7f080115 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolbarClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.input_clear, "method 'onClickFilterClear'");
    view7f080151 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFilterClear();
      }
    });
  }

  @Override
  public void unbind() {
    GroupDetailFragment target = this.target;
    // A second unbind finds target null and throws, so each binding is unbound at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the fragment's references to the layout's views.
    target.fabAddMember = null;
    target.recyclerView = null;
    target.textviewEmptyGroup = null;
    target.grid = null;
    target.inputSearch = null;
    target.appBarLayout = null;
    target.toolbar = null;
    target.groupImage = null;
    target.toolbarContainer = null;
    target.collapsingToolbarLayout = null;
    target.cardView = null;
    target.fabMenu = null;
    target.fabMail = null;

    // Each listener is detached before its stored view is dropped, so the views no longer call
    // into the fragment.
    view7f080112.setOnClickListener(null);
    view7f080112 = null;
    ((TextView) view7f080157).removeTextChangedListener(view7f080157TextWatcher);
    view7f080157TextWatcher = null;
    view7f080157 = null;
    view7f080118.setOnClickListener(null);
    view7f080118 = null;
    view7f080241.setOnClickListener(null);
    view7f080241 = null;
    view7f080115.setOnClickListener(null);
    view7f080115 = null;
    view7f080151.setOnClickListener(null);
    view7f080151 = null;
  }
}
