package me.valvotra.swyncme.fragments.dialogs.modifydetail;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import me.valvotra.swyncme.fragments.dialogs.UserProfileDetailDialogFragment;
import me.valvotra.swyncme.helpers.GooglePlacesAutocompleteUtil;
import me.valvotra.swyncme.interfaces.GooglePlaceAutocompleteSelectionReceiver;
import me.valvotra.swyncme.network.models.AddressData;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.ManualMemberData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.utils.ConnectivityUtil;
import me.valvotra.swyncme.utils.ContactTypesUtil;
import me.valvotra.swyncme.utils.CropCirleTransformation;

/**
 * A subclass of {@link UserProfileDetailDialogFragment}. Allows editing of a single user information detail item (phone number, eMail address, etc.).
 *
 */
public final class ModifyDetailDialogFragment
		extends 			UserProfileDetailDialogFragment
		implements 			GooglePlaceAutocompleteSelectionReceiver, ModifyDetailContract.View {
	private static final String TAG = "ModifyDetailDialogFr";

	/**
	 * Implemented by the host to open the address autocomplete; only the first newInstance variant
	 * sets it.
	 */
	public interface ModifyDetailDialogCallback {
		void showGooglePlaceAddressAutocompletionToEdit (GooglePlaceAutocompleteSelectionReceiver callback, final int type, final String existingAddressValue);
	}

	@BindView(R.id.value)
	AppCompatTextView value;

	@BindView(R.id.icon)
	ImageView image;

	@BindView(R.id.title)
	TextView title;

	@BindView(R.id.deleteContainer)
	LinearLayout deleteContainer;

	@BindView(R.id.editContainer)
	LinearLayout editContainer;

	@BindView(R.id.toolbar_title)
	TextView toolbarTitle;

	private ModifyDetailPresenter presenter;

	/**
	 * onModificationSuccessful follows a group member update, onProfileModificationSuccessful a
	 * profile change.
	 */
	public interface OnModifySuccessListener {
		public void onModificationSuccessful (GroupData response);
		public void onProfileModificationSuccessful();
	}

	private OnModifySuccessListener 	onModifySuccessListener;
	private ModifyDetailDialogCallback modifyDetailDialogCallback;
	private ContactInfoData contactInfo;
	private boolean isDelete;

	/**
	 * Public no-argument constructor; creates the presenter.
	 */
	public ModifyDetailDialogFragment () {
		super();
		// Created in the constructor, so every instance has a presenter; it is attached to this
		// view only between onResume and onPause.
		presenter = new ModifyDetailPresenter(UseCaseHandler.getInstance());
	}

	/**
	 * Static constructor which creates a newly initialized instance of this fragment.
	 * @param contactInfo the joined Pojo of attributes for a contact info (i.e. the user data item that is edited by this dialog).
	 * @param onModifySuccessListener for notifying the listener (which is usually the starting parent fragment) that the edit action succeeded in keeping the context.
	 * @param modifyDetailDialogCallback callback that is triggered when user selects the google place places api option to provide a google autocomplete address when editing addresses.
	 * @param isDelete indicates if the entity is to be deleted or modified.
	 * @return a ModifyDetailDialogFragment instance.
	 */
	public static ModifyDetailDialogFragment newInstance (ContactInfoData contactInfo, final List<TitleData> titleData, final OnModifySuccessListener onModifySuccessListener, final ModifyDetailDialogCallback modifyDetailDialogCallback, boolean isDelete) {
		final ModifyDetailDialogFragment fragment = new ModifyDetailDialogFragment();

		final Bundle args = new Bundle();
		// The bundle stays empty; contactInfo, listeners and flags are plain fields set below, not
		// arguments.
		fragment.setArguments(args);

		fragment.contactInfo = contactInfo;
		if (titleData != null) {
			// Titles are appended to the inherited list; null leaves that list unchanged.
			fragment.titleData.addAll(titleData);
		}
		fragment.onModifySuccessListener = onModifySuccessListener;
		fragment.modifyDetailDialogCallback = modifyDetailDialogCallback;
		fragment.isDelete = isDelete;

		return fragment;
	}

	/**
	 * Static constructor which creates a newly initialized instance of this fragment.
	 *
	 * @param contactInfo the joined Pojo of attributes for a contact info (i.e. the user data item that is edited by this dialog).
	 * @param onModifySuccessListener for notifying the listener (which is usually the starting parent fragment) that the edit action succeeded in keeping the context.
	 * @param isDelete indicates if the entity is to be deleted or modified.
	 * @param member the manual member the edited detail belongs to.
	 * @return a ModifyDetailDialogFragment instance.
	 */
	public static ModifyDetailDialogFragment newInstance (ContactInfoData contactInfo, final List<TitleData> titleData, final OnModifySuccessListener onModifySuccessListener, boolean isDelete, ManualMemberData member, String groupId) {
		// This variant carries the manual member and group ID that saveChanges later forwards to
		// the presenter.
		final ModifyDetailDialogFragment fragment = new ModifyDetailDialogFragment();

		final Bundle args = new Bundle();
		fragment.setArguments(args);

		fragment.contactInfo = contactInfo;
		if (titleData != null) {
			fragment.titleData.addAll(titleData);
		}
		fragment.onModifySuccessListener = onModifySuccessListener;
		fragment.isDelete = isDelete;
		fragment.manualMemberData = member;
		fragment.groupId = groupId;

		return fragment;
	}

	@Override
	protected String getExistingValue () {
		return contactInfo.getValue();
	}
	@Override
	protected AddressData getExistingAddressData () {
		return contactInfo.addressData;
	}
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_modify_detail, container, false);

		ButterKnife.bind(this, view);
		// contactInfo is null on a recreated dialog, which then closes.
		if (contactInfo == null) {
			dismiss();
			return view;
		}
		onPostCreateView(view.getContext());


		// Finds the title whose ID matches the contact type; when none matches, the title is
		// blanked and the yellow logo is shown instead.
		TitleData titleData = ContactTypesUtil.getTitleDataById(contactInfo.getContactType().getItemID(), this.titleData);

		if (titleData != null) {
			title.setText(titleData.getTitle());

			if (titleData.imageYellow() != null) {
				// The icon is loaded only when the title has a yellow image; otherwise the image
				// view is left unchanged.
				Picasso.get().load(titleData.imageYellow()).transform(new CropCirleTransformation()).into(image);
			}

		} else {
			title.setText("");

			Drawable drawable = ResourcesCompat.getDrawable(title.getContext().getResources(), R.drawable.logo_yellow, null);
			image.setImageDrawable(drawable);

		}

		setupUserInput(titleData);

		// Overwrites whatever title was set above with the title of selectedTitleData.
		title.setText(selectedTitleData.getTitle());
		value.setText(contactInfo.getValue());

		// Delete mode shows only the confirm-delete container; edit mode shows only the input
		// container.
		if (isDelete) {
			deleteContainer.setVisibility(View.VISIBLE);
			editContainer.setVisibility(View.GONE);
			toolbarTitle.setText(getString(R.string.delete));
		} else {
			deleteContainer.setVisibility(View.GONE);
			editContainer.setVisibility(View.VISIBLE);
			toolbarTitle.setText(getString(R.string.modify));
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		presenter.takeView(this);
	}

	@Override
	public void onPause() {
		// Detached before super.onPause, mirroring onResume, where it is attached after super.
		presenter.dropView();
		super.onPause();
	}

	@OnClick(R.id.address_google_search)
	void onClickedGoogleAddressSearch () {
		triggerGooglePlacesAutocomplete();
	}

	protected void triggerGooglePlacesAutocomplete() {
		// Passes this dialog as the receiver, so the chosen place comes back through
		// autocompletePlaceSelected.
		if (modifyDetailDialogCallback == null) {
			return;
		}
		modifyDetailDialogCallback.showGooglePlaceAddressAutocompletionToEdit(ModifyDetailDialogFragment.this, 7777, contactInfo.getValue());
	}

	@Override
	public void showProgress(boolean show) {
		if (show) {
			showProgressDialog();
		} else {
			hideProgressDialog();
		}
	}

	@Override
	public void modifySuccess(UserAuthData data) {
		presenter.insertUserData(data, getContext());
	}

	@Override
	public void modifyError() {
		Toast.makeText(getContext(), getString(R.string.could_not_updata_data), Toast.LENGTH_SHORT).show();
		// Any failure closes the dialog; the user has to reopen it to retry.
		dismiss();
	}

	@Override
	public void groupMemberUpdated(GroupData data) {
		// The listener is notified before dismissing; its exceptions are caught, so the dialog
		// still closes.
		notifyModificationComplete(data);
		hideProgressDialog();
		dismiss();
	}

	@Override
	public void profileModificationFinished() {
		// Unlike the group path, this dismisses first and notifies afterwards.
		dismiss();
		onModifySuccessListener.onProfileModificationSuccessful();
	}

	@OnClick(R.id.deleteText)
	protected void onDeleteClicked() {
		// Without network a dialog is shown and nothing is sent.
		if (! ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity())) {
			return;
		}
		presenter.delete(contactInfo, getContext());
	}

	private void showErrorMsg (String title) {
		// Input type "4" selects the four-field address form; any other type marks the single text
		// input.
		if (! selectedTitleData.getInputType().equalsIgnoreCase("4")) {
			String error = getString(R.string.field_error, title);
			userTextInput.setError(error);
			userTextInput.requestFocus();
		} else {
			// Every empty field gets an error, and each requestFocus replaces the previous one, so
			// focus ends on the last empty field in street, number, postal code, city order.
			// Example: street and city empty marks both and leaves focus on city.
			if (TextUtils.isEmpty(addressInputStreet.getText())) {
				String error = getString(R.string.field_error, title);
				addressInputStreet.setError(error);
				addressInputStreet.requestFocus();
			}
			if (TextUtils.isEmpty(addressInputStreetNumber.getText())) {
				String error = getString(R.string.field_error, title);
				addressInputStreetNumber.setError(error);
				addressInputStreetNumber.requestFocus();
			}
			if (TextUtils.isEmpty(addressInputPostalCode.getText())) {
				String error = getString(R.string.field_error, title);
				addressInputPostalCode.setError(error);
				addressInputPostalCode.requestFocus();
			}
			if (TextUtils.isEmpty(addressInputCity.getText())) {
				String error = getString(R.string.field_error, title);
				addressInputCity.setError(error);
				addressInputCity.requestFocus();
			}
		}
	}

	@OnClick(R.id.buttonSave)
	protected void onSaveChangesClicked () {
		Log.v(TAG, "[onSaveChangesClicked]");
		if (! ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity())) {
			return;
		}

		// This only shows a hint and does not return; the validation below still decides whether
		// saving proceeds.
		if (TextUtils.isEmpty(userTextInput.getText().toString()) && TextUtils.isEmpty(addressInputCity.getText().toString())) {
			Toast.makeText(getContext(), getString(R.string.input_data), Toast.LENGTH_SHORT).show();
		}

		if (! isInputDataValid()) {
			showErrorMsg(selectedTitleData.getTitle());
			return;
		}

		// Text and address inputs are all sent, whatever the selected type.
		presenter.saveChanges(userTextInput.getText().toString(),
				addressInputStreet.getText().toString(),
				addressInputStreetNumber.getText().toString(),
				addressInputPostalCode.getText().toString(),
				addressInputCity.getText().toString(),
				selectedTitleData, contactInfo, manualMemberData, groupId, getContext());
	}

	@OnClick(R.id.cancelText)
	protected void onCancelClicked () {
		dismiss();
	}

	@OnClick(R.id.cancelDeleteText)
	protected void onCancelDeleteClicked () {
		dismiss();
	}

	/**
	 * Notifies the the concerned listener callback which owns a callback on this dialog,
	 * that the editing was finished, with the responded API information.
	 * @param response the APIs response to the edit action.
	 */
	private void notifyModificationComplete (final GroupData response) {
		Log.v(TAG, "[notifyModificationComplete]");
		// Exceptions thrown by the listener are printed and swallowed.
		try {
			onModifySuccessListener.onModificationSuccessful(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void autocompletePlaceSelected(GooglePlacesAutocompleteUtil.AbstractPlace place) {
		Log.v(TAG, "[autocompletePlaceSelected] " + place );
		// A null place leaves the address unchanged.
		if (place == null) {
			return;
		}
		updateAddressString(place);
	}
}
