/*
 * Shows the settings screen from an XML preference resource and wires its entries to actions:
 * switching push notifications through the server, opening web pages in a custom tab, writing a
 * feedback mail with device details, asking the user for a store rating, logging out and deleting
 * the account. The static helpers read and write the same default shared preferences and keys as
 * the switches, so other classes can query these values without an instance. Account deletion runs
 * in order: the click checks connectivity, a password dialog calls back onDeleteConfirmed, a
 * blocking progress dialog appears, and the server reply comes back to this fragment's own
 * onSuccess or onFailure, because the fragment passes itself as the request listener.
 */
package me.valvotra.swyncme.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.preference.TwoStatePreference;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.activites.IntroActivity;
import me.valvotra.swyncme.fragments.dialogs.DeleteAccountDialogFragment;
import me.valvotra.swyncme.interfaces.OnInteractionListener;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiResponse;
import me.valvotra.swyncme.utils.ConnectivityUtil;
import me.valvotra.swyncme.utils.LogoutUtil;

public final class SettingsFragment extends PreferenceFragmentCompat implements OnInteractionListener, DeleteAccountDialogFragment.OnDeleteDialogListener {
    private static final String TAG = "SettingsFragment";

    /**
     * Created anew for each delete attempt that has a non-empty hash, and dismissed only in
     * onFailure; it stays null until the first such attempt.
     */
    private ProgressDialog deleteProgress;

    /**
     * Returns false when nothing is stored yet. The only setter here writes true, so once set the
     * flag stays true until the preferences are cleared, as onSuccess does after account deletion.
     */
    public static boolean informPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.inform_preference), false);
    }

    public static void setInformPreference(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.inform_preference), true).apply();
    }

    /**
     * Defaults to true, so push counts as on until the user switches it off; it reads the same key
     * the switch on this screen stores.
     */
    public static boolean pushPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.push_preference), true);
    }

    /**
     * Private: only the success callback of the push switch request writes through here.
     */
    private static void setPushPreference(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.push_preference), value).apply();
    }

    /**
     * Defaults to false when the key was never stored.
     */
    public static boolean showLastNameFirst(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.last_name_first), false);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // This must run before every findPreference call below; each lookup is null-checked, so an
        // entry missing from the XML just gets no listener.
        setPreferencesFromResource(R.xml.profile_settings, s);

        // The version row is built in code and added after the XML entries are loaded.
        addVersionPreference();

        // The cast needs the XML entry under this key to be a SwitchPreferenceCompat; any other
        // preference type throws a ClassCastException here.
        final TwoStatePreference pushPreference = (SwitchPreferenceCompat) findPreference(getString(R.string.push_preference));

        if (pushPreference != null) {
            pushPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, final Object newValue) {
                    // Returning false rejects the change, so without a connection the switch keeps
                    // its old state and nothing is stored or sent.
                    if (!ConnectivityUtil.hasNetworkAccess(getContext())) {
                        Toast.makeText(getContext(), getString(R.string.need_internet), Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    UserAuthData authData = Valvotra.get().userAuthentication().userData();
                    // A two-state preference delivers a Boolean, which is unboxed here and
                    // captured for both callbacks.
                    final boolean value = (boolean) newValue;
                    // The reply may come after the screen has closed; the context is taken now.
                    final Context context = getContext();

                    // The request goes out while the switch already shows the new value; the
                    // server answer then confirms it or turns it back.
                    Valvotra.api().updatePushSettings(authData.getUserID(), authData.getAuthToken(), value, new OnInteractionListener() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            // Writes the value the framework already stored when true was
                            // returned, using the context captured before the request.
                            setPushPreference(context, value);
                        }

                        @Override
                        public void onFailure(int code, String msg, Throwable tr) {
                            // Returning true below has already stored the new value, so the
                            // switch and the stored value go back to the old one.
                            pushPreference.setChecked(!value);
                            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "Failed to update push preference: " + msg);
                        }
                    });

                    // True lets the switch show and store the new value at once, before the server
                    // has answered.
                    return true;
                }
            });
        }

        final Preference faqPreference = findPreference(getResources().getString(R.string.faq_preference));

        if (faqPreference != null) {
            faqPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    launchUrl("http://www.app.example/faq/");
                    return true;
                }
            });
        }

        final Preference feedbackPreference = findPreference(getResources().getString(R.string.feedback_preference));
        if (feedbackPreference != null) {
            feedbackPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    launchFeedbackMail();
                    return true;
                }
            });
        }

        final Preference imprintPreference = findPreference(getResources().getString(R.string.imprint_preference));
        if (imprintPreference != null) {
            imprintPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    launchUrl("http://www.app.example/impressum/");
                    return true;
                }
            });
        }

        final Preference tosPreference = findPreference(getResources().getString(R.string.terms_preference));
        if (tosPreference != null) {
            tosPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // This address comes from a string resource, unlike the two fixed addresses
                    // above.
                    launchUrl(getString(R.string.agb_url));
                    return true;
                }
            });
        }

        final Preference recommendPreference = findPreference(getResources().getString(R.string.recommend_preference));
        if (recommendPreference != null) {
            recommendPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the two buttons set below reach here: yes opens the app's store
                            // listing and no opens the feedback mail instead.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    final String appPackageName = getContext().getPackageName();
                                    // The market scheme needs an installed store app; when no
                                    // activity handles it, startActivity throws
                                    // ActivityNotFoundException and the web page of the same
                                    // listing opens instead.
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    launchFeedbackMail();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.happyWithApp).setPositiveButton(R.string.yes, dialogClickListener)
                            .setNegativeButton(R.string.no, dialogClickListener).show();
                    return true;
                }
            });
        }

        Preference logoutPreference = findPreference(getResources().getString(R.string.logout_preference));
        if (logoutPreference != null) {
            logoutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button acts; the negative button falls through,
                            // and the dialog closes on its own as AlertDialog buttons do.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    LogoutUtil.logout(getActivity(), false);
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Logout");
                    builder.setMessage(R.string.logout_question).setPositiveButton(R.string.yes, dialogClickListener)
                            .setNegativeButton(R.string.no, dialogClickListener).show();
                    return true;
                }
            });
        }

        Preference deletePreference = findPreference(getResources().getString(R.string.delete_preference));
        if (deletePreference != null) {
            deletePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The password dialog opens only with a connection; otherwise the
                    // no-connection dialog shows.
                    if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getContext())) {
                        // True marks the click as handled in both branches.
                        return true;
                    }
                    onClickDeleteAccount();
                    return true;
                }
            });
        }
    }

    private void addVersionPreference() {
        // The version text is a fixed string, not read from the package; the feedback mail body
        // repeats the same text, so both places must change together.
        Preference preference = createPreference("Version", "Release " + "2.8 (754)");
        preference.setIcon(R.drawable.ic_tab_1);
        getPreferenceScreen().addPreference(preference);
    }

    /**
     * The built preference has no key, so it is not persisted and findPreference cannot find it.
     */
    private Preference createPreference(String title, String summary) {
        Preference preference = new Preference(getContext());
        preference.setIcon(R.drawable.ic_tab_1);
        preference.setTitle(title);
        preference.setSummary(summary);
        return preference;
    }

    private void launchFeedbackMail() {
        // ACTION_SENDTO with a mailto URI limits the choice to mail apps; the recipient also goes
        // into EXTRA_EMAIL for apps that read the extra rather than the URI.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.feedback_mail_recipient), null));
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_mail_subject));
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_mail_recipient)});

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Needs the fragment to be attached, since getActivity supplies the window manager.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        int densityDpi = displayMetrics.densityDpi;

        // Screen diagonal in inches from pixel size divided by density: for example 1080x1920 at
        // 480 dpi gives 2.25 and 4.0 inches, and sqrt(2.25² + 4²) ≈ 4.59. One densityDpi is used
        // for both axes, so the result is an estimate.
        double diagonal = Math.sqrt(Math.pow(width / (double) densityDpi, 2) + Math.pow(height / (double) densityDpi, 2));

        // Locale.GERMAN formats the diagonal with a decimal comma, so 4.59 appears as 4,59; the
        // body ends with a Feedback line below the debug block, where the user writes the message.
        i.putExtra(Intent.EXTRA_TEXT,
                "------------------ Debug Information ------------------\n"
                        + "App version name: 2.8 (754)\n"
                        + "App version code: 754\n"
                        + "Android:\n"
                        + "\tVersion: " + Build.VERSION.RELEASE + "\n"
                        + "\tSDK: " + Build.VERSION.SDK_INT + "\n"
                        + "\tCode name: " + Build.VERSION.CODENAME + "\n"
                        + "Device information\n"
                        + "\tBrand: " + Build.BRAND + "\n"
                        + "\tDevice: " + Build.DEVICE + "\n"
                        + "\tModel: " + Build.MODEL + "\n"
                        + "\tHardware: " + Build.HARDWARE + "\n"
                        + "Display:\n"
                        + "\tHardware: " + Build.DISPLAY + "\n"
                        + "\tResolution: " + width + "x" + height + "\n"
                        + "\tDPI: " + densityDpi + "\n"
                        + "\tInch: " + String.format(Locale.GERMAN, "%.2f", diagonal) + "\n"
                        + "-------------------------------------------------------\n\n\n"
                        + "Feedback:\n");

        // The chooser is shown even when only one mail app is installed.
        startActivity(Intent.createChooser(i, "Send feedback..."));
    }

    private void launchUrl(String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The toolbar takes the accent color; the null theme means the color resource is resolved
        // without a theme.
        int color = ResourcesCompat.getColor(getResources(), R.color.colorAccent, null);
        builder.setToolbarColor(color);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
    }

    private void onClickDeleteAccount() {
        // Passing this makes the dialog call onDeleteConfirmed back on this fragment; the tag
        // names the dialog in the fragment manager.
        DeleteAccountDialogFragment.newInstance(this).show(getFragmentManager(), "DeleteAccountDialogFragment");
    }

    @Override
    public void onDeleteConfirmed(String passwordHash) {
        attemptDeleteAccount(passwordHash);
    }

    /**
     * An empty or null password hash returns before any progress dialog or request. This leaves
     * deleteProgress as it was.
     */
    private void attemptDeleteAccount(String passwordHash) {
        if (TextUtils.isEmpty(passwordHash)) return;

        deleteProgress = new ProgressDialog(getContext());
        deleteProgress.setMessage(getString(R.string.delete_account_progress_message));
        deleteProgress.setIndeterminate(true);
        deleteProgress.setProgress(1);
        // Not cancelable: the screen must stay until the answer, which onSuccess and onFailure need.
        deleteProgress.setCancelable(false);
        deleteProgress.show();

        UserAuthData authData = Valvotra.get().userAuthentication().userData();

        // This fragment is the listener, so the reply arrives in onSuccess or onFailure below;
        // those two methods serve only this delete request.
        Valvotra.api().deleteAccount(authData.getUserID(), authData.getAuthToken(), passwordHash, this);
    }

    @Override
    public void onSuccess(ApiResponse response) {
        Log.v(TAG, "[onSuccess] " + response);
        // The session ends and all default shared preferences are cleared, the push and inform
        // flags included, before the intro screen opens; finishing the activity means back does
        // not return to the settings.
        Valvotra.get().userAuthentication().logout();
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().clear().apply();
        startActivity(new Intent(getActivity(), IntroActivity.class));
        // The slide animation replaces the default transition to the intro screen.
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        getActivity().finish();
    }

    @Override
    public void onFailure(int code, String msg, Throwable tr) {
        Toast.makeText(getContext(), R.string.delete_account_failed, Toast.LENGTH_LONG).show();
        // The null check covers a failure arriving without an attempt having created the dialog;
        // the toast shows either way.
        if (deleteProgress != null) deleteProgress.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only logs the stored flags when the screen pauses; nothing is saved here, because each
        // switch change is stored when it happens.
        Log.i(TAG, "Notifications erhalten " + pushPreference(getContext()));
        Log.i(TAG, "Kontakte informieren   " + informPreference(getContext()));
    }
}
