/*
 * Drives the create-group screen as one shared presenter: the view hands it clicks and activity
 * results, and it answers through CreateGroupContract.View calls. Image selection runs chooseImage
 * (permissions, then chooser) and then cropImage twice, once for the chooser result and once for
 * the cropper result, which leaves the cropped URI in selectedUri. clickedCreateGroup validates
 * the input and asks the view for a confirmation dialog. createGroup then encodes that image into
 * uploadData and sends the create request, and uploadImage later sends uploadData for the group
 * the server returned. View callbacks go through the ViewReplies helper, and each use case reply
 * also checks that a view is attached.
 */
package me.valvotra.swyncme.fragments.groupcreate;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.support.architecture.UseCase;
import com.melvitra.support.architecture.UseCaseHandler;
import com.melvitra.support.architecture.ViewReplies;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.fragments.groupcreate.usecase.CreateGroup;
import me.valvotra.swyncme.fragments.groupcreate.usecase.UploadImage;
import me.valvotra.swyncme.helpers.ContactConverter;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.UploadData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.network.models.datahandler.HandlerResponseCode;
import me.valvotra.swyncme.services.LoadContactsIntentService;
import me.valvotra.swyncme.utils.CameraUtil;
import me.valvotra.swyncme.utils.ConnectivityUtil;
import me.valvotra.swyncme.utils.ImageEncodingHelper;

public class CreateGroupPresenter implements CreateGroupContract.Presenter {

    private static final String TAG = "CreateGroupPresenter";
    /**
     * Static holder of the shared instance, so outputFileUri, selectedUri and uploadData outlive
     * any single view that is taken and dropped.
     */
    private static CreateGroupPresenter instance = null;

    private CreateGroupContract.View view;
    private final UseCaseHandler useCaseHandler;
    /**
     * URI the camera is told to write to, set once permissions are granted; cropImage falls back
     * to it when the chooser returns no data.
     */
    private Uri outputFileUri;
    /**
     * Cropped image URI from the last successful crop; createGroup encodes it, and it stays set
     * across later calls until another crop replaces it.
     */
    private Uri selectedUri;
    /**
     * Base64 image payload built by createGroup and read by uploadImage, so createGroup must run
     * on this instance before uploadImage; if no image was cropped it keeps whatever an earlier
     * createGroup stored, or null.
     */
    private UploadData uploadData;

    /**
     * Tracks whether a view is attached; takeView and dropView report to it, and it wraps use case
     * callbacks and queued deliveries.
     */
    private final ViewReplies replies = new ViewReplies();

    public CreateGroupPresenter(UseCaseHandler useCaseHandler) {
        this.useCaseHandler = useCaseHandler;
    }

    /**
     * Creates the instance lazily; the handler from the first call is kept and the argument of
     * every later call is ignored.
     */
    public static CreateGroupPresenter get(UseCaseHandler useCaseHandler) {
        if (instance == null)
            instance = new CreateGroupPresenter(useCaseHandler);
        return instance;
    }

    @Override
    public void takeView(CreateGroupContract.View view) {
        this.view = view;
        // The field is set before replies is told, since a queued delivery such as the image
        // chooser calls view when it runs.
        replies.viewTaken();
    }

    @Override
    public void dropView() {
        this.view = null;
        replies.viewDropped();
    }

    /**
     * Sends the create request and marks the return intent as successful before the server
     * answers; a failed request marks it back. The image is only encoded here;
     * view.onCreatedNowUploadImage is expected to call uploadImage with the returned group.
     */
    @Override
    public void createGroup(ArrayList<Contact> members, String groupName, String desc, Context context) {
        if (view == null) return;
        view.createReturnIntent(true);
        GroupData group = new GroupData();

        // Only entries of type CONTACT are cast to ContactModel and sent; every other type is
        // dropped with a log line, and a null list gives an empty member list.
        List<ContactModel> contactModels = new ArrayList<>();
        if (members != null)
            for (Contact con : members) {
                if (con.getContactType() == Contact.Type.CONTACT) {
                    contactModels.add((ContactModel) con);
                } else {
                    Log.v(TAG, "[onUpdateClicked] filtered a group or company contact");
                }
            }
        List<ApiModel> apiModels = ContactConverter.convertContactModel2ApiModelList(context, contactModels);

        // Encoded only when a crop has produced selectedUri; the payload then waits in uploadData
        // until uploadImage runs.
        if (selectedUri != null) {
            String imageString = ImageEncodingHelper.ConvertImageUriToBase64(context, selectedUri);
            Log.d(TAG, "[create group data] " + imageString);
            uploadData = new UploadData(imageString);
        }

        group.setMemberDataList(apiModels);
        group.setTitle(groupName);
        // A null description leaves desc unset on the group, while the title is set whatever its
        // value.
        if(desc != null){
            group.setDesc(desc);
        }

        CreateGroup.RequestValues requestValues = new CreateGroup.RequestValues();
        requestValues.group = group;
        useCaseHandler.execute(new CreateGroup(context), requestValues, replies.whileViewTaken(new UseCase.UseCaseCallback<CreateGroup.ResponseValues>() {
            @Override
            public void onSuccess(CreateGroup.ResponseValues response) {
                if (view == null) return;
                // Only a CREATE code hands the returned group to the view for the image upload;
                // any other success code is just logged and the view gets no reply.
                if (response.responseCode == HandlerResponseCode.CREATE) {
                    view.onCreatedNowUploadImage(response.group);
                } else {
                    Log.w(TAG, "not create response code?! What went wrong? " + response.responseCode);
                }
            }

            @Override
            public void onError(CreateGroup.ResponseValues response) {
                if (view == null) return;
                // Nothing was created, so the list is not told of a new group.
                view.createReturnIntent(false);
                view.onCreateGroupFailed(false);
            }
        }));
    }

    /**
     * Reads the ids stored under "selection_result" and maps them to contacts from
     * LoadContactsIntentService, keeping the id order: ids ["b","a"] against contacts a, b, c give
     * [b, a]. Ids with no match are skipped, and a repeated id adds its contact twice. A null or
     * empty id list leaves the members unchanged; progress is hidden in every case, including when
     * the stored value fails the cast.
     */
    @Override
    public void loadSelectedContacts(Bundle data) {
        if (view == null) return;
        view.showProgress(true);
        try {
            @SuppressWarnings("unchecked")
            ArrayList<String> selectedIds = (ArrayList<String>) data.getSerializable("selection_result");
            if (selectedIds != null && selectedIds.size() > 0) {
                List<Contact> allContacts = LoadContactsIntentService.contacts();
                List<Contact> selectedContacts = new ArrayList<>();

                for (String id : selectedIds) {
                    for (Contact con : allContacts) {
                        if (con.getId().equals(id)) {
                            selectedContacts.add(con);
                            // Stops at the first match, so when the contact list holds duplicate
                            // ids only the first entry is used.
                            break;
                        }
                    }
                }

                view.setSelectedMembers(selectedContacts);
            }
            view.showProgress(false);
        } catch (ClassCastException ex) {
            view.showProgress(false);
            ex.printStackTrace();
        }
    }

    /**
     * Sends the stored uploadData for the given group, and a null group does nothing. An
     * UPLOAD_AVATAR code tells the view the image is up, other success codes are only logged, and
     * an error reports failure with true, where the create error path passes false.
     */
    @Override
    public void uploadImage(GroupData group, Context context) {
        if (view == null) return;

        if (group != null) {
            UploadImage.RequestValues requestValues = new UploadImage.RequestValues();
            requestValues.group = group;
            requestValues.uploadData = uploadData;
            useCaseHandler.execute(new UploadImage(context), requestValues, replies.whileViewTaken(new UseCase.UseCaseCallback<UploadImage.ResponseValues>() {
                @Override
                public void onSuccess(UploadImage.ResponseValues response) {
                    if (view == null) return;
                    if (response.responseCode == HandlerResponseCode.UPLOAD_AVATAR) {
                        view.onGroupImageUploaded();
                    } else {
                        Log.w(TAG, "not upload response code?! What went wrong? " + response.responseCode);
                    }
                }

                @Override
                public void onError(UploadImage.ResponseValues response) {
                    if (view == null) return;
                    view.onCreateGroupFailed(true);
                }
            }));
        }
    }

    /**
     * Until the contact picker has answered, a click opens member selection instead; after that
     * the input is checked, and only valid input leads to the confirmation dialog.
     */
    @Override
    public void clickedCreateGroup(boolean hasContactsIntentResponse, String inputTitle,
                                   ArrayList<Contact> members, Uri imageUri) {
        if (view == null) return;
        if (!hasContactsIntentResponse) {
            view.selectMembers();
            return;
        }

        if (checkInputFields(inputTitle, members, imageUri)) {
            view.createGroupDialog(inputTitle);
        }
    }

    /**
     * Checks title, members, then image, and reports only the first failure: a title of "   "
     * trims to empty and fails before members are looked at. An image is required here even though
     * createGroup itself runs without one.
     */
    private boolean checkInputFields(String inputTitle, ArrayList<Contact> members, Uri imageUri) {
        if (view == null) return false;
        if (inputTitle.trim().equals("")) {
            view.groupNameInputInvalid();
            return false;
        }

        if (members == null || members.size() == 0) {
            view.contactInputInvalid();
            return false;
        }

        if (imageUri == null) {
            view.uriInputInvalid();
            return false;
        }
        return true;
    }

    @Override
    public void chooseImage(MultiplePermissionsListener dialogMultiplePermissionsListener, FragmentActivity activity) {

        if (view == null) return;

        // Once both permissions are granted, this listener picks the camera output URI and opens
        // the chooser; a denial does nothing here.
        MultiplePermissionsListener permissionListener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // The report can arrive after the view was dropped; the chooser then opens when
                // the view is taken again.
                if (report.areAllPermissionsGranted()) {
                    outputFileUri = CameraUtil.determineUriofImageToSave();
                    replies.deliver(new Runnable() {
                        @Override
                        public void run() {
                            view.startImageChooser(outputFileUri);
                        }
                    });
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissionRequests, PermissionToken token) {
                // Continues straight to the system request without showing a rationale of its own.
                token.continuePermissionRequest();
            }
        };

        // Both the caller's dialog listener and this listener receive each report.
        CompositeMultiplePermissionsListener compositePermissionListener = new CompositeMultiplePermissionsListener(dialogMultiplePermissionsListener, permissionListener);

        Dexter.withActivity(activity)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(compositePermissionListener)
                .check();
    }

    @Override
    public void cropImage(int requestCode, int resultCode, Intent data, Context context) {

        if (view == null) return;

        // Both image sources go through the cropper before anything is stored, so selectedUri
        // changes only in the cropper branch.
        if (requestCode == 17) { // image chooser result
            if (resultCode != Activity.RESULT_OK) return;
            // With no network the result is dropped after the dialog, and the picked image is not
            // passed on.
            if (!ConnectivityUtil.hasNetworkAccessCheckWithDialog(context)) {
                return;
            }
            // no returned data or an image capture action means the camera wrote to outputFileUri
            boolean isCamera = data == null || data.getData() == null ||
                    (data.getAction() != null && data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE));

            // A gallery pick returns a content URI in getData and that URI is used; a camera
            // result with no data uses outputFileUri from chooseImage.
            Uri pickedUri = isCamera ? outputFileUri : data.getData();
            view.setGroupPicWithCropperActivity(pickedUri);
        } else {
            // handle result from cropper activity
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // Every request code other than the chooser's is treated as a cropper result. A
            // cancelled crop leaves selectedUri at the last cropped image.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    selectedUri = result.getUri();
                    view.setGroupPicWithPicasso(selectedUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
