/*
 * Drives the group edit screen by running use cases through a UseCaseHandler and relaying their
 * results to the attached view. getGroupById fills the view and records whether the current user
 * is admin, which gates changeGroupPicture. saveGroupChanges stores any encoded image in a field
 * that uploadImage later sends, so the two must run in that order. Each callback checks the view
 * first, because takeView and dropView can swap it to null between the request and the reply. A
 * ViewReplies queue holds the image-chooser request until a view is attached.
 */
package me.valvotra.swyncme.fragments.groupedit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.contacts.utils.PrettyNameUtil;
import com.melvitra.support.architecture.UseCase;
import com.melvitra.support.architecture.UseCaseHandler;
import com.melvitra.support.architecture.ViewReplies;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.fragments.groupedit.usecase.DeleteGroup;
import me.valvotra.swyncme.fragments.groupedit.usecase.GetGroupById;
import me.valvotra.swyncme.fragments.groupedit.usecase.LeaveGroup;
import me.valvotra.swyncme.fragments.groupedit.usecase.UpdateGroup;
import me.valvotra.swyncme.fragments.groupedit.usecase.UploadGroupImage;
import me.valvotra.swyncme.helpers.ContactConverter;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.UploadData;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.utils.ImageEncodingHelper;

public class EditGroupPresenter implements EditGroupContract.Presenter {

    private static final String TAG = "EditGroupPresenter";

    private static EditGroupPresenter instance;

    /**
     * The first call creates the shared instance. Later calls return that same instance and ignore
     * their handler argument.
     */
    public static EditGroupPresenter get(UseCaseHandler useCaseHandler){
        if(instance == null){
            instance = new EditGroupPresenter(useCaseHandler);
        }
        return instance;
    }

    private final UseCaseHandler useCaseHandler;
    /**
     * Null between dropView and takeView. Every public method and callback tests it before using
     * it.
     */
    private EditGroupContract.View view;

    private final ViewReplies replies = new ViewReplies();

    /**
     * Written only when getGroupById finds the admin model. Otherwise it keeps its previous value,
     * which starts as false.
     */
    private  boolean isAdmin;

    public EditGroupPresenter(UseCaseHandler useCaseHandler){
        this.useCaseHandler = useCaseHandler;
    }

    @Override
    public void takeView(EditGroupContract.View view) {
        this.view = view;
        // Lets replies passed to deliver, such as the chooser request in changeGroupPicture, reach
        // the newly attached view.
        replies.viewTaken();
    }

    @Override
    public void dropView() {
        this.view = null;
        replies.viewDropped();
    }

    /**
     * Encoded image from the last saveGroupChanges call, or null if that call had no image;
     * uploadImage sends whatever is held here.
     */
    private UploadData uploadData = null;

    //region OnCreateView functions
    @Override
    public void getGroupById(final Context context, String groupId) {
        if(view == null) return;

        GetGroupById.RequestValues requestValues = new GetGroupById.RequestValues();
        requestValues.groupId = groupId;
        useCaseHandler.execute(new GetGroupById(context), requestValues, new UseCase.UseCaseCallback<GetGroupById.ResponseValues>() {
            @Override
            public void onSuccess(GetGroupById.ResponseValues response) {
                // The reply can arrive after dropView, so the view is checked again here.
                if(view == null) return;

                GroupData data = response.group;
                if(data == null){
                    Log.e(TAG, "[getGroupById.onSuccess] Group is null!");
                    return;
                }

                // Only the GROUP code fills the view; any other code reaching onSuccess is just
                // logged.
                if(response.responseCode == HandlerResponseCode.GROUP){
                    view.showProgress(false);


                    ArrayList<CompanyUserData> employees = null;
                    // An empty company list is passed on as null, so the view sees a single "no
                    // companies" value.
                    if(data.getCompanies() != null && data.getCompanies().isEmpty() != true) employees = data.getCompanies();

                    String iconUrl = data.getIconurl() != null ? data.getIconurl() : null;
                    // A null or empty description both become null.
                    String assemblyMessage = !TextUtils.isEmpty(data.getDesc()) ? data.getDesc() : null;
                    // The participant count is the member list size; a group with 5 members shows
                    // its title with 5.
                    int participants = data.getMemberDataList().size();
                    view.setGroupName(data.getTitle(), participants);

                    ContactModel adminModel = null;
                    // When the signed-in user is the admin, the admin model comes from the user's
                    // own data. It is wrapped in a one-element list so the list converter can be
                    // reused, and element 0 is taken.
                    if(data.getAdminId() == Valvotra.get().userAuthentication().userData().getUserID()){
                        BaseUserData ownUser = Valvotra.get().userAuthentication().userData().getUserData();
                        List<ApiModel> ownUserList = new ArrayList<>();
                        ownUserList.add(ownUser);
                        adminModel = ContactConverter.ConvertApiModelListToContactModelList(ownUserList, context).get(0);
                    }else{
                        // Otherwise all members are converted and each id string is compared with
                        // the admin id as text; admin id 42 matches a model whose id is "42". The
                        // last match wins, and no match leaves adminModel null.
                        for (ContactModel model : ContactConverter.ConvertApiModelListToContactModelList(data.getMemberDataList(), context)) {
                            if(model.getId().equals(String.valueOf(data.getAdminId()))){
                                adminModel = model;
                            }
                        }
                    }
                    


                    String prettyAdminName = null;
                    Boolean isAdminOnly = null;
                    // Without an admin model, prettyAdminName and isAdminOnly stay null, and
                    // neither setAdminPicture nor setAdminView is called.
                    if(adminModel != null){
                        // The name-order preference defaults to false (first name first) when it
                        // has never been set.
                        boolean sortedbyLastName = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.last_name_first), false);
                        prettyAdminName = PrettyNameUtil.getPrettyName(adminModel.getName(), adminModel.getNameModel(), sortedbyLastName);
                        view.setAdminPicture(adminModel, sortedbyLastName);
                        if(data.getAdminId() == Valvotra.get().userAuthentication().userData().getUserID()){
                            isAdmin = true;
                            view.setAdminView(true);
                        }else{
                            isAdmin = false;
                            view.setAdminView(false);
                        }
                        isAdminOnly = data.isAdminOnly();
                    }

                    // Called whether or not the admin was found, so the view always receives the
                    // group.
                    view.setGroupData(data, employees, iconUrl, assemblyMessage, prettyAdminName, isAdminOnly);
                }
                else{
                    Log.e(TAG, "[getGroupById.onSuccess] wrong responsecode but success? responsecode: " +  response.responseCode );
                }
            }

            @Override
            public void onError(GetGroupById.ResponseValues response) {
                // Only logs; the progress shown earlier is not hidden here.
                Log.e(TAG, "[getGroupById.onError] wrong responsecode or really an error? responsecode: " +  response.responseCode );
            }
        });
    }
    //endregion


    @Override
    public void saveGroupChanges(GroupData updatedData, Uri imageUri, Context context) {
        if(view == null) return;
        view.showUpdateProgress(true, context.getString(R.string.updating_group));

        //region upload image logic
        uploadData = null;
        // Clearing uploadData first means an image from an earlier save is never resent. A new
        // image is then Base64-encoded on this thread before the update request starts.
        if(imageUri != null){
            String userImage = ImageEncodingHelper.ConvertImageUriToBase64(context, imageUri);

            Log.i(TAG, "[create group data] " + userImage);
            uploadData = new UploadData(userImage);
        }
        //endregion


        UpdateGroup.RequestValues requestValues = new UpdateGroup.RequestValues();
        requestValues.groupData = updatedData;
        useCaseHandler.execute(new UpdateGroup(context), requestValues, new UseCase.UseCaseCallback<UpdateGroup.ResponseValues>() {
            @Override
            public void onSuccess(UpdateGroup.ResponseValues response) {
                if(view == null) return;
                // With an image pending, the progress stays visible after the update;
                // uploadImage's callbacks hide it once the upload finishes.
                if(uploadData == null){
                    view.showUpdateProgress(false, null);
                }

                if(response.responseCode == HandlerResponseCode.UPDATE){
                    // The view receives the pending upload, or null, and this is what tells it an
                    // image still has to be sent.
                    view.onGroupUpdated(uploadData);
                }
                else{
                    Log.e(TAG, "[saveGroupChanges.onSuccess] wrong responsecode but success? responsecode: " +  response.responseCode );
                }
            }

            @Override
            public void onError(UpdateGroup.ResponseValues response) {
                // Errors are logged and the update progress indicator is hidden.
                if(view != null) view.showUpdateProgress(false, null);
                Log.e(TAG, "[saveGroupChanges.onError] wrong responsecode or really an error? responsecode: " +  response.responseCode );
            }
        });
    }

    @Override
    public void changeGroupPicture(MultiplePermissionsListener listener, Activity activity) {
        if(view == null) return;
        try{
            // Only the admin may change the picture; for other users a message is logged and
            // nothing is requested.
            if(isAdmin){
                // This inner listener is combined with the caller's listener below, so both
                // receive the same permission report.
                MultiplePermissionsListener compositeMultiplePermissionsListener = new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // The chooser opens only when every requested permission is granted; a
                        // partial denial does nothing here.
                        if(report.areAllPermissionsGranted()){
                            // The report can arrive while the permission screen is on top and
                            // the view is dropped; the chooser then opens when it is taken again.
                            replies.deliver(new Runnable() {
                                @Override
                                public void run() {
                                    view.startImageChooser();
                                }
                            });
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request without showing a custom rationale, so the system
                        // dialog appears again.
                        token.continuePermissionRequest();
                    }
                };

                CompositeMultiplePermissionsListener multiPermissionListenerComposite = new CompositeMultiplePermissionsListener(
                        listener,
                        compositeMultiplePermissionsListener
                );

                // Requests the camera and external-storage write permissions together; the
                // combined listener gets one report for both.
                Dexter.withActivity(activity)
                        .withPermissions(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(multiPermissionListenerComposite)
                        .check();

            }else{
                Log.i(TAG, "[openCameraSource]" + activity.getString(R.string.group_update_noadmin));
            }
        }catch (Exception e){
            // Any exception while requesting permissions is printed and swallowed, so the caller
            // gets no signal.
            e.printStackTrace();
        }
    }

    @Override
    public void uploadImage(String groupId, Context context) {
        if(view == null) return;
        UploadGroupImage.RequestValues requestValues = new UploadGroupImage.RequestValues();
        requestValues.groupId = groupId;
        // Sends the image stored by the last saveGroupChanges call, which is null when that save
        // had no image.
        requestValues.uploadData = uploadData;
        useCaseHandler.execute(new UploadGroupImage(context), requestValues, new UseCase.UseCaseCallback<UploadGroupImage.ResponseValues>() {
            @Override
            public void onSuccess(UploadGroupImage.ResponseValues response) {
                if(view == null) return;
                if(response.responseCode == HandlerResponseCode.UPLOAD_AVATAR){
                    // Hides the progress that saveGroupChanges left showing for the pending image.
                    view.showUpdateProgress(false, null);
                    view.onImageUploaded();
                }
                else{
                    Log.e(TAG, "[uploadImage.onSuccess] wrong responsecode but success? responsecode: " +  response.responseCode );
                }
            }

            @Override
            public void onError(UploadGroupImage.ResponseValues response) {
                if(view != null) view.showUpdateProgress(false, null);
                Log.e(TAG, "[uploadImage.onError] wrong responsecode or really an error? responsecode: " +  response.responseCode );
            }
        });
    }

    @Override
    public void leaveGroup(String groupId, String userId, Context context) {
        if(view == null) return;
        // The progress label uses the leave-group string resource.
        view.showUpdateProgress(true, context.getString(R.string.group_detail_leave));
        LeaveGroup.RequestValues requestValues = new LeaveGroup.RequestValues();
        requestValues.groupId = groupId;
        // The member removed is the given userId.
        requestValues.memberId = userId;
        useCaseHandler.execute(new LeaveGroup(context), requestValues, new UseCase.UseCaseCallback<LeaveGroup.ResponseValues>() {
            @Override
            public void onSuccess(LeaveGroup.ResponseValues response) {
                if(view == null) return;
                if(response.responseCode == HandlerResponseCode.LEAVE_GROUP){
                    view.showUpdateProgress(false, null);
                    view.onLeftGroup();
                }
                else{
                    Log.e(TAG, "[leaveGroup.onSuccess] wrong responsecode but success? responsecode: " +  response.responseCode );
                }
            }

            @Override
            public void onError(LeaveGroup.ResponseValues response) {
                if(view != null) view.showUpdateProgress(false, null);
                Log.e(TAG, "[leaveGroup.onError] wrong responsecode or really an error? responsecode: " +  response.responseCode );
            }
        });
    }

    @Override
    public void deleteGroup(String groupId, Context context) {
        if(view == null) return;
        // The progress label uses the delete-group string resource.
        view.showUpdateProgress(true, context.getString(R.string.group_detail_delete));
        DeleteGroup.RequestValues requestValues = new DeleteGroup.RequestValues();
        requestValues.groupId = groupId;
        useCaseHandler.execute(new DeleteGroup(context), requestValues, new UseCase.UseCaseCallback<DeleteGroup.ResponseValues>() {
            @Override
            public void onSuccess(DeleteGroup.ResponseValues response) {
                if(view == null) return;
                // Only the DELETE code reports deletion to the view; other codes keep the progress
                // showing and are logged.
                if(response.responseCode == HandlerResponseCode.DELETE){
                    view.showUpdateProgress(false, null);
                    view.onGroupDeleted();
                }
                else{
                    Log.e(TAG, "[deleteGroup.onSuccess] wrong responsecode but success? responsecode: " +  response.responseCode );
                }
            }

            @Override
            public void onError(DeleteGroup.ResponseValues response) {
                if(view != null) view.showUpdateProgress(false, null);
                Log.e(TAG, "[deleteGroup.onError] wrong responsecode or really an error? responsecode: " +  response.responseCode );
            }
        });
    }
}
