/*
 * Shows a company's shared fields and lets the user confirm or cancel, each of which calls
 * GroupDataHandler.addCompany for the group and company with a different flag. newInstance stores
 * both objects as arguments, onCreate reads them back, and onCreateView binds the views and fills
 * the collapsing toolbar, the coloured info text, the avatar and the field list. Handler results
 * come back through the DataHandlerCallback methods, and a successful one finishes the host
 * activity. While resumed, app bar offsets fade and recolour the toolbar.
 */
package me.valvotra.swyncme.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.adapters.TitleDataAdapter;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.GroupDataHandler;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;
import me.valvotra.swyncme.utils.ConnectivityUtil;
import me.valvotra.swyncme.utils.ToolbarUtil;

public class CompanyGroupPermissionFragment extends Fragment implements
        TitleDataAdapter.OnTitleDataClickedListener,
        DataHandlerCallback<GroupData>,
        AppBarLayout.OnOffsetChangedListener {

    public static final String TAG = "CompGroupPermissionFrag";
    /**
     * Bundle keys under which newInstance stores the arguments that onCreate reads back.
     */
    private static final String ARG_COMPANY = "company";
    private static final String ARG_GROUP = "group";

    /**
     * Set by ButterKnife.bind in onCreateView; the binding's unbind sets them back to null, so
     * they are null whenever no view is bound.
     */
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.info_text) TextView infoText;
    @BindView(R.id.company_data_avatar) ImageView companyAvatar;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.appbar) AppBarLayout appBarLayout;
    @BindView(R.id.collapsing_toolbar) CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.company_title) TextView companyTitle;
    @BindView(R.id.placeholder) ImageView placeholder;
    @BindView(R.id.toolbar_title) TextView toolbarTitle;
    @BindView(R.id.toolbar_headtitle) TextView toolbarHeadTitle;
    @BindView(R.id.toolbar_subtitle) TextView toolbarSubTitle;

    /**
     * company and group come from newInstance's arguments, so a recreated fragment has them too.
     * customizeToolBar, loadCompanyImage, loadTitleData and the click handlers dereference company
     * without a check, so it must be non-null before onCreateView. group is checked wherever it is
     * used.
     */
    private CompanyUserData company;
    private GroupData group;

    /**
     * Created once and kept across view recreation, so a rebuilt view reuses the same adapter
     * instance, with this fragment as its click listener.
     */
    private TitleDataAdapter adapter;

    /**
     * Keeps the objects in the arguments Bundle rather than only in fields, so onCreate can
     * restore them on every creation, including after the system recreates the fragment.
     */
    public static CompanyGroupPermissionFragment newInstance(CompanyUserData company, GroupData group) {
        CompanyGroupPermissionFragment fragment = new CompanyGroupPermissionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COMPANY, company);
        args.putSerializable(ARG_GROUP, group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built through newInstance; a plain
        // constructor call would make these lines throw.
        company = (CompanyUserData) getArguments().getSerializable(ARG_COMPANY);
        group = (GroupData) getArguments().getSerializable(ARG_GROUP);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null check covers a resume before any view has been bound; registration is paired
        // with removal in onPause, so offsets are only handled while resumed.
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_group_permission, container, false);
        ButterKnife.bind(this, view);
        Log.d(TAG, "[onCreateView]");

        // Only the first onCreateView creates the adapter, and it must exist before loadTitleData
        // below, which calls adapter.set.
        if (adapter == null) {
            adapter = new TitleDataAdapter(this);
        }

        // The toolbar, texts, image and list data are filled before the RecyclerView gets its
        // layout manager and adapter; all four steps need the bound views and a non-null company.
        customizeToolBar();
        loadInfoText();
        loadCompanyImage();
        loadTitleData();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        return view;
    }

    private void customizeToolBar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        collapsingToolbarLayout.setTitle(company.getTitle());
        // White when collapsed and transparent when expanded, so the collapsing toolbar's title is
        // only visible once the app bar has collapsed.
        collapsingToolbarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        companyTitle.setText(company.getName());
        toolbarTitle.setText(company.getName());

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/NolanNextMedium.otf");
        collapsingToolbarLayout.setCollapsedTitleTypeface(typeface);
        collapsingToolbarLayout.setExpandedTitleTypeface(typeface);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadInfoText() {
        if (company != null && group != null) {
            // The format resource receives the company title first and the group title second.
            String infoString = this.getString(R.string.company_group_info_text, company.getTitle(), group.getTitle());
            Spannable spanText = new SpannableString(infoString);

            // The colour span starts at the first occurrence of the group title in the formatted
            // text; for example a title "Sales" found at index 12 is coloured over indices 12 to
            // 16, since the end index 17 is exclusive.
            int textStart = infoString.indexOf(group.getTitle());

            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.synca_ci)), textStart, textStart + group.getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoText.setText(spanText);
        } else {
            // Without both objects the text is cleared rather than keeping an earlier value.
            infoText.setText("");
        }
    }

    private void loadCompanyImage() {
        if (company.getAvatar() != null) {
            // fit() waits until the ImageView has a size and scales the image to it with centre
            // cropping; the callback hides the placeholder on success and shows it on failure.
            Picasso.get().load(company.getAvatar()).fit().centerCrop().into(companyAvatar, new Callback() {
                @Override
                public void onSuccess() {
                    placeholder.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    Log.d(TAG, "an error occurred while loading image");
                    placeholder.setVisibility(View.VISIBLE);
                }
            });
        } else {
            placeholder.setVisibility(View.VISIBLE);
        }
    }

    private void loadTitleData() {
        // Contact fields are listed before custom fields; a missing list is skipped.
        List<TitleData> titleData = new ArrayList<>();
        if (this.company.getContactFields() != null) titleData.addAll(this.company.getContactFields());
        if (this.company.getCustomFields() != null) titleData.addAll(this.company.getCustomFields());
        adapter.set(titleData);
    }

    @OnClick(R.id.btn_confirm)
    protected void onConfirmClicked() {

        // When the connectivity check fails the click ends here and no handler is created.
        if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity())) {
            return;
        }

        // A new handler for each click, with this fragment as callback, so the result arrives in
        // onDataHandlerComplete or onDataHandlerError.
        GroupDataHandler handler = new GroupDataHandler(getContext(), this);
        if (group != null) {
            // Confirm and cancel differ only in this boolean, true here and false in
            // onCancelClicked; with a null group nothing is sent.
            handler.addCompany(group, company.getItemID(), true);
        }
    }

    @OnClick(R.id.btn_cancel)
    protected void onCancelClicked() {

        if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity())) {
            return;
        }

        GroupDataHandler handler = new GroupDataHandler(getContext(), this);
        if (group != null) {
            handler.addCompany(group, company.getItemID(), false);
        }
    }

    /***************
     * INTERFACES
     **************/

    @Override
    public void onTitleDataClicked(TitleData data) {
        // Company data is not editable here
    }

    /**
     * Status and list results are ignored; only single-item results and errors are handled.
     */
    @Override
    public void onDataStatusHandlerComplete(boolean success, HandlerResponseCode responseCode) {
    }

    @Override
    public void onDataListHandlerComplete(List<GroupData> list, HandlerResponseCode responseCode) {
    }

    @Override
    public void onDataHandlerComplete(GroupData data, HandlerResponseCode responseCode) {
        // The handler can answer after the fragment has left its activity; then getActivity() is
        // null and the result is dropped.
        if (getActivity() == null) {
            return;
        }
        switch (responseCode) {
            case ADD_COMPANY_TO_GROUP: {
                Log.v(TAG, "[onDataHandlerComplete] add Company to group succeeded");

                // If the activity holds a fragment tagged "UpdateFragment", its notification list
                // is reloaded before the activity is closed.
                if (((UpdateFragment) getActivity().getSupportFragmentManager().findFragmentByTag("UpdateFragment")) != null) {
                    ((UpdateFragment) getActivity().getSupportFragmentManager().findFragmentByTag("UpdateFragment")).forceNotificationListReload();
                }
                getActivity().finish();

                break;
            }
            case DELETE_COMPANY_FROM_GROUP: {
                Log.v(TAG, "[onDataHandlerComplete] delet Company from group succeeded");
                // Closes the activity without the reload done for an added company.
                getActivity().finish();
                break;
            }
            default: {
                // not handled
                break;
            }
        }
    }

    @Override
    public void onDataHandlerError(HandlerResponseCode responseCode) {
        // Errors are only logged, so the screen stays open and the user can tap again.
        Log.v(TAG, "[onDataHandlerError]" + responseCode);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // Without an attached context the colours cannot be resolved, so the update is skipped.
        Context context = getContext();
        if (context == null) {
            return;
        }

        ToolbarUtil.setToolbarAndContainerAlphaAndColor(appBarLayout, toolbar, null, verticalOffset, ContextCompat.getColor(context, R.color.background_toolbar), ContextCompat.getColor(context, R.color.black_overlay_light), 0.25f);
        float toolbarAlpha = ToolbarUtil.getToolbarAlpha(appBarLayout, toolbar, verticalOffset);

        // The title container fades opposite to the toolbar: a toolbar alpha of 0.3 gives the
        // container 0.7.
        final float reverseToolbarAlpha = 1f - toolbarAlpha;
        View toolbarTitleContainer = toolbar.findViewById(R.id.toolbar_title_container);
        toolbarTitleContainer.setAlpha(reverseToolbarAlpha);

        // One colour, chosen by ToolbarUtil from the offset between synca_ci and white, tints the
        // up arrow and all three toolbar texts so they change together.
        int newToolbarColor = ToolbarUtil.getToolbarColor(appBarLayout, toolbar, verticalOffset, ContextCompat.getColor(context, R.color.synca_ci), ContextCompat.getColor(context, R.color.white));

        // A new arrow drawable is tinted with SRC_ATOP and set on each offset change.
        Drawable upArrow = ContextCompat.getDrawable(getContext(), R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(newToolbarColor, PorterDuff.Mode.SRC_ATOP);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(upArrow);
        }

        toolbarHeadTitle.setTextColor(newToolbarColor);
        toolbarSubTitle.setTextColor(newToolbarColor);
        toolbarTitle.setTextColor(newToolbarColor);
    }
}
