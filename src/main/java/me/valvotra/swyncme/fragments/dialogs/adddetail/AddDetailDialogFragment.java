/*
 * Dialog where the user picks a kind of contact detail from a list and enters its value. The value
 * is saved either to the user's own account or to a manual group member. Picking a title swaps the
 * list for the input fields. The add button validates the input and passes it to the presenter,
 * which calls back into this view's contract methods until onAdditionComplete notifies the
 * OnAddSuccessListener and dismisses. The presenter is attached in onResume and detached in
 * onPause, and address autocompletion is requested through the static AddDetailDialogCallback.
 */
package me.valvotra.swyncme.fragments.dialogs.adddetail;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvitra.support.architecture.UseCaseHandler;
import com.squareup.picasso.Picasso;

import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.adapters.TitleDataAdapter;
import me.valvotra.swyncme.fragments.dialogs.UserProfileDetailDialogFragment;
import me.valvotra.swyncme.helpers.GooglePlacesAutocompleteUtil;
import me.valvotra.swyncme.interfaces.GooglePlaceAutocompleteSelectionReceiver;
import me.valvotra.swyncme.network.models.Category;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.ManualMemberData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.UserProfileData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.utils.ConnectivityUtil;
import me.valvotra.swyncme.utils.CropCirleTransformation;

public final class AddDetailDialogFragment extends UserProfileDetailDialogFragment
        implements TitleDataAdapter.OnTitleDataClickedListener,
        GooglePlaceAutocompleteSelectionReceiver, AddContactDetailContract.View {

    private static final String TAG = "AddDetailDialogFragment";

    /**
     * Static, so every instance shares it; each newInstance call replaces it with that call's
     * callback.
     */
    private static AddDetailDialogCallback addDetailDialogCallback;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.inputContainer)
    LinearLayout inputContainer;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.icon)
    AppCompatImageView image;

    /**
     * Contact category passed to the presenter and used to choose the toolbar title.
     */
    private int category;
    private OnAddSuccessListener onAddSuccessListener;
    /**
     * Value sent for a manual member and later passed to onValueChanged; it stays null on the
     * own-account path.
     */
    private String newValue;
    /**
     * Each fragment builds its own presenter instead of using the shared one from get.
     */
    private AddContactDetailPresenter presenter = new AddContactDetailPresenter(UseCaseHandler.getInstance());
    private final TitleDataAdapter adapter = new TitleDataAdapter(this);

    /**
     * manualMemberData stays unset here, so prepareAddDetail takes the normal add path even when
     * manualContact is true. A null titleDatas leaves titleData empty.
     */
    public static AddDetailDialogFragment newInstance(List<TitleData> titleDatas, int category,
                                                      OnAddSuccessListener onAddSuccessListener, boolean manualContact,
                                                      AddDetailDialogCallback callback) {
        addDetailDialogCallback = callback;
        AddDetailDialogFragment fragment = new AddDetailDialogFragment();
        fragment.setArguments(new Bundle());
        if (titleDatas != null) {
            fragment.titleData.addAll(titleDatas);
        }
        fragment.category = category;
        fragment.onAddSuccessListener = onAddSuccessListener;
        fragment.manualContact = manualContact;
        return fragment;
    }

    /**
     * Edits the given member of group groupId; manualContact is forced true, and the non-null
     * manualMemberData selects the manual-member path in prepareAddDetail.
     */
    public static AddDetailDialogFragment newInstance(List<TitleData> titleDatas, int category,
                                                      OnAddSuccessListener onAddSuccessListener,
                                                      ManualMemberData manualMemberData, String groupId,
                                                      AddDetailDialogCallback callback) {
        addDetailDialogCallback = callback;
        AddDetailDialogFragment fragment = new AddDetailDialogFragment();
        fragment.setArguments(new Bundle());
        if (titleDatas != null) {
            fragment.titleData.addAll(titleDatas);
        }
        fragment.category = category;
        fragment.onAddSuccessListener = onAddSuccessListener;
        fragment.manualMemberData = manualMemberData;
        fragment.groupId = groupId;
        fragment.manualContact = true;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_detail, container, false);
        ButterKnife.bind(this, view);
        onPostCreateView(view.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Filtering runs before the size check, so the skip below counts only the titles left
        // after filterTitleDataForManualUser.
        filterTitleDataForManualUser();
        if (titleData.size() == 1) {
            // we can skip the selection because there was only one option available
            onTitleDataClicked(titleData.get(0));
        }
        // The adapter still gets the full list when a title was preselected, so returning to the
        // list offers it again.
        adapter.set(titleData);
        // Manual contacts get a fixed toolbar title; otherwise the category picks the suffix.
        if (manualContact) {
            toolbarTitle.setText(R.string.addContactInfo);
        } else {
            // category 2 is business
            toolbarTitle.setText(getString(category == Category.BUSINESS ? R.string.dialog_add_data_business_suffix : R.string.dialog_add_data_personal_suffix));
        }
        return view;
    }

    @Override
    public void onResume() {
        // The view is attached before super.onResume and dropped before super.onPause, so
        // presenter methods that check for a view skip their work while the dialog is paused.
        presenter.takeView(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        presenter.dropView();
        super.onPause();
    }

    @OnClick(R.id.buttonAdd)
    protected void onAddDetailClicked() {
        Log.v(TAG, "[onAddDetailClicked]");
        // Without network access a dialog is shown and nothing is sent.
        if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity())) {
            return;
        }
        // The toast only hints at empty input; the validation below decides whether to continue.
        if (TextUtils.isEmpty(userTextInput.getText().toString()) && TextUtils.isEmpty(addressInputCity.getText().toString())) {
            Toast.makeText(getContext(), getString(R.string.insert_data), Toast.LENGTH_SHORT).show();
        }
        // showErrorMsg reads selectedTitleData, so a title must already have been chosen.
        if (!isInputDataValid()) {
            // format not correct -> return
            showErrorMsg(selectedTitleData.getTitle());
            return;
        }
        // All field texts are passed; prepareAddDetail uses either the text field or the address
        // fields, depending on the title's input type.
        presenter.prepareAddDetail(manualMemberData, selectedTitleData, category,
                userTextInput.getText().toString(),
                addressInputStreet.getText().toString(), addressInputStreetNumber.getText().toString(),
                addressInputPostalCode.getText().toString(), addressInputCity.getText().toString());
    }

    @Override
    public void showProgress(boolean active) {
        if (active) {
            showProgressDialog();
        } else {
            hideProgressDialog();
        }
    }

    @Override
    public void onContactInfoDataPrepared(UserProfileData response) {
        // Uses the current user's auth data; the result returns through userAuthDataLoaded or
        // onGroupDataLoaded.
        presenter.addContactInfoToAccount(
                response,
                Valvotra.get().userAuthentication().userData());
    }

    @Override
    public void onManualMemberDataPrepared(String itemId, String newValue) {
        // Kept so onAdditionComplete can report it through onValueChanged.
        this.newValue = newValue;
        presenter.updateManualMember(
                manualMemberData,
                itemId,
                Valvotra.get().userAuthentication().userData(),
                groupId,
                newValue);
    }

    /**
     * A non-address title flags the single text field. For an address each empty part is flagged
     * and requests focus, so the last empty part in the order street, number, postal code, city
     * ends up focused. Example: empty number and city leave focus on the city.
     */
    private void showErrorMsg(String title) {
        // input type "4" is an address
        if (!selectedTitleData.getInputType().equalsIgnoreCase("4")) {
            String errorMsg = getString(R.string.field_error, title);
            userTextInput.setError(errorMsg);
            userTextInput.requestFocus();
        } else {
            if (TextUtils.isEmpty(addressInputStreet.getText())) {
                String errorMsg = getString(R.string.field_error, title);
                addressInputStreet.setError(errorMsg);
                addressInputStreet.requestFocus();
            }
            if (TextUtils.isEmpty(addressInputStreetNumber.getText())) {
                String errorMsg = getString(R.string.field_error, title);
                addressInputStreetNumber.setError(errorMsg);
                addressInputStreetNumber.requestFocus();
            }
            if (TextUtils.isEmpty(addressInputPostalCode.getText())) {
                String errorMsg = getString(R.string.field_error, title);
                addressInputPostalCode.setError(errorMsg);
                addressInputPostalCode.requestFocus();
            }
            if (TextUtils.isEmpty(addressInputCity.getText())) {
                String errorMsg = getString(R.string.field_error, title);
                addressInputCity.setError(errorMsg);
                addressInputCity.requestFocus();
            }
        }
    }

    @Override
    public void onAdditionComplete() {
        Log.v(TAG, "[onAdditionComplete]");
        try {
            // An exception thrown while notifying the listener is logged, so dismiss still runs.
            onAddSuccessListener.onAddSuccess(manualMemberData);
            onAddSuccessListener.onValueChanged(newValue);
        } catch (Exception e) {
            Log.w(TAG, "[onAdditionComplete]", e);
        }
        dismiss();
    }

    @Override
    public void userAuthDataLoaded(UserAuthData userAuthData) {
        // Completes the own-account path by writing the profile contact.
        presenter.finishAddingContactInfoToAccount(userAuthData, getContext());
    }

    @Override
    public void onGroupDataLoaded(GroupData group) {
        // Passes the current manualMemberData so the presenter can find it by item id in the
        // refreshed group.
        presenter.finishUpdatingManualMember(getContext(), manualMemberData, group);

    }

    @Override
    public void onDataLoadError() {
        // The toast and progress handling need an attached activity; dismiss runs either way.
        if (getActivity() != null) {
            hideProgressDialog();
            Toast.makeText(getActivity(), getString(R.string.could_not_add_data), Toast.LENGTH_SHORT).show();
        }
        dismiss();
    }

    @Override
    public void onAddContactInfoFinished() {
        // onAdditionComplete already dismisses; the lines after it reset the layout to the list.
        onAdditionComplete();
        inputContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        userTextInput.setEnabled(false);
    }

    @Override
    public void setManualMemberData(ManualMemberData manualMemberData) {
        this.manualMemberData = manualMemberData;
    }

    @Override
    public void autocompletePlaceSelected(GooglePlacesAutocompleteUtil.AbstractPlace place) {
        Log.v(TAG, "[autocompletePlaceSelected] " + place);
        // A null place is ignored, leaving the address fields unchanged.
        if (place == null) {
            return;
        }

        updateAddressString(place);
    }

    @Override
    protected void triggerGooglePlacesAutocompletion() {
        // Passes this dialog as the receiver of the chosen place.
        addDetailDialogCallback.showGooglePlaceAddressAutocompletion(this, 7777);
    }

    @Override
    public void onTitleDataClicked(TitleData titleDataElement) {
        if (titleDataElement == null) {
            Log.w(TAG, "[onTitleDataClicked] data is null");
            return;
        }
        Log.v(TAG, "[onTitleDataClicked] data " + titleDataElement);
        // Input fields are set up for the chosen title before its title and icon are shown. The
        // circular gray icon loads only when an image exists, so otherwise the previous icon
        // remains.
        setupUserInput(titleDataElement);
        title.setText(titleDataElement.getTitle());
        if (titleDataElement.imageGray() != null) {
            Picasso
                    .get()
                    .load(titleDataElement.imageGray())
                    .transform(new CropCirleTransformation())
                    .into(image);
        }
        // show the input fields
        inputContainer.setVisibility(View.VISIBLE);
        // hide the list
        recyclerView.setVisibility(View.GONE);
    }

    @OnClick(R.id.detail_input_type_container)
    void onClickTitleItemTypeContainer() {
        showTitleDataSelection();
    }

    private void showTitleDataSelection() {
        // hide the input fields
        hideKeyboard();
        inputContainer.setVisibility(View.GONE);
        // show the list
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity()) {
            @Override
            public void onBackPressed() {
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    super.onBackPressed();
                } else {
                    // From the input fields, back returns to the list, except for a manual contact
                    // with fewer than two titles, where back closes the dialog. When the list is
                    // visible, back closes the dialog as usual.
                    if (!manualContact || titleData.size() >= 2) {
                        showTitleDataSelection();
                    } else {
                        super.onBackPressed();
                    }
                }
            }
        };
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to hide the keyboard from, so the method
        // returns.
        if (getDialog().getCurrentFocus() == null || getDialog().getCurrentFocus().getWindowToken() == null) {
            Log.v(TAG, "hide keyboard failed");
            return;
        }
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(
                    getDialog().getCurrentFocus().getWindowToken(),
                    0);
    }

    /**
     * onAddSuccess receives manualMemberData, which is null for dialogs from the first
     * newInstance; onValueChanged receives newValue.
     */
    public interface OnAddSuccessListener {
        void onAddSuccess(ApiModel data);
        void onValueChanged(String newValue);
    }

    /**
     * Implemented by the host to show address autocompletion; type is the code passed from
     * triggerGooglePlacesAutocompletion.
     */
    public interface AddDetailDialogCallback {
        void showGooglePlaceAddressAutocompletion(
                GooglePlaceAutocompleteSelectionReceiver receiver, int type);
    }
}
