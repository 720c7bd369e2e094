package me.valvotra.swyncme.activites;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.fragments.groupcreate.CreateGroupFragment;

/**
 * Hosts CreateGroupFragment; the fragment sets the result ("group") before it closes this screen.
 */
public class CreateGroupActivity extends AppCompatActivity {

    public static Intent openCreateGroupActv(Context context) {
        return new Intent(context, CreateGroupActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, CreateGroupFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    public void closeActivity() {
        supportFinishAfterTransition();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
