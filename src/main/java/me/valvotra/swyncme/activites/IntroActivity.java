/*
 * Shows the intro pager with a page indicator to signed-out users and sends them on to
 * authentication. On each resume a logged-in user finishes the screen at once; otherwise a delayed
 * task turns the pager to its second page after four seconds, and onPause cancels that task. The
 * login button calls proceed, which opens AuthenticationActivity and finishes this screen.
 */
package me.valvotra.swyncme.activites;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.viewpagerindicator.CirclePageIndicator;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.adapters.IntroPagerAdapter;

public class IntroActivity extends AppCompatActivity {

    private static final String TAG = "IntroActivity";

    IntroPagerAdapter introPagerAdapter;

    /**
     * One handler for the whole activity, so onPause can remove every pending callback with
     * removeCallbacksAndMessages(null).
     */
    private final Handler handler = new Handler();

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.indicator)
    CirclePageIndicator viewPagerIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate] " + savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        ButterKnife.bind(this);

        introPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(introPagerAdapter);
        viewPagerIndicator.setViewPager(viewPager);
    }

    @OnClick(R.id.action_login)
    void onClickRegister() {
        // Passes false, so the authentication screen receives a false registration flag.
        proceed(false);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // A logged-in user skips the intro; returning here also avoids scheduling the
        // auto-advance.
        if (Valvotra.get().userAuthentication().isLoggedIn()) {
            IntroActivity.this.supportFinishAfterTransition();
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Index 1 is the second page; this runs once per resume and does not repeat.
                viewPager.setCurrentItem(1, true);
            }
        }, 4000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    private void proceed(final boolean showRegistration) {
        // Keeps a repeated tap during finishing from starting a second authentication screen.
        if (isFinishing()) {
            return;
        }

        final Intent intent = new Intent(this, AuthenticationActivity.class);
        intent.putExtra("activity.showregistration", showRegistration);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        this.supportFinishAfterTransition();
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, so back leaves instead of returning to an earlier screen.
        finishAffinity();
    }

}
