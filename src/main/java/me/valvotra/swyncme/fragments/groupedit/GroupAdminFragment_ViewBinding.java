/*
 * Looks up the views of a group admin screen inside a given root view, stores them in fields of a
 * GroupAdminFragment, and routes taps and switch changes on some of them to that fragment's
 * methods. The constructor does all of the binding at once, and each required lookup throws when
 * its id is missing or its view has the wrong type, naming the quoted field in the message. Views
 * that get a listener are also kept in this class's own fields so that unbind can detach those
 * listeners later. unbind must be called only once: it clears every bound field on the fragment
 * and throws if it is called again.
 */
package me.valvotra.swyncme.fragments.groupedit;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.valvotra.swyncme.R;

public final class GroupAdminFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; unbind sets this to null, which is how a second unbind
   * call is detected.
   */
  private GroupAdminFragment target;

  /**
   * Each view that has a listener is kept in one of these fields so that unbind can remove the
   * listener without looking the view up again.
   */
  private View view2131362065;

  private View view2131361932;

  private View view2131362334;

  private View view2131361890;

  private View view2131361900;

  private View view2131361891;

  private View view2131361974;

  /**
   * source must be the root view that contains every id used below; binding runs top to bottom and
   * stops at the first missing or mistyped view, leaving later fields unset.
   */
  public GroupAdminFragment_ViewBinding(final GroupAdminFragment target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener: it is found once, cast for the
    // field, saved here, then given its listener.
    View view;
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", LinearLayout.class);
    // Lookup and cast are done separately so the uncast View can be kept for removing the
    // listener; the description names both the field and the method so an error message points at
    // both.
    view = Utils.findRequiredView(source, R.id.imageviewGroupPicture, "field 'imageViewPicture' and method 'openCameraSource'");
    target.imageViewPicture = Utils.castView(view, R.id.imageviewGroupPicture, "field 'imageViewPicture'", ImageView.class);
    view2131362065 = view;
    // The debouncing listener ignores taps that follow too quickly after an accepted one, so a
    // fast double tap calls openCameraSource once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openCameraSource();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tv_detail_description, "field 'description' and method 'onClickChangeGroupDescription'");
    target.description = Utils.castView(view, R.id.tv_detail_description, "field 'description'", TextView.class);
    view2131361932 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // This is the only handler here that is passed the view that was clicked.
        target.onClickChangeGroupDescription(clicked);
      }
    });
    target.adminTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'adminTitle'", TextView.class);
    // The checked listener needs the CompoundButton cast because View has no
    // setOnCheckedChangeListener; SwitchCompat is a CompoundButton, so the cast holds.
    view = Utils.findRequiredView(source, R.id.switchAddMembers, "field 'switchAddMembers' and method 'permissionChange'");
    target.switchAddMembers = Utils.castView(view, R.id.switchAddMembers, "field 'switchAddMembers'", SwitchCompat.class);
    view2131362334 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This runs on every checked change, including ones made in code through setChecked, and
        // receives neither the button nor the new state, so permissionChange has to read
        // switchAddMembers itself.
        target.permissionChange();
      }
    });
    target.layoutAddMembers = Utils.findRequiredViewAsType(source, R.id.layout_add_members, "field 'layoutAddMembers'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.button_group_delete, "field 'buttonDelete' and method 'onGroupDeleteClicked'");
    target.buttonDelete = Utils.castView(view, R.id.button_group_delete, "field 'buttonDelete'", Button.class);
    view2131361890 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onGroupDeleteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_group_leave, "field 'buttonLeave' and method 'onGroupLeaveClicked'");
    target.buttonLeave = Utils.castView(view, R.id.button_group_leave, "field 'buttonLeave'", Button.class);
    view2131361900 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onGroupLeaveClicked();
      }
    });
    // adminView is stored as a plain View with no cast, so any view type with this id satisfies
    // it.
    view = Utils.findRequiredView(source, R.id.list_item_contact, "field 'adminView' and method 'onAdminClicked'");
    target.adminView = view;
    view2131361891 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAdminClicked();
      }
    });
    target.adminIcon = Utils.findRequiredViewAsType(source, R.id.admin_icon, "field 'adminIcon'", ImageView.class);
    target.companiesRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView_company_contacts, "field 'companiesRecyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.groupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'groupName'", TextView.class);
    target.membersCount = Utils.findRequiredViewAsType(source, R.id.members_count, "field 'membersCount'", TextView.class);
    target.companiesEmptyText = Utils.findRequiredViewAsType(source, R.id.companies_empty_text, "field 'companiesEmptyText'", TextView.class);
    // Stored uncast like adminView, and no listener is attached, so it is not kept for unbind.
    target.layoutCompanySection = Utils.findRequiredView(source, R.id.layout_company_section, "field 'layoutCompanySection'");
    view = Utils.findRequiredView(source, R.id.button_group_save, "field 'saveButton' and method 'saveClicked'");
    target.saveButton = Utils.castView(view, R.id.button_group_save, "field 'saveButton'", Button.class);
    view2131361974 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.saveClicked();
      }
    });
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbarHeadTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_headtitle, "field 'toolbarHeadTitle'", TextView.class);
    target.toolbarSubTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_subtitle, "field 'toolbarSubTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    // The field is read into a local and then nulled, so a second call finds null and throws
    // instead of clearing the fields twice.
    GroupAdminFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets the views be released while the fragment lives on;
    // fragment code that uses them after this point gets null.
    target.fragmentContainer = null;
    target.imageViewPicture = null;
    target.progressBar = null;
    target.description = null;
    target.adminTitle = null;
    target.switchAddMembers = null;
    target.layoutAddMembers = null;
    target.buttonDelete = null;
    target.buttonLeave = null;
    target.adminView = null;
    target.adminIcon = null;
    target.companiesRecyclerView = null;
    target.toolbar = null;
    target.collapsingToolbarLayout = null;
    target.groupName = null;
    target.membersCount = null;
    target.companiesEmptyText = null;
    target.layoutCompanySection = null;
    target.saveButton = null;
    target.appBarLayout = null;
    target.toolbarTitle = null;
    target.toolbarHeadTitle = null;
    target.toolbarSubTitle = null;

    // Listeners are removed from the saved views because each anonymous listener holds the
    // fragment; the switch needs the CompoundButton cast again to clear its checked listener.
    view2131362065.setOnClickListener(null);
    view2131362065 = null;
    view2131361932.setOnClickListener(null);
    view2131361932 = null;
    ((CompoundButton) view2131362334).setOnCheckedChangeListener(null);
    view2131362334 = null;
    view2131361890.setOnClickListener(null);
    view2131361890 = null;
    view2131361900.setOnClickListener(null);
    view2131361900 = null;
    view2131361891.setOnClickListener(null);
    view2131361891 = null;
    view2131361974.setOnClickListener(null);
    view2131361974 = null;
  }
}
