/*
 * Declares the listener-based backend API used by callers. Each method takes the ids, token and
 * payload of an ApiInterface call plus a listener, and returns nothing, so results can reach
 * callers only through that listener. OnLoadDetailListener receives one ApiModel,
 * OnLoadListListener receives a list, and OnInteractionListener receives a bare ApiResponse; each
 * has an error callback with a code and message. Parameter order often differs from ApiInterface,
 * so an implementation must map each argument to the right query key or body. gson() returns the
 * Gson instance the implementation offers to callers.
 */
package me.valvotra.swyncme.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.ArrayList;

import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.CompanyContactData;
import me.valvotra.swyncme.network.models.ContactMatchData;
import me.valvotra.swyncme.network.models.DeviceRequestModel;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.UploadData;
import me.valvotra.swyncme.network.models.UserProfileData;
import me.valvotra.swyncme.network.models.api.ApiModel;

public interface WebService {

    /**
     * Takes no arguments, so whatever it updates comes from the implementation's own state rather
     * than from the caller.
     */
    void updateEndpoint();

    /**
     * The androidx nullness annotations used throughout only inform lint and are not enforced at
     * run time, so null checks still belong in the implementation.
     */
    void register(@NonNull BaseUserData userData, @NonNull OnLoadDetailListener listener);

    /**
     * password may be null, which fits a DELETE on "account" where Retrofit leaves a null query
     * value out.
     */
    void deleteAccount(long userId, @NonNull String token, @Nullable String password, @NonNull OnInteractionListener onInteractionListener);

    void editAccount(@NonNull BaseUserData userData, long userId,
                     @NonNull String token, @NonNull OnLoadDetailListener listener);

    void login(@NonNull String phone, @NonNull String code, @NonNull OnLoadDetailListener onLoadedListener);

    void logout(long userId, @NonNull String token, @NonNull OnInteractionListener listener);

    void invite(long userId, @NonNull String token, @NonNull ArrayList<String> contacts, @NonNull OnInteractionListener listener);

    void resetPassword(@NonNull String mailAddress, @NonNull OnInteractionListener listener);

    void addSyncaContact(long userId, String token, @NonNull String emailOrPhone, @Nullable OnLoadDetailListener listener);

    void addSyncaContactPerId(long userId, String token, @NonNull String id, @Nullable OnLoadDetailListener listener);

    /**
     * Deprecated along with confirmSyncContactChanges and syncContactChanges. The full, delta and
     * update sync methods below take the same DeviceRequestModel and listener types.
     */
    @Deprecated
    void syncContactList(@NonNull DeviceRequestModel deviceRequestData, long userId,
                         @NonNull String token, @NonNull OnLoadDetailListener listener);

    void performFullSync(@NonNull DeviceRequestModel deviceRequestData, long userId,
                         @NonNull String token, @NonNull OnLoadDetailListener listener);

    void performDeltaSync(@NonNull DeviceRequestModel deviceRequestModel, long userId, @NonNull String token, @NonNull OnLoadDetailListener listener);

    /**
     * serverTime lines up with the sync_time query value of ApiInterface.confirmSyncUpdate, the
     * PUT on the sync/update path that performUpdateSync reads with GET.
     */
    void confirmUpdateSync(long userId, @NonNull String token, long serverTime, @NonNull OnLoadDetailListener listener);

    void performUpdateSync(long userId, @NonNull String token, @NonNull OnLoadDetailListener listener);

    void dispatch(@NonNull Integer clientId, Integer platformValue, @NonNull OnLoadDetailListener listener);

    @Deprecated
    void confirmSyncContactChanges(long userId, @NonNull String token, long syncTime, @NonNull OnLoadDetailListener listener);

    @Deprecated
    void syncContactChanges(@NonNull DeviceRequestModel deviceRequest, long userId, @NonNull String token, @NonNull OnLoadDetailListener listener);

    void inviteUserUpdate(long userId, @NonNull String token, @NonNull OnInteractionListener listener);

    void updateLocalIdForSyncaUser(@NonNull ContactMatchData matchData, long userId,
                                   @NonNull String token, @NonNull OnInteractionListener listener);


    /**
     * Answers with a list through OnLoadListListener, whose onDataLoaded also needs an
     * isSyncNeeded flag from the implementation.
     */
    void getAllContactTypes(long userId, String token, int categoryId, OnLoadListListener onDataLoadedListener);

    /**
     * Takes a boolean, while ApiInterface.updatePushSettings sends an int enable, so the
     * implementation converts the flag to a number.
     */
    void updatePushSettings(Long userId, String token, boolean enable, OnInteractionListener listener);

    void addContactInfoToAccount(@NonNull UserProfileData contactInfoData, long userId,
                                 @NonNull String token, @NonNull OnLoadDetailListener listener);

    void deleteAccountContacts(long userId, @NonNull String token, @NonNull String contactId
            , @NonNull OnLoadDetailListener listener);

    /**
     * Deprecated query-based edit. The parameter named oldValue sits in the position where
     * ApiInterface's query overload sends the id value.
     */
    @Deprecated
    void editContactInfoInAccount(long userId, @NonNull String token,
                                      @NonNull String oldValue, int categoryId,
                                      @NonNull String typeId, @NonNull String value,
                                      @NonNull OnLoadDetailListener listener);

    /**
     * itemId and profileData line up with the id query value and the UserProfileData body of the
     * other PUT overload on account/contacts.
     */
    void editContactInfoInAccount(long userId, String token, String itemId, UserProfileData profileData, @NonNull OnLoadDetailListener listener);

    void uploadAvatarImage(@NonNull UploadData uploadData, long userId,
                           @NonNull String token, int categoryId, @NonNull OnLoadDetailListener listener);

    void getUserByValue(long userId, @NonNull String token, @NonNull String value, @NonNull OnLoadDetailListener listener);

    /**
     * There are two verify overloads: this one passes category, type and value, the next passes
     * only a code. Their listeners are not annotated, unlike most detail calls.
     */
    void verify(Long userId, @NonNull String token, int categoryId
            , int typeValue, @NonNull String value, OnLoadDetailListener onVerificationListener);

    void verify(Long userId, String token, String code, OnLoadDetailListener listener);

    /**
     * Removal below uses the same ContactMatchData and list listener. The matching ApiInterface
     * pair differs only by POST versus PUT on addressbook.
     */
    void addUserToAddressbook(Long userId, @NonNull String token,@NonNull ContactMatchData data, @NonNull OnLoadListListener onLoadListListener);

    void deleteUserFromAddressbook(Long userId, @NonNull String token, @NonNull ContactMatchData data, @NonNull OnLoadListListener onLoadListListener);

    /**
     * ApiInterface.setPermission also takes a Content-Type header value, which is not exposed
     * here, so the implementation has to supply it.
     */
    void setPermission(Long userId, @NonNull String token, Long profileId, int allow, int permission, @NonNull OnInteractionListener listener);

    void getCurrentPermissions(Long userId, String token, Long profileId, OnLoadDetailListener listener);

    void requestPermission(Long userId, @NonNull String token, Long profileId, int permission, @NonNull OnInteractionListener listener);

    /**
     * The paging arguments are boxed Integers. A null value passed through unchanged drops that
     * paging parameter from the request.
     */
    void getMyNotifications(Long userId, String token, Integer pageIndex, Integer pagingResults, OnLoadListListener listener);

    void createGroup(@NonNull GroupData groupData, Long userId, @NonNull String token, @NonNull OnLoadDetailListener listener);

    void updateGroup(@NonNull GroupData groupData, Long userId, @NonNull String token, @NonNull String id, @NonNull OnLoadDetailListener listener);

    void deleteGroup(Long userId, @NonNull String token, @NonNull String groupId, @NonNull OnLoadDetailListener listener);

    /**
     * allowBrokerContacts lines up with the boolean allow query parameter of
     * ApiInterface.addCompanyToGroup.
     */
    void addCompanyToGroup(Long userId, @NonNull String token, @NonNull String companyId, @NonNull String groupId, boolean allowBrokerContacts, @NonNull OnLoadDetailListener listener);

    void deleteCompanyFromGroup(Long userId, @NonNull String token, @NonNull String companyId, @NonNull String groupId, @NonNull OnLoadDetailListener listener);

    void addMemberToGroup(@NonNull ArrayList<ApiModel> memberData, Long userId, @NonNull String token, @NonNull String groupId, @NonNull OnLoadDetailListener listener);

    /**
     * memberType lines up with the usertype query value sent next to memberId, so a member is
     * identified by both together.
     */
    void deleteMemberFromGroup(Long userId, @NonNull String token, @NonNull String groupId, int memberType, @NonNull String memberId, @NonNull OnLoadDetailListener listener);

    void updateManualMember(@NonNull ArrayList<ApiModel> memberData, Long userId, @NonNull String token, @NonNull String groupId, @NonNull OnLoadDetailListener listener);

    /**
     * Takes a primitive boolean, so fullSync always has a value, unlike the boxed Boolean in
     * ApiInterface.syncGroupList, which may be null and then omitted.
     */
    void syncGroupList(Long userId, String token, boolean fullSync, OnLoadDetailListener listener);

    void changeGroupPermission(Long userId, String token, String groupId, int groupPermission, OnLoadDetailListener listener);

    void uploadGroupAvatarImage(@NonNull UploadData uploadData, Long userId, @NonNull String token, @NonNull String groupId, @NonNull OnLoadDetailListener listener);

    void changeGroupAdmin(Long userId, @NonNull String token, @NonNull String groupId, long newAdminId, @NonNull OnInteractionListener listener);

    /**
     * Argument order differs from ApiInterface.allowCompanyConnection, which takes the
     * CompanyContactData body first and sends companyId as the id query value.
     */
    void allowCompanyConnection(Long userId, @NonNull String token, @NonNull String companyId, @NonNull CompanyContactData data, boolean allowConnection, @NonNull OnInteractionListener listener);

    void getCompany(Long userId, @NonNull String token, @NonNull String companyId, @NonNull OnLoadDetailListener listener);

    void deleteCompany(Long userId, @NonNull String token, @NonNull String companyId, @NonNull OnLoadDetailListener listener);

    void addCompany(Long userId, @NonNull String token, @NonNull String companyId, @NonNull OnLoadDetailListener listener);

    void getMyProfile(Long userId, @NonNull String token, @NonNull OnLoadDetailListener listener);

    void getStatus(Long userId, @NonNull String token, @NonNull OnLoadDetailListener listener);

    /**
     * Returns the Gson instance held by the implementation, for callers that map JSON themselves.
     */
    Gson gson();

    /**
     * Lines up with ApiInterface.saveManualInviteToServer, which posts to "invite", while invite
     * above maps to "invite/auto". Both send contacts as a list.
     */
    void saveManualInviteToServer(long userId, @NonNull String token, @NonNull ArrayList<String> contacts, @NonNull OnInteractionListener listener);
}
