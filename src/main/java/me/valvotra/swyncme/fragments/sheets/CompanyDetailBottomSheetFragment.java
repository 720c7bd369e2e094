/*
 * Shows one company's details in a bottom sheet. onCreateView asks CompanyUserDataHandler for the
 * company by ID, and the answer comes back through the DataHandlerCallback methods. A GET_COMPANY
 * error makes onDataHandlerError fetch the company from the server. Either success code stores the
 * data in companyUserData, fills the name, description and picture on the main looper, and turns
 * the contact fields into rows for CompanyContactsAdapter. Separately, CompanyPermissionHelper
 * reports whether the company is connected, which decides which permission layout and whether the
 * quit-sharing button are shown. That button opens EndPermissionDialogFragment, and its
 * onSharingEnded callback switches the views back to the not-connected state.
 */
package me.valvotra.swyncme.fragments.sheets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.activites.CompanyPermissionActivity;
import me.valvotra.swyncme.adapters.CompanyContactsAdapter;
import me.valvotra.swyncme.fragments.dialogs.EndPermissionDialogFragment;
import me.valvotra.swyncme.helpers.CompanyPermissionHelper;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.network.models.datahandler.CompanyUserDataHandler;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;
import me.valvotra.swyncme.utils.ConnectivityUtil;

/**
 * Acts as its own data callback, contact-row listener and end-permission listener, so all three
 * flows report back into the same fields and views.
 */
public class CompanyDetailBottomSheetFragment extends ValvotraBottomSheetDialogFragment implements DataHandlerCallback<CompanyUserData>, CompanyContactsAdapter.OnContactItemClickListener, EndPermissionDialogFragment.EndPermissionListener {
    public static final String TAG = "CompanyDetailDialog";
    private static final String ARG_COMPANY_ID = "companyId";
    /**
     * Set directly by newInstance, or read back from the arguments in onCreateView when the field
     * is null (for example after the system recreates the fragment); it stays null if neither
     * supplies it.
     */
    private String companyId;

    private CompanyUserDataHandler companyDataHandler;
    /**
     * Null until GET_COMPANY or GET_COMPANY_SERVER delivers data. showPermissionDialog returns
     * early while it is null, but openCompanyPermissionActivity passes it on as it is.
     */
    private CompanyUserData companyUserData;

    /**
     * These view fields are assigned when onCreateView calls ButterKnife.bind and set to null by
     * the binding's unbind, so they can only be used between those two points.
     */
    @BindView(R.id.imageviewCompanyPicture)
    protected ImageView imageViewPicture;
    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;
    @BindView(R.id.tv_detail_description)
    protected TextView tvDescription;
    @BindView(R.id.recyclerViewContacts)
    RecyclerView recyclerViewContacts;
    @BindView(R.id.progress)
    LinearLayout progressLayout;
    @BindView(R.id.emptyText)
    TextView emptyText;
    @BindView(R.id.company_name)
    TextView companyName;
    @BindView(R.id.permission_set)
    RelativeLayout permissionSet;
    @BindView(R.id.permission_not_set)
    RelativeLayout permissionNotSet;
    @BindView(R.id.share_pref)
    ImageButton quitSharingButton;
    @BindView(R.id.placeholder)
    ImageView placeholder;

    /**
     * Kept across view recreations: onCreateView creates the layout manager and adapter only while
     * these are still null, so a rebuilt view reuses the same instances.
     */
    private LinearLayoutManager linearLayoutManager;
    private CompanyContactsAdapter contactsAdapter;

    public static CompanyDetailBottomSheetFragment newInstance(String companyId) {
        Bundle args = new Bundle();
        args.putString(ARG_COMPANY_ID, companyId);
        CompanyDetailBottomSheetFragment fragment = new CompanyDetailBottomSheetFragment();
        fragment.setArguments(args);
        // The ID is kept in the arguments bundle and in this field, which onCreateView reads.
        fragment.companyId = companyId;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_detail, container, false);
        ButterKnife.bind(this, view);

        Log.d(TAG, "[onCreateView]");

        // The spinner stays visible until the posted runnable in getCompany hides it, either after
        // the picture loads or fails, or at once when there is no avatar.
        progressBar.setVisibility(View.VISIBLE);

        if (contactsAdapter == null) {
            contactsAdapter = new CompanyContactsAdapter(getContext(), this);
        }
        if (linearLayoutManager == null) {
            linearLayoutManager = new LinearLayoutManager(getContext());
        }

        recyclerViewContacts.setLayoutManager(linearLayoutManager);
        recyclerViewContacts.setAdapter(contactsAdapter);

        if (companyId == null && getArguments() != null) {
            companyId = getArguments().getString(ARG_COMPANY_ID);
        }
        // A new handler is created on each view creation. The company is requested locally first;
        // onDataHandlerError retries from the server when that request fails with GET_COMPANY.
        companyDataHandler = new CompanyUserDataHandler(getContext(), this);
        companyDataHandler.getCompany(companyId);
        Log.v(TAG, "[onCreateView] Request company with ID: " + companyId);
        // Runs alongside the company request, and its result arrives separately through
        // CompanyPermissionHelper's callback.
        setSharedInfo(companyId);
        return view;
    }

    @OnClick(R.id.imageviewCompanyPicture)
    void openCompanyPermissionActivity() {
        // companyUserData may still be null here if the picture is tapped before loading finishes.
        startActivity(CompanyPermissionActivity.openCompanyPermissionActivity(getContext(), companyUserData, false));
    }

    @OnClick(R.id.share_pref)
    public void showPermissionDialog() {
        // Returns without opening anything when ConnectivityUtil reports no network access.
        if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity())) {
            return;
        }
        if (companyUserData == null) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Nothing happens until companyUserData has loaded. This fragment is
        // passed as the listener so onSharingEnded can switch the views after sharing stops.
        EndPermissionDialogFragment dialog = EndPermissionDialogFragment.newInstance(
                companyId, companyUserData.getTitle(),
                companyUserData.getAvatar(), companyUserData.getCustomInfo(),
                companyUserData.getContactInfo(), CompanyDetailBottomSheetFragment.this);

        dialog.show(ft, "dialog");
    }


    @Override
    public void onCompanyActionItemClicked(Intent intent) {
        Log.v(TAG, "[onCompanyContactItemClicked] intent");

        // getActivity is null once the fragment is detached. Any exception from startActivity,
        // such as no activity being able to handle the intent, is logged as a warning instead of
        // crashing.
        if (getActivity() == null) {
            return;
        }

        try {
            getActivity().startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "[onCompanyContactItemClicked]", e);
        }
    }

    @Override
    public void onDataHandlerComplete(CompanyUserData data, HandlerResponseCode responseCode) {
        // Only the two company-fetch codes change state. Every other code is only logged.
        switch (responseCode) {
            case ADD_COMPANY:
                Log.v(TAG, "[onDataHandlerComplete] Add Company succeeded");
                break;
            case COMPANIES:
                Log.v(TAG, "[onDataHandlerComplete] Companies succeeded");
                break;
            case SAVE_COMPANIES:
                Log.v(TAG, "[onDataHandlerComplete] Save Companies succeeded");
                break;
            case UPDATE_COMPANIES:
                Log.v(TAG, "[onDataHandlerComplete] Update Companies succeeded");
                break;
            case UPDATE_COMPANY:
                Log.v(TAG, "[onDataHandlerComplete] Update Company succeeded");
                break;
            case DELETE_COMPANY:
                Log.v(TAG, "[onDataHandlerComplete] Delete Company succeeded");
                break;
            case ALLOW_COMPANY_CONNECTION:
                Log.v(TAG, "[onDataHandlerComplete] Allow Company Connection succeeded");
                break;
            case GET_COMPANY:
                Log.v(TAG, "[onDataHandlerComplete] Get Company succeeded");
                companyUserData = data;
                getCompany();
                break;
            case GET_COMPANY_SERVER:
                Log.v(TAG, "[onDataHandlerComplete] Get Company Server succeeded " + data.toString());
                companyUserData = data;
                getCompany();
                break;
            default:
                Log.v(TAG, "[default]");

        }
    }

    /**
     * Despite its name, this renders the companyUserData that is already stored rather than
     * fetching anything. Updates to name, description and picture are posted to the main looper,
     * and the contact list is built straight after posting, without waiting for that runnable to
     * run. It returns without doing anything when the fragment has no context.
     */
    private void getCompany() {

        if (getContext() == null) {
            return;
        }

        new Handler(getContext().getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty description leaves whatever text the layout already
                        // shows.
                        if (!TextUtils.isEmpty(companyUserData.getDesc())) {
                            tvDescription.setText(companyUserData.getDesc());
                        }

                        companyName.setText(companyUserData.getName());

                        // Picasso fits and centre-crops the avatar into the image view. On every
                        // path the spinner is hidden, and the placeholder is shown only when there
                        // is no avatar or the load failed.
                        if (companyUserData.getAvatar() != null) {
                            Picasso.get().load(companyUserData.getAvatarUri()).fit().centerCrop().into(imageViewPicture, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                    placeholder.setVisibility(View.GONE);

                                }

                                @Override
                                public void onError(Exception e) {
                                    Log.d(TAG, "an error occurred while loading image");

                                    placeholder.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            progressBar.setVisibility(View.GONE);
                            placeholder.setVisibility(View.VISIBLE);
                        }
                    }
                });

        setupCompanyData();
    }

    /**
     * Builds one TitleData row for each contact field that is present, in a fixed order: phone,
     * mail, location, then the social and web entries. Null fields are skipped, so a company with
     * no contact data ends up with an empty list.
     */
    private void setupCompanyData() {

        List<TitleData> titleDataList = new ArrayList<>();
        if (companyUserData.getTelephone() != null) {
            TitleData titleData = new TitleData("Mobil", companyUserData.getTelephone(), "https://static.appcdn.example/contact/yellow/ic_phone.png");
            titleData.setItemID("1");
            titleDataList.add(titleData);
        }

        // The company email takes precedence over person_mail, so at most one mail row is added.
        if (companyUserData.getEmail() != null) {
            TitleData titleData = new TitleData("Mail", companyUserData.getEmail(), "https://static.appcdn.example/contact/yellow/ic_mail.png");
            titleData.setItemID("2");
            titleDataList.add(titleData);
        } else if (companyUserData.getPerson_mail() != null) {
            TitleData titleData = new TitleData("Mail", companyUserData.getPerson_mail(), "https://static.appcdn.example/contact/yellow/ic_mail.png");
            titleData.setItemID("2");
            titleDataList.add(titleData);
        }

        // A location row needs both zip and city. With street S, zip Z and city C it reads "S, Z
        // C"; without a street it reads "Z C".
        if (companyUserData.getZip() != null && companyUserData.getCity() != null) {
            if (companyUserData.getStreet() != null) {
                TitleData titleData = new TitleData("Location",
                        companyUserData.getStreet() + ", " + companyUserData.getZip() + " " + companyUserData.getCity(), "https://static.appcdn.example/contact/yellow/ic_location.png");
                titleData.setItemID("12");
                titleDataList.add(titleData);

            } else {
                TitleData titleData = new TitleData("Location", companyUserData.getZip() + " " + companyUserData.getCity(), "https://static.appcdn.example/contact/yellow/ic_location.png");
                titleData.setItemID("12");
                titleDataList.add(titleData);
            }
        }

        if (companyUserData.getFacebook() != null) {
            TitleData titleData = new TitleData("Facebook", companyUserData.getFacebook(), "https://static.appcdn.example/contact/yellow/ic_facebook.png");
            titleData.setItemID("3");
            titleDataList.add(titleData);
        }
        if (companyUserData.getTwitter() != null) {
            TitleData titleData = new TitleData("Twitter", companyUserData.getTwitter(), "https://static.appcdn.example/contact/yellow/ic_twitter.png");
            titleData.setItemID("4");
            titleDataList.add(titleData);
        }
        if (companyUserData.getWhatsapp() != null) {
            TitleData titleData = new TitleData("WhatsApp", companyUserData.getWhatsapp(), "https://static.appcdn.example/contact/yellow/ic_phone.png");
            titleData.setItemID("1");
            titleDataList.add(titleData);
        }
        if (companyUserData.getGoogleplus() != null) {
            TitleData titleData = new TitleData("GooglePlus", companyUserData.getGoogleplus(), "https://static.appcdn.example/contact/yellow/ic_googleplus.png");
            titleData.setItemID("9");
            titleDataList.add(titleData);
        }
        if (companyUserData.getSwarm() != null) {
            TitleData titleData = new TitleData("Swarm", companyUserData.getSwarm(), "https://static.appcdn.example/contact/yellow/ic_swarm.png");
            titleData.setItemID("6");
            titleDataList.add(titleData);
        }
        if (companyUserData.getWebshop() != null) {
            TitleData titleData = new TitleData("Website", companyUserData.getWebshop(), "https://static.appcdn.example/contact/yellow/ic_website.png");
            titleData.setItemID("6");
            titleDataList.add(titleData);
        }


        // Replaces the adapter's rows. The loading layout is hidden whether or not any rows exist.
        contactsAdapter.set(titleDataList);

        progressLayout.setVisibility(View.GONE);
        // With no rows, the recycler is hidden and the empty text is shown in its place.
        if (contactsAdapter.getItemCount() <= 0) {
            recyclerViewContacts.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            recyclerViewContacts.setVisibility(View.VISIBLE);
            contactsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataListHandlerComplete(List<CompanyUserData> data, HandlerResponseCode responseCode) {
        // List and status results are only logged, because this sheet only requests a single
        // company.
        Log.v(TAG, "[onDataListHandlerComplete] responseCode: " + responseCode.name() + ", list size: " + data.size());
    }

    @Override
    public void onDataStatusHandlerComplete(boolean success, HandlerResponseCode responseCode) {
        Log.v(TAG, "[onDataStatusHandlerComplete] success: " + success + " responseCode: " + responseCode.name());
    }

    @Override
    public void onDataHandlerError(HandlerResponseCode responseCode) {
        Log.v(TAG, "[onDataHandlerError] responseCode: " + responseCode.name());

        // No locally stored company: fall back to loading it from the server
        if (responseCode.equals(HandlerResponseCode.GET_COMPANY)) {
            Log.v(TAG, "[onDataHandlerError] Company permissions not set! --> Load company from server");
            companyDataHandler.getCompanyFromServer(companyId);
        }

    }

    /**
     * Asks CompanyPermissionHelper whether the company is connected and posts the result to the
     * main looper. There, exactly one of permissionSet and permissionNotSet becomes visible, and
     * the quit-sharing button is shown and enabled only when the company is connected. It does
     * nothing when the fragment has no context.
     */
    private void setSharedInfo(String companyId) {

        Context context = getContext();
        if (context == null) {
            return;
        }

        CompanyPermissionHelper.isConnected(context, companyId, new CompanyPermissionHelper.CompanyPermissionHelperCallback() {
                    @Override
                    public void onConnectedResult(final boolean isConnected) {
                        new Handler(Looper.getMainLooper())
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isConnected) {
                                            quitSharingButton.setVisibility(View.VISIBLE);
                                            quitSharingButton.setEnabled(true);

                                            permissionNotSet.setVisibility(View.GONE);
                                            permissionSet.setVisibility(View.VISIBLE);
                                        } else {
                                            quitSharingButton.setEnabled(false);
                                            quitSharingButton.setVisibility(View.GONE);

                                            permissionSet.setVisibility(View.GONE);
                                            permissionNotSet.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                    }
                }
        );
    }

    @Override
    public void onSharingEnded() {
        // Applies the same not-connected state as setSharedInfo, but directly and only while the
        // fragment is still attached to a context.
        if (getContext() != null) {
            quitSharingButton.setEnabled(false);
            quitSharingButton.setVisibility(View.GONE);

            permissionSet.setVisibility(View.GONE);
            permissionNotSet.setVisibility(View.VISIBLE);
        }
    }
}
