/*
 * Declares the backend's Retrofit endpoints. Each method maps to one HTTP verb and a path relative
 * to the base URL of the Retrofit instance that creates it, and returns a Call that sends nothing
 * until it is executed or enqueued. Most calls identify the user with the userid and token query
 * parameters; register, login, resetPassword and dispatch are the four that carry neither. Several
 * paths are shared and are told apart only by verb or by query keys. Responses arrive as
 * ApiResponse, as ApiDetailResponse for one model, or as ApiListResponse<ApiModel> for lists, and
 * WebService declares listener-based methods with matching names and parameters.
 */
package me.valvotra.swyncme.interfaces;

import java.util.ArrayList;

import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.CompanyContactData;
import me.valvotra.swyncme.network.models.ContactMatchData;
import me.valvotra.swyncme.network.models.DeviceRequestModel;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.UploadData;
import me.valvotra.swyncme.network.models.UserProfileData;
import me.valvotra.swyncme.network.models.api.ApiDetailResponse;
import me.valvotra.swyncme.network.models.api.ApiListResponse;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.network.models.api.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths without a leading slash resolve against the path of the base URL. Retrofit keeps the last
 * segment of that base path only when the base URL ends with a slash.
 */
public interface ApiInterface {

    /**
     * All four "account" methods share one path and differ only by verb: POST registers with the
     * BaseUserData body, DELETE removes, PUT edits with a body, and GET logs in with phone and
     * code.
     */
    @POST("account")
    Call<ApiDetailResponse> register(@Body BaseUserData userData);

    @DELETE("account")
    Call<ApiResponse> deleteAccount(@Query("userid") long userId, @Query("token") String token,
                                    @Query("password") String password);

    @PUT("account")
    Call<ApiDetailResponse> editAccount(@Body BaseUserData userData, @Query("userid") long userId, @Query("token") String token);

    @GET("account")
    Call<ApiDetailResponse> login(@Query("phone") String phone, @Query("code") String code);

    @POST("account/logout")
    Call<ApiResponse> logout(@Query("userid") long userId, @Query("token") String token);

    @POST("invite/auto")
    Call<ApiResponse> invite(@Query("userid") long userId, @Query("token") String token,
                             @Query("contacts") ArrayList<String> contacts);

    /**
     * Sends the same repeated contacts parameter as invite, but posts to "invite" rather than
     * "invite/auto".
     */
    @POST("invite")
    Call<ApiResponse> saveManualInviteToServer(@Query("userid") long userId, @Query("token") String token,
                                               @Query("contacts") ArrayList<String> contacts);

    @POST("pwd/reset")
    Call<ApiResponse> resetPassword(@Query("mail") String email);

    /**
     * Both contact/add calls use the same POST path. This one sends the lookup under "value" and
     * the next sends an id under "id", so the request differs only by query key.
     */
    @POST("contact/add")
    Call<ApiDetailResponse> addSyncaContact(@Query("userid") long userId, @Query("token") String token,
                                            @Query("value") String contact);

    @POST("contact/add")
    Call<ApiDetailResponse> addSyncaContactPerId(@Query("userid") long userId, @Query("token") String token,
                                                 @Query("id") String contact);

    /**
     * Full and delta sync send the same DeviceRequestModel body to different paths, and both
     * return a single detail model.
     */
    @POST("sync/full")
    Call<ApiDetailResponse> performFullSync(@Body DeviceRequestModel deviceRequestModel, @Query("userid") long userId, @Query("token") String token);

    @POST("sync/delta")
    Call<ApiDetailResponse> performDeltaSync(@Body DeviceRequestModel deviceRequestModel, @Query("userid") long userId, @Query("token") String token);

    /**
     * The sync/update path is read with GET by performUpdateSync and written with PUT here, which
     * passes sync_time as a long query value.
     */
    @PUT("sync/update")
    Call<ApiDetailResponse> confirmSyncUpdate(@Query("userid") long userId, @Query("token") String token, @Query("sync_time") long syncTime);

    @GET("sync/update")
    Call<ApiDetailResponse> performUpdateSync(@Query("userid") long userId, @Query("token") String token);

    @POST("contact/sync")
    Call<ApiDetailResponse> syncContactList(@Body DeviceRequestModel deviceRequestModel, @Query("userid") long userId, @Query("token") String token);

    /**
     * Carries no user token, so it can run before any login. clientid and platform are boxed
     * Integers, and Retrofit omits either one when it is null.
     */
    @GET("dispatcher")
    Call<ApiDetailResponse> dispatch(@Query("clientid") Integer clientId, @Query("platform") Integer platform);

    /**
     * Uses the same PUT-with-sync_time pattern as confirmSyncUpdate, but on contact/update, whose
     * POST variant below uploads a DeviceRequestModel.
     */
    @PUT("contact/update")
    Call<ApiDetailResponse> confirmSyncContactList(@Query("userid") long userId, @Query("token") String token, @Query("sync_time") long syncTime);

    @POST("contact/update")
    Call<ApiDetailResponse> syncContactChanges(@Body DeviceRequestModel deviceRequestModel, @Query("userid") long userId, @Query("token") String token);

    @POST("invite/userupdate")
    Call<ApiResponse> inviteUserUpdate(@Query("userid") long userId, @Query("token") String token);

    @PUT("contact/localid")
    Call<ApiResponse> updateLocalIdForSyncaUser(@Body ContactMatchData contact, @Query("userid") long userId, @Query("token") String token);

    /**
     * Returns a list response, filtered by the categoryid query value.
     */
    @GET("contact_types")
    Call<ApiListResponse<ApiModel>> getAllContactTypes(@Query("userid") long userId, @Query("token") String token,
                                                       @Query("categoryid") int categoryId);

    /**
     * userId is a boxed Long here and enable is sent as an int. The WebService counterpart takes a
     * boolean, so its implementation has to turn that into a number.
     */
    @POST("setting/push")
    Call<ApiResponse> updatePushSettings(@Query("userid") Long userId, @Query("token") String token, @Query("enable") int enable);

    @POST("account/contacts")
    Call<ApiDetailResponse> addContactInfoToAccount(@Body UserProfileData data, @Query("userid") long userId, @Query("token") String token);

    @DELETE("account/contacts")
    Call<ApiDetailResponse> deleteAccountContacts(@Query("userid") long userId, @Query("token") String token,
                                          @Query("id") String contactId);

    /**
     * There are two PUT overloads on account/contacts. This one sends every field as a query
     * parameter; the next sends a UserProfileData body and puts only id, userid and token in the
     * query.
     */
    @PUT("account/contacts")
    Call<ApiDetailResponse> editContactInfoInAccount(@Query("userid") long userId, @Query("token") String token,
                                                     @Query("id") String contactId, @Query("categoryid") int categoryId,
                                                     @Query("typeid") String typeId, @Query("value") String value);

    @PUT("account/contacts")
    Call<ApiDetailResponse> editContactInfoInAccount(@Body UserProfileData data, @Query("id") String id,
                                                     @Query("userid") long userId, @Query("token") String token);

    @POST("account/avatar")
    Call<ApiDetailResponse> uploadAvatarImage(@Body UploadData uploadData, @Query("userid") long userId, @Query("token") String token, @Query("categoryid") int categoryId);

    @GET("contact")
    Call<ApiDetailResponse> getUserByValue(@Query("userid") long userId, @Query("token") String token,
                                           @Query("value") String phonenumber);

    /**
     * Both verify calls share one path. GET sends the category, type and value, POST sends a code,
     * and both return a detail model.
     */
    @GET("verify")
    Call<ApiDetailResponse> verify(@Query("userid") Long userId, @Query("token") String token,
                                   @Query("categoryid") int categoryId, @Query("typeid") int typeId,
                                   @Query("value") String value);

    @POST("verify")
    Call<ApiDetailResponse> verify(@Query("userid") Long userId, @Query("token") String token, @Query("code") String code);

    /**
     * Adding uses POST and removing uses PUT on the same addressbook path. Each sends a
     * ContactMatchData body and returns a list.
     */
    @POST("addressbook")
    Call<ApiListResponse<ApiModel>> addUserToValvotraAddressbook(@Query("userid") Long userId, @Query("token") String token, @Body ContactMatchData contactData);

    @PUT("addressbook")
    Call<ApiListResponse<ApiModel>> deleteUserFromValvotraAddressbook(@Query("userid") Long userId, @Query("token") String token, @Body ContactMatchData contactData);

    /**
     * The caller supplies the Content-Type header value on each call, and Retrofit drops the
     * header when that value is null.
     */
    @POST("permission")
    Call<ApiResponse> setPermission(@Header("Content-Type") String content_type, @Query("userid") Long userId, @Query("token") String token, @Query("profileid") Long profileId,
                                    @Query("allow") int allow, @Query("permission") int permission);

    @GET("permission")
    Call<ApiDetailResponse> getCurrentPermissions(@Query("userid") Long userId, @Query("token") String token, @Query("profileid") Long profileId);

    @POST("permission/request")
    Call<ApiResponse> requestPermission(@Query("userid") Long userId, @Query("token") String token, @Query("profileid") Long profileId,
                            @Query("permission") int permission);

    /**
     * pageindex and pagingresults are boxed, so passing null leaves that paging parameter out of
     * the query.
     */
    @GET("notification")
    Call<ApiListResponse<ApiModel>> getMyNotifications(@Query("userid") Long userId, @Query("token") String token, @Query("pageindex") Integer pageIndex, @Query("pagingresults") Integer pagingResults);

    @POST("group")
    Call<ApiDetailResponse> createGroup(@Body GroupData data, @Query("userid") Long userId, @Query("token") String token);

    @PUT("group")
    Call<ApiDetailResponse> updateGroup(@Body GroupData data, @Query("userid") Long userId, @Query("token") String token, @Query("id") String groupId);

    @DELETE("group")
    Call<ApiDetailResponse> deleteGroup(@Query("userid") Long userId, @Query("token") String token, @Query("id") String groupId);

    /**
     * allow is a boolean, which Retrofit's default conversion writes as "true" or "false".
     */
    @POST("group/company")
    Call<ApiDetailResponse> addCompanyToGroup(@Query("userid") Long userId, @Query("token") String token, @Query("companyid") String companyId,
                                              @Query("groupid") String groupId, @Query("allow") boolean allow);

    @DELETE("group/company")
    Call<ApiDetailResponse> deleteCompanyFromGroup(@Query("userid") Long userId, @Query("token") String token,
                                                   @Query("companyid") String companyId, @Query("groupid") String groupId);

    /**
     * Members travel in the body as an ApiModel list; POST adds and PUT updates on group/member.
     * The DELETE below removes one member, identified by usertype and memberid in the query.
     */
    @POST("group/member")
    Call<ApiDetailResponse> addMemberToGroup(@Body ArrayList<ApiModel> members, @Query("userid") Long userId, @Query("token") String token, @Query("id") String groupId);

    @DELETE("group/member")
    Call<ApiDetailResponse> deleteMemberFromGroup(@Query("userid") Long userId, @Query("token") String token, @Query("id") String groupId,
                                                  @Query("usertype") int userType, @Query("memberid") String memberId);

    @PUT("group/member")
    Call<ApiDetailResponse> updateManualMember(@Body ArrayList<ApiModel> members, @Query("userid") Long userId, @Query("token") String token, @Query("id") String groupId);

    /**
     * full is a boxed Boolean, so a null value omits the parameter.
     */
    @GET("group/sync")
    Call<ApiDetailResponse> syncGroupList(@Query("userid") Long userId, @Query("token") String token, @Query("full") Boolean fullSync);

    @POST("group/permission")
    Call<ApiDetailResponse> changeGroupPermission(@Query("userid") Long userId, @Query("token") String token, @Query("id") String groupId,
                                           @Query("permission") int permission);

    @POST("group/avatar")
    Call<ApiDetailResponse> uploadGroupAvatarImage(@Body UploadData uploadData, @Query("userid") long userId, @Query("token") String token, @Query("id") String groupId);

    @POST("group/admin")
    Call<ApiResponse> changeGroupAdmin(@Query("userid") Long userId, @Query("token") String token, @Query("id") String groupId,
                                   @Query("adminid") long newAdminId);

    @POST("company")
    Call<ApiResponse> allowCompanyConnection(@Body CompanyContactData data, @Query("userid") Long userId, @Query("token") String token,
                                         @Query("id") String companyId, @Query("allow") boolean allowConnection);

    /**
     * This is the only endpoint with a path parameter: the company id replaces {id}, and Retrofit
     * URL-encodes it. deleteCompany and addCompany send the id as a query value instead.
     */
    @GET("company/{id}")
    Call<ApiDetailResponse> getCompany(@Path("id") String companyId, @Query("userid") Long userId, @Query("token") String token);

    @DELETE("company")
    Call<ApiDetailResponse> deleteCompany(@Query("userid") Long userId, @Query("token") String token, @Query("id") String companyId);

    @GET("company/add")
    Call<ApiDetailResponse> addCompany(@Query("userid") long userId, @Query("token") String token, @Query("id") String companyId);

    @GET("profile/mine")
    Call<ApiDetailResponse> getMyProfile(@Query("userid") Long userId, @Query("token") String token);

    @GET("status")
    Call<ApiDetailResponse> getStatus(@Query("userid") Long userId, @Query("token") String token);
}
