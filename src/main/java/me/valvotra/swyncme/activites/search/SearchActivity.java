package me.valvotra.swyncme.activites.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.support.architecture.UseCaseHandler;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.fragments.SearchFragment;
import me.valvotra.swyncme.network.models.GroupData;

/**
 * The contact picker. Hosts SearchFragment with the flags given to getIntent. When the selection
 * is done it either hands the picked contact ids back ("selection_result"), or, when opened from a
 * group ("group_data"), adds the picked contacts to that group through SearchPresenter.
 */
public class SearchActivity extends AppCompatActivity implements SearchFragment.SelectionListener, SearchContract.View {

    private static final String TAG = SearchActivity.class.getSimpleName();

    private final SearchPresenter presenter = SearchPresenter.get(UseCaseHandler.getInstance());
    private ProgressDialog progressDialog;

    public static Intent getIntent(Context context, boolean showContacts, boolean showNonContacts,
                                   boolean showGroups, boolean showCompanies, boolean selectableContacts,
                                   boolean addValvotraUser, boolean inviteNonSwyncs) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("show_contacts", showContacts);
        intent.putExtra("show_non_contacts", showNonContacts);
        intent.putExtra("show_groups", showGroups);
        intent.putExtra("show_companies", showCompanies);
        intent.putExtra("selectable_contacts", selectableContacts);
        intent.putExtra("add_valvotra_user", addValvotraUser);
        intent.putExtra("invite_non_swyncs", inviteNonSwyncs);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        SearchFragment fragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new SearchFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, TAG)
                    .commit();
        }
        fragment.setSelectionListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.takeView(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.dropView();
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
    public void selectionDone(List<Contact> selection, int selmNonValvotraCount, int selmValvotraCount,
                              int filteredNonValvotraCount, int filteredValvotraCount) {
        GroupData groupData = (GroupData) getIntent().getSerializableExtra("group_data");
        if (groupData != null) {
            presenter.addContactsToGroupClicked(selection, false, groupData, this);
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        for (Contact contact : selection) {
            ids.add(contact.getId());
        }
        Intent result = new Intent();
        result.putExtra("selection_result", ids);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true);
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void alreadyInGroupInfo(String names) {
        Toast.makeText(this, getString(R.string.already_in_group, names), Toast.LENGTH_LONG).show();
    }

    @Override
    public void addGroupMemberSuccess(List<ContactModel> added) {
        setResult(RESULT_OK);
        finish();
    }
}
