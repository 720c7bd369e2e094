/*
 * Abstract base for dialogs that edit one profile detail. The kind of input follows the selected
 * TitleData's input type: "1" phone, "2" email, "3" free text, "4" a four-field address.
 * Subclasses call onPostCreateView to build the progress dialog and setupUserInput to record
 * selectedTitleData and show the matching widgets, filled from getExistingValue or
 * getExistingAddressData. isInputDataValid then checks what was typed. The hooks
 * triggerGooglePlacesAutocompletion, getExistingAddressData and getExistingValue do nothing or
 * return empty results unless a subclass overrides them. updateAddressString and
 * getAddressDisplayString move data between place results, the four address fields and a one-line
 * display string.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.helpers.GooglePlacesAutocompleteUtil;
import me.valvotra.swyncme.network.models.AddressData;
import me.valvotra.swyncme.network.models.ManualMemberData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.utils.HintsUtil;
import me.valvotra.swyncme.utils.InputValidationUtil;

public abstract class UserProfileDetailDialogFragment extends ValvotraDialogFragment {

    private static final String TAG = "UserProfileDetailDialog";
    @BindView(R.id.detail_input_address_container)
    protected View addressInputContainer;
    @BindView(R.id.address_google_search)
    protected ImageView googleSearchButton;
    @BindView(R.id.address_input_street)
    protected EditText addressInputStreet;
    @BindView(R.id.address_input_streetnumber)
    protected EditText addressInputStreetNumber;
    @BindView(R.id.address_input_postal)
    protected EditText addressInputPostalCode;
    @BindView(R.id.address_input_city)
    protected EditText addressInputCity;
    @BindView(R.id.titleValue)
    protected EditText userTextInput;
    /**
     * Created in onPostCreateView; showProgressDialog and hideProgressDialog assume that call has
     * already run.
     */
    private ProgressDialog progressDialog;
    /**
     * Final list shared with subclasses; filterTitleDataForManualUser replaces its contents, never
     * the reference.
     */
    protected final List<TitleData> titleData = new ArrayList<>();
    protected String groupId;
    /**
     * Set by setupUserInput and read by isInputDataValid, which needs it to be non-null.
     */
    protected TitleData selectedTitleData;
    /**
     * manualContact and manualMemberData must both be set for filterTitleDataForManualUser to
     * filter anything.
     */
    protected boolean manualContact = false;
    protected ManualMemberData manualMemberData;

    protected void onPostCreateView(final Context context) {

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.data_will_be_updated));
        progressDialog.setCancelable(false);
    }

    protected void showProgressDialog() {
        progressDialog.show();
    }

    protected void hideProgressDialog() {
        progressDialog.hide();
        progressDialog.dismiss();
    }

    protected void showKeyBoardForTextInput() {
        // Posting runs the request on the view's queue after the current work, so the field is
        // laid out when the keyboard is asked for; a missing input service is skipped.
        userTextInput.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(userTextInput, 0);
                }
            }
        });
    }

    /**
     * Picks the getter and validator that match the selected input type; an unknown type is logged
     * and treated as invalid. Must run after setupUserInput has set selectedTitleData.
     */
    protected final boolean isInputDataValid() {

        Log.v(TAG, "[isInputDataValid] inputType " + selectedTitleData.getInputType() +
                ", type " + selectedTitleData.getType() + ", itemId " + selectedTitleData.getItemID());

        switch (selectedTitleData.getInputType()) {
            case "1":
                return validatePhoneNumber(getPhoneNumberInput());

            case "2":
                return validateEmailAddress(getEmailInput());

            case "3":
                return validateFreeText(getFreeTextInput());

            case "4":
                return validateAddressInput(getAddressFields());

            default:
                Log.w(TAG, "[isInputDataValid] not implemented for " + selectedTitleData.getInputType());
                return false;
        }
    }

    protected boolean validatePhoneNumber(final String phoneNumber) {
        return InputValidationUtil.isNotEmpty(phoneNumber) && InputValidationUtil.isValidPhoneNumber(phoneNumber);
    }

    private boolean validateEmailAddress(final String emailInput) {
        return InputValidationUtil.isNotEmpty(emailInput) && InputValidationUtil.isValidEmail(emailInput);
    }

    private boolean validateFreeText(final String freeTextInput) {
        // Free text needs at least three characters, so "ab" fails and "abc" passes.
        return InputValidationUtil.isNotEmpty(freeTextInput) && freeTextInput.length() >= 3;
    }

    /**
     * Every address field must be non-empty; one blank field, such as a missing street number,
     * rejects the whole address.
     */
    private boolean validateAddressInput(final List<String> addressFields) {
        for(String field : addressFields) {
            if(TextUtils.isEmpty(field)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Phone, email and free text all read userTextInput; a subclass can override any one of these
     * getters on its own.
     */
    protected String getPhoneNumberInput() {
        return userTextInput.getText().toString();
    }

    protected String getEmailInput() {
        return userTextInput.getText().toString();
    }

    protected String getFreeTextInput() {
        return userTextInput.getText().toString();
    }

    /**
     * Order is street, street number, postal code, city.
     */
    protected List<String> getAddressFields() {
        final List<String> addressFields = new ArrayList<>();
        addressFields.add(addressInputStreet.getText().toString());
        addressFields.add(addressInputStreetNumber.getText().toString());
        addressFields.add(addressInputPostalCode.getText().toString());
        addressFields.add(addressInputCity.getText().toString());
        return addressFields;
    }

    /**
     * For a manual contact, keeps only the item types the contact still lacks. Item "2" entries
     * stay when the contact has no mail, item "1" entries stay when it has no telephone, and all
     * other items are dropped. Example: a contact with mail but no telephone keeps only item "1"
     * entries. Does nothing unless manualContact is true and manualMemberData is set.
     */
    protected void filterTitleDataForManualUser() {
        if (manualContact && manualMemberData != null) {
            Log.v(TAG, "[onCreateView] Manual contact, filter title data");

            final List<TitleData> filteredTitleData = new ArrayList<>();
            for (TitleData titleData : this.titleData) {
                if (titleData.getItemID().equals("2") && TextUtils.isEmpty(manualMemberData.getMail())) {
                    filteredTitleData.add(titleData);
                } else if (titleData.getItemID().equals("1") && TextUtils.isEmpty(manualMemberData.getTelephone())) {
                    filteredTitleData.add(titleData);
                }
            }
            // The list is cleared and refilled because the field is final and cannot be
            // reassigned.
            this.titleData.clear();
            this.titleData.addAll(filteredTitleData);
        }
    }

    @OnClick(R.id.address_google_search)
    void onClickedGoogleAddressSearch() {
        triggerGooglePlacesAutocompletion();
    }

    /**
     * Empty by default; setupUserInput also calls it each time the address form is shown.
     */
    protected void triggerGooglePlacesAutocompletion() {

    }

    /**
     * The default null makes setupUserInput clear all four address fields.
     */
    protected AddressData getExistingAddressData() {
        return null;
    }

    /**
     * The default empty string leaves the text input blank for phone, email and free text.
     */
    protected String getExistingValue() {
        return "";
    }

    /**
     * Only non-empty parts overwrite fields, so a place without a postal code leaves the typed
     * postal code as it was.
     */
    protected void updateAddressString(final GooglePlacesAutocompleteUtil.AbstractPlace place) {
        if (!TextUtils.isEmpty(place.street())) {
            this.addressInputStreet.setText(place.street());
        }
        if (!TextUtils.isEmpty(place.streetNumber())) {
            this.addressInputStreetNumber.setText(place.streetNumber());
        }
        if (!TextUtils.isEmpty(place.postalCode())) {
            this.addressInputPostalCode.setText(place.postalCode());
        }
        if (!TextUtils.isEmpty(place.city())) {
            this.addressInputCity.setText(place.city());
        }
    }

    /**
     * Joins the non-empty parts as "street number, postal city". A space goes between street and
     * number and a comma before the postal code. Before the city comes a space if a postal code
     * was added, otherwise a comma. Example: street Main, number 5, no postal code, city
     * Springfield gives "Main 5, Springfield"; with postal code 1010 it gives "Main 5, 1010
     * Springfield".
     */
    protected String getAddressDisplayString() {
        String addressString = "";
        if (!TextUtils.isEmpty(addressInputStreet.getText())) {
            addressString += addressInputStreet.getText();
        }
        if (!TextUtils.isEmpty(addressInputStreetNumber.getText())) {
            if (addressString.length() != 0) {
                addressString += " ";
            }
            addressString += addressInputStreetNumber.getText();
        }
        boolean addedPostalCode = false;
        if (!TextUtils.isEmpty(addressInputPostalCode.getText())) {
            if (addressString.length() != 0) {
                addressString += ", ";
            }
            addressString += addressInputPostalCode.getText();
            addedPostalCode = true;
        }

        if (!TextUtils.isEmpty(addressInputCity.getText())) {
            if (addressString.length() != 0 && addedPostalCode) {
                addressString += " ";
            } else if (addressString.length() != 0) {
                addressString += ", ";
            }
            addressString += addressInputCity.getText();
        }
        return addressString;
    }

    /**
     * A null title or null input type leaves the views and selectedTitleData unchanged.
     */
    protected void setupUserInput(final TitleData titleData) {

        if (titleData != null && titleData.getInputType() != null) {

            selectedTitleData = titleData;

            switch (selectedTitleData.getInputType()) {
                case "1":
                    userTextInput.setVisibility(View.VISIBLE);
                    addressInputContainer.setVisibility(View.GONE);

                    userTextInput.setInputType(InputType.TYPE_CLASS_PHONE);
                    userTextInput.setText(getExistingValue());
                    userTextInput.setHint(HintsUtil.getHintForTitleData(getContext(), selectedTitleData));
                    showKeyBoardForTextInput();
                    break;

                case "2":
                    userTextInput.setVisibility(View.VISIBLE);
                    addressInputContainer.setVisibility(View.GONE);

                    userTextInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    userTextInput.setText(getExistingValue());
                    userTextInput.setHint(HintsUtil.getHintForTitleData(getContext(), selectedTitleData));
                    showKeyBoardForTextInput();
                    break;

                case "3":
                    userTextInput.setVisibility(View.VISIBLE);
                    addressInputContainer.setVisibility(View.GONE);

                    userTextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    userTextInput.setText(getExistingValue());
                    userTextInput.setHint(HintsUtil.getHintForTitleData(getContext(), selectedTitleData));
                    showKeyBoardForTextInput();
                    break;

                case "4" :

                    userTextInput.setVisibility(View.GONE);
                    addressInputContainer.setVisibility(View.VISIBLE);

                    // getExistingAddressData is called twice here; null parts of the address
                    // become empty strings.
                    if (getExistingAddressData() != null) {
                        AddressData existingAddressData = getExistingAddressData();
                        addressInputStreet.setText(existingAddressData.street == null ? "" : existingAddressData.street);
                        addressInputStreetNumber.setText(existingAddressData.streetNumber == null ? "" : existingAddressData.streetNumber);
                        addressInputPostalCode.setText(existingAddressData.postalCode == null ? "" : existingAddressData.postalCode);
                        addressInputCity.setText(existingAddressData.city == null ? "" : existingAddressData.city);
                    } else {
                        addressInputStreet.setText("");
                        addressInputStreetNumber.setText("");
                        addressInputPostalCode.setText("");
                        addressInputCity.setText("");
                    }

                    // Runs the autocompletion hook whenever the address form is shown, after the
                    // fields are filled.
                    triggerGooglePlacesAutocompletion();
                    break;

                // Unknown types fall back to an enabled, empty text field, with no input type
                // change and no keyboard request.
                default:
                    Log.w(TAG, "[onTitleDataClicked] input type not handled for " + selectedTitleData.getInputType());

                    userTextInput.setVisibility(View.VISIBLE);
                    addressInputContainer.setVisibility(View.GONE);

                    userTextInput.setEnabled(true);
                    userTextInput.setText("");
                    userTextInput.setHint(HintsUtil.getHintForTitleData(getContext(), selectedTitleData));
                    break;
            }
        }
    }
}
