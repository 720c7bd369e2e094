package me.valvotra.swyncme.activites;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.fragments.dialogs.DiscardGroupChangesDialogFragment;
import me.valvotra.swyncme.fragments.groupedit.GroupAdminFragment;

/**
 * Hosts GroupAdminFragment and asks before leaving it with unsaved changes.
 */
public class GroupAdminActivity extends AppCompatActivity implements DiscardGroupChangesDialogFragment.DiscardChangeDialogListener {

    private GroupAdminFragment fragment;

    public static Intent openGroupAdminIntent(Context context, String groupId, boolean isAdmin) {
        Intent intent = new Intent(context, GroupAdminActivity.class);
        intent.putExtra("Group", groupId);
        intent.putExtra("is_admin", isAdmin);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        fragment = (GroupAdminFragment) getSupportFragmentManager().findFragmentByTag(GroupAdminFragment.TAG);
        if (fragment == null) {
            fragment = GroupAdminFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, GroupAdminFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Dialogs the fragment put on the back stack close first.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && fragment.getHasChanges()) {
            fragment.showDiscardChangeDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDiscardChangesClicked(boolean discardChanges) {
        if (discardChanges) {
            supportFinishAfterTransition();
        }
    }
}
