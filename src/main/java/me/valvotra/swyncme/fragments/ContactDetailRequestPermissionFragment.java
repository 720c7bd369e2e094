/*
 * Asks the server for access to a contact's private or business data. onCreateView shows the
 * request text for the category. A tap on the request button checks connectivity, reads the
 * signed-in user's id and token, derives the new permission level from category and
 * currentPermission, and sends it through Valvotra.api().requestPermission with this fragment as
 * callback. On success the listener receives the category and the level that was sent; a failure
 * is only logged.
 */
package me.valvotra.swyncme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnInteractionListener;
import me.valvotra.swyncme.network.models.Category;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiResponse;
import me.valvotra.swyncme.utils.ConnectivityUtil;

public class ContactDetailRequestPermissionFragment extends Fragment implements OnInteractionListener {

	/**
	 * Interface to notify when the permission was successfully requested.
	 */
	public interface OnRequestSuccessfullListener {
		/**
		 * newPermission is the level sent in the request, which may combine the old and the
		 * requested access.
		 */
		void onRequestSuccessfull(int category, int newPermission);
	}


	private final static String TAG = "RequestPermissionFr";

	/**
	 * Request text for the category
	 */
	@BindView(R.id.text)
	TextView textView;

	private int category;
	private int currentPermission;
	private String valvotraId;
	private OnRequestSuccessfullListener listener;

	/**
	 * valvotraId must be a decimal number string, or null to skip the request. The listener must be
	 * non-null, because onSuccess calls it.
	 */
	public static ContactDetailRequestPermissionFragment newInstance(int category, String valvotraId, int currentPermission, OnRequestSuccessfullListener listener) {
		Bundle args = new Bundle();
		ContactDetailRequestPermissionFragment fragment = new ContactDetailRequestPermissionFragment();
		fragment.setArguments(args);
		fragment.category = category;
		fragment.valvotraId = valvotraId;
		fragment.currentPermission = currentPermission;
		fragment.listener = listener;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_request_permission, container, false);
		ButterKnife.bind(this, view);

		String text = "";
		// category 1: private, otherwise business
		if (category == Category.PRIVATE) {
			text = getResources().getString(R.string.requestprivatetext);
		} else {
			text = getResources().getString(R.string.requestbusinesstext);
		}

		textView.setText(text);


		return view;
	}

	/**
	 * New permission level to request
	 */
	private int newPermission;

	/**
	 * Runs on each tap of the request button.
	 */
	@OnClick(R.id.buttonRequest)
	protected void onRequestButtonClicked() {

		// Returns early, with no request, when the connectivity check fails.
		if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(getActivity())) {
			return;
		}

		// Each call carries the signed-in user's id and auth token.
		UserAuthData user = Valvotra.get().userAuthentication().userData();
		long userId = user.getUserID();
		String token = user.getAuthToken();

		// Reset so a level left from an earlier tap is never reused.
		newPermission = 0;

		// permission levels: 1 private, 2 business, 3 both
		if (category == Category.BUSINESS) {
			// Example: a business request with currentPermission 1 gives 3, keeping private
			// access; 0 or 2 gives 2. The private branch mirrors this: 2 gives 3, anything else 1.
			if (currentPermission == 1) {
				newPermission = 3;
			} else {
				newPermission = 2;
			}
		} else {
			if (currentPermission == 2) {
				newPermission = 3;
			} else {
				newPermission = 1;
			}
		}

		// With a null id nothing is sent and neither callback fires; Long.valueOf throws
		// NumberFormatException on a non-decimal id.
		if(valvotraId!=null) {
			Valvotra.api().requestPermission(userId, token, Long.valueOf(valvotraId), newPermission, this);
		}
	}

	// OnInteractionListener callbacks
	@Override
	public void onSuccess(ApiResponse response) {
		// Reads newPermission after the response arrives, so it holds the level computed by the
		// most recent tap.
		listener.onRequestSuccessfull(category, newPermission);
	}

	@Override
	public void onFailure(int id, String status, Throwable cause) {
		// The listener is not told about failures, so the caller sees no change.
		Log.e(TAG, "[onFailure] " + id + ", " + status + ", " + cause);
	}
}
