/*
 * Shows the permission screen for either a company or a company group, chosen by the extras of the
 * starting intent. The two static factories build those intents, and onResume reads them back and
 * puts the matching fragment into the container each time the activity resumes. The container
 * field is bound by ButterKnife in onCreate, and the options menu handles the done and home items.
 */
package me.valvotra.swyncme.activites;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.fragments.CompanyGroupPermissionFragment;
import me.valvotra.swyncme.fragments.CompanyPermissionFragment;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.GroupData;

public class CompanyPermissionActivity extends AppCompatActivity {

    /**
     * Extra keys. The company and group objects travel as Serializable extras and are read back
     * with getSerializableExtra.
     */
    public static final String EXTRA_COMPANY = "Company";
    public static final String EXTRA_GROUP = "Group";
    public static final String EXTRA_REQUEST = "request";
    private static final String TAG = CompanyPermissionActivity.class.getSimpleName();
    @BindView(R.id.compPermisssionFragment_container)
    LinearLayout fragmentContainer;
    /**
     * Recreated on each onResume and kept hidden.
     */
    ProgressDialog downloadProgressDialog = null;
    private CompanyGroupPermissionFragment companyGroupPermissionFragment;
    private CompanyPermissionFragment companyPermissionFragment;
    private CompanyUserData companyUserData;
    private GroupData groupData;

    /**
     * Company-only intent: with no EXTRA_GROUP, onResume shows the company permission fragment
     * with this request flag.
     */
    public static Intent openCompanyPermissionActivity(Context context, CompanyUserData company, boolean request) {
        Intent intent = new Intent(context, CompanyPermissionActivity.class);

        intent.putExtra(EXTRA_COMPANY, company);
        intent.putExtra(EXTRA_REQUEST, request);

        Log.v(TAG, "[openCompanyPermissionActivity] " + company);

        return intent;
    }

    /**
     * Group intent: with both company and group set, onResume shows the group permission fragment;
     * the request flag is stored but not read on that path.
     */
    public static Intent openCompanyGroupPermissionActivity(Context context, CompanyUserData company, GroupData groupData, boolean request) {
        Intent intent = new Intent(context, CompanyPermissionActivity.class);

        intent.putExtra(EXTRA_COMPANY, company);
        intent.putExtra(EXTRA_GROUP, groupData);
        intent.putExtra(EXTRA_REQUEST, request);
        Log.v(TAG, "[openCompanyGropupPermissionActivity] " + company + " - " + groupData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_permission);

        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        customizeProgressDialog();
        // The extras are read again and the fragment is replaced on every resume, so returning to
        // this activity rebuilds the screen from the intent.
        companyUserData = (CompanyUserData) getIntent().getSerializableExtra(EXTRA_COMPANY);
        groupData = (GroupData) getIntent().getSerializableExtra(EXTRA_GROUP);
        // Without a company nothing is shown, whatever the group; the request flag defaults to
        // false when it is absent.
        if ((groupData == null) && (companyUserData != null)) {
            boolean isRequest = getIntent().getBooleanExtra(EXTRA_REQUEST, false);
            companyPermissionFragment = CompanyPermissionFragment.newInstance(companyUserData, isRequest);
            getSupportFragmentManager().beginTransaction().replace(R.id.compPermisssionFragment_container, companyPermissionFragment, "CompPermissionFragment").commit();

        } else if ((groupData != null) && (companyUserData != null)) {
            companyGroupPermissionFragment = CompanyGroupPermissionFragment.newInstance(companyUserData, groupData);
            getSupportFragmentManager().beginTransaction().replace(R.id.compPermisssionFragment_container, companyGroupPermissionFragment, "CompGroupPermissionFrag").commit();
        }
    }

    private void customizeProgressDialog() {
        downloadProgressDialog = new ProgressDialog(CompanyPermissionActivity.this);
        downloadProgressDialog.setMessage(getString(R.string.group_mgmt_getcontacts));
        // hide leaves the dialog built but not visible.
        downloadProgressDialog.hide();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Done only logs; the return of true below marks the item as handled.
            case R.id.button_done:
                Log.v(TAG, "[onClick] details locked");
                break;
            case android.R.id.home:
                // The home arrow finishes the activity instead of navigating up.
                supportFinishAfterTransition();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
