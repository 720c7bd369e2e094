package me.valvotra.swyncme.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.services.SetupService;
import me.valvotra.swyncme.services.Sync;
import me.valvotra.swyncme.services.SyncIntentService;

/**
 * Shown once the permissions are granted. It starts the first setup (SetupService loads the
 * contact types and the own profile and starts the full sync) and shows how far it got until
 * PermissionActivity, which listens for the sync-finished broadcast, moves on to onboarding.
 */
public final class PermissionInitialSyncFragment extends Fragment {

    private static final String TAG = "PermInitialSyncFrag";

    /**
     * Steps the bar counts: setup started the sync, the upload began, the profile is set up. The
     * end of the sync is not a step, because the activity leaves this screen then.
     */
    private static final int STEP_COUNT = 3;

    @BindView(R.id.initial_sync_progress)
    ProgressBar progressBar;
    @BindView(R.id.initial_sync_text)
    TextView textView;

    private boolean syncStarted = false;
    private boolean uploadStarted = false;
    private boolean setupDone = false;

    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "[onReceive] " + intent);
            String action = intent.getAction();
            if (SyncIntentService.BROADCAST_SYNC_STARTED.getAction().equals(action)) {
                syncStarted = true;
            } else if (Sync.ACTION_PROGRESS_1.equals(action)) {
                uploadStarted = true;
            } else if (SetupService.BROADCAST_ACTION.equals(action)) {
                setupDone = true;
            }
            showProgress();
        }
    };

    public PermissionInitialSyncFragment() {
        // Required empty public constructor
    }

    public static PermissionInitialSyncFragment newInstance() {
        PermissionInitialSyncFragment fragment = new PermissionInitialSyncFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Nothing else starts SetupService. It runs once per fragment; a recreated fragment
     * (savedInstanceState set) or a setup still running does not start it again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && !SetupService.running) {
            Log.v(TAG, "[onCreate] start SetupService");
            getContext().startService(new Intent(getContext(), SetupService.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission_initial_sync, container, false);
        ButterKnife.bind(this, view);

        progressBar.setMax(STEP_COUNT);
        showProgress();
        return view;
    }

    /**
     * Registered only while visible, like PermissionActivity's own receiver. The broadcasts come
     * from this app, so the receiver is not exported.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SyncIntentService.BROADCAST_SYNC_STARTED.getAction());
        filter.addAction(Sync.ACTION_PROGRESS_1);
        filter.addAction(SetupService.BROADCAST_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(progressReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(progressReceiver, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(progressReceiver);
    }

    /**
     * The bar counts the steps seen so far (indeterminate before the first); the text names the latest sync stage, or the finished
     * profile setup while the sync has not reported yet.
     */
    private void showProgress() {
        if (progressBar == null || textView == null) {
            return;
        }
        int steps = (syncStarted ? 1 : 0) + (uploadStarted ? 1 : 0) + (setupDone ? 1 : 0);
        // Moving without a step yet, so the screen does not look stuck while setup starts.
        progressBar.setIndeterminate(steps == 0);
        progressBar.setProgress(steps);

        if (uploadStarted) {
            textView.setText(R.string.initial_sync_upload);
        } else if (syncStarted) {
            textView.setText(R.string.initial_sync_started);
        } else if (setupDone) {
            textView.setText(R.string.initial_sync_setup_done);
        } else {
            textView.setText(R.string.initial_sync_setup);
        }
    }
}
