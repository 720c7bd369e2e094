/*
 * Shows a confirmation dialog for ending data sharing with one company. It highlights the company
 * name in the dialog text, loads the company picture with Picasso, and offers a button that opens
 * the shared data in a second dialog. Confirming starts a delete through a CompanyUserDataHandler
 * that reports back to this fragment, while a non-cancelable progress dialog covers the wait. The
 * handler callbacks post their UI work to the main looper, hide the progress dialog, and then
 * either toast an error or dismiss with a success toast and notify the EndPermissionListener. All
 * inputs are set only by newInstance and kept in plain fields, not in the arguments Bundle.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.datahandler.CompanyUserDataHandler;
import me.valvotra.swyncme.network.models.datahandler.DataHandlerCallback;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;

public class EndPermissionDialogFragment extends ValvotraDialogFragment implements DataHandlerCallback<CompanyUserData> {
    private static final String TAG = "EndPermissionDialog";

    /**
     * Set only by newInstance and not saved to arguments, so they are null on an instance the
     * framework recreates with the no-argument constructor.
     */
    private String companyId, companyName, companyPictureUrl;
    private List<ContactInfoData> customInfo, contactInfo;
    /**
     * Optional: the success path checks it for null before calling it.
     */
    private EndPermissionListener endPermissionListener;

    @BindView(R.id.placeholder)
    ImageView placeholder;

    @BindView(R.id.progressBar)
    View progress;

    @BindView(R.id.company_picture)
    AppCompatImageView companyPicture;

    @BindView(R.id.dialog_text)
    TextView dialogText;

    @BindView(R.id.permission_set)
    Button commit;

    @BindView(R.id.show_info_action)
    Button showInfo;

    /**
     * Created in onCreateView, so showProgressDialog and hideProgressDialog rely on onCreateView
     * having run first.
     */
    private ProgressDialog progressDialog;

    public static EndPermissionDialogFragment newInstance(String companyId, String companyName, String companyPictureUrl, List<ContactInfoData> customInfo, List<ContactInfoData> contactInfo, EndPermissionListener endPermissionListener){

        EndPermissionDialogFragment fragment = new EndPermissionDialogFragment();
        fragment.companyId = companyId;
        fragment.companyName = companyName;
        fragment.companyPictureUrl = companyPictureUrl;
        fragment.customInfo = customInfo;
        fragment.contactInfo = contactInfo;
        fragment.endPermissionListener = endPermissionListener;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_end_permission, container, false);
        ButterKnife.bind(this, view);

        // Non-cancelable, so a back press cannot close it while the delete is pending. Only a
        // handler callback or the cancel button hides it.
        progressDialog = new ProgressDialog(view.getContext());
        progressDialog.setMessage(getString(R.string.permissions_set));
        progressDialog.setCancelable(false);

        // Both touch the bound views, so they must run after ButterKnife.bind.
        updateTextviews();
        updateSharedInfoAction();

        return view;
    }

    private void updateTextviews(){
        Log.v(TAG, "[updateTextviews]");

        // With a null or empty name the text keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(this.companyName)) {

            String text = String.format(getResources().getString(R.string.company_permission_dialog), this.companyName);
            Spannable spannable = new SpannableString(text);
            // indexOf finds the first occurrence of the name in the formatted text. For example, a
            // 4-character name found at index 10 is colored from 10 to 14, with the end exclusive.
            // The name must appear in the formatted string for the span to be placed.
            int startIndex = text.indexOf(this.companyName);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.synca_ci)), startIndex, startIndex + this.companyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.dialogText.setText(spannable);
        }

        // Drops any earlier load still aimed at this view, so a stale image cannot land after a
        // new load or over the placeholder.
        Picasso.get().cancelRequest(companyPicture);
        if (!TextUtils.isEmpty(this.companyPictureUrl)) {

            // The placeholder is hidden only after the image has loaded. It is shown again on a
            // load error, and also when there is no URL at all.
            Picasso.get()
                .load(companyPictureUrl)
                .fit()
                .centerCrop()
                .into(this.companyPicture, new Callback() {
                    @Override
                    public void onSuccess() {
                        placeholder.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        placeholder.setVisibility(View.VISIBLE);
                    }
                });
        }
        else {
            placeholder.setVisibility(View.VISIBLE);
        }
    }

    private void updateSharedInfoAction(){

        // The button is hidden only when both lists are null. An empty but non-null list still
        // shows it.
        if (customInfo == null && contactInfo == null) {
            showInfo.setVisibility(View.GONE);
        }
        else {
            showInfo.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.show_info_action)
    protected void onShowInfoActionClicked() {

        // The shared-data dialog opens on top in its own transaction, tagged with its simple class
        // name.
        FragmentTransaction transaction= getFragmentManager().beginTransaction();
        ShowSharedDataDialogFragment
                .newInstance(this.customInfo, this.contactInfo)
                .show(transaction, ShowSharedDataDialogFragment.class.getSimpleName());
    }

    @OnClick(R.id.permission_set)
    protected void endPermissionClicked() {

        Valvotra.get().userAuthentication().userData();

        // This fragment is the callback, so the outcome arrives in onDataStatusHandlerComplete or
        // onDataHandlerError with DELETE_COMPANY.
        CompanyUserDataHandler handler = new CompanyUserDataHandler(getContext(), this);
        handler.delete(this.companyId);

        // The progress dialog stays up until a callback or the cancel button hides it.
        this.showProgressDialog();
    }

    private void showProgressDialog(){

        progressDialog.show();
    }

    private void hideProgressDialog(){

        progressDialog.hide();
        progressDialog.dismiss();
    }

    @OnClick(R.id.cancel_action)
    protected void dismissDialog() {

        // Hides the progress dialog first so it does not outlive this dialog.
        hideProgressDialog();
        dismiss();
    }

    public interface EndPermissionListener {

        void onSharingEnded();
    }

    @Override
    public void onDataHandlerError(HandlerResponseCode responseCode) {

        // Only DELETE_COMPANY is handled; any other response code does nothing.
        switch (responseCode) {

            case DELETE_COMPANY:{
                Log.v(TAG, "[onDataHandlerError] Delete Company error");
                Log.v(TAG, "[onFailure]");

                // UI work is posted to the main looper because Views and Toasts must be used on
                // the main thread. The getContext check skips it if the fragment has been detached
                // by the time it runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() == null) return;
                        hideProgressDialog();
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                });

                break;
            }
        }
    }

    @Override
    public void onDataStatusHandlerComplete(boolean success, HandlerResponseCode responseCode) {

        // The success flag is not read: any DELETE_COMPANY status completion takes this path.
        switch (responseCode) {

            case DELETE_COMPANY:{
                Log.v(TAG, "[onDataStatusHandlerComplete] Delete Company succeeded");
                Log.v(TAG, "[onSuccess] disabled data sharing for " + this.companyName);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() == null) return;
                        hideProgressDialog();

                        String friendMessage = String.format(getResources().getString(R.string.company_quit_share_success), companyName);
                        dismiss();
                        Toast.makeText(getContext(), friendMessage, Toast.LENGTH_LONG).show();
                    }
                });

                // Called directly on the callback's thread rather than inside the posted runnable,
                // so the listener may run before this dialog is dismissed.
                if (endPermissionListener != null) {
                    endPermissionListener.onSharingEnded();
                }
                break;
            }
        }
    }

    /**
     * Left empty, as this dialog reacts only to the status and error callbacks.
     */
    @Override
    public void onDataHandlerComplete(CompanyUserData companyUserData, HandlerResponseCode responseCode) {

    }

    @Override
    public void onDataListHandlerComplete(List<CompanyUserData> companyUserDataList, HandlerResponseCode responseCode) {

    }
}
