/*
 * Shows a dialog whose next button asks the backend API to send an update invitation, using the
 * current user's id and auth token, and then closes at once. The fragment passes itself as the
 * OnInteractionListener, but it is dismissed right after the request starts. The outcome is only
 * written to the log.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnInteractionListener;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiResponse;

public final class InformUsersOfUpdateDialogFragment extends ValvotraDialogFragment
    implements OnInteractionListener {

  public static final String DIALOG_TAG = "inform_user_tag";
  private static final String TAG = InformUsersOfUpdateDialogFragment.class.getSimpleName();

  public static InformUsersOfUpdateDialogFragment newInstance() {
    InformUsersOfUpdateDialogFragment f = new InformUsersOfUpdateDialogFragment();

    // The arguments Bundle stays empty because the dialog takes no inputs.
    Bundle args = new Bundle();
    f.setArguments(args);

    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_inform_user_of_update, container, false);
    ButterKnife.bind(this, rootView);
    return rootView;
  }

  @OnClick(R.id.button_next)
  public void onClick() {

    // Needs a signed-in user, since the result is used without a null check.
    UserAuthData userAuthData = Valvotra.get().userAuthentication().userData();
    long userId = userAuthData.getUserID();
    String authToken = userAuthData.getAuthToken();

    Valvotra.api().inviteUserUpdate(userId, authToken, this);

    dismiss();
  }

  @Override
  public void onSuccess(ApiResponse apiResponse) {
    Log.v(TAG, "[onSuccess] " + apiResponse);
  }

  @Override
  public void onFailure(int i, String s, Throwable throwable) {
    Log.e(TAG, i + ", " + s);
  }
}
