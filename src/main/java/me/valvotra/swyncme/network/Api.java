/*
 * Implements the WebService contract by turning each call into an asynchronous Retrofit request
 * against the configured endpoint and reporting the outcome to a listener. The constructor builds
 * one OkHttpClient and one Gson, and updateEndpoint binds both into the Retrofit proxy held in
 * apiInterface. The client adds an authorization header to every request and takes its TLS socket
 * factory from SslFactoryHelper. The Gson instance carries custom adapters for ApiModel and
 * MemberData. Each public method picks one of three private callback classes by response shape:
 * plain, detail or list. Those callbacks fold HTTP errors, empty bodies, server status codes and
 * transport failures into the listener's error method.
 */
package me.valvotra.swyncme.network;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvitra.android.library.sslsocketfactory.SslFactoryHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.ApiInterface;
import me.valvotra.swyncme.interfaces.OnInteractionListener;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.interfaces.OnLoadListListener;
import me.valvotra.swyncme.interfaces.WebService;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.network.models.CompanyContactData;
import me.valvotra.swyncme.network.models.ContactMatchData;
import me.valvotra.swyncme.network.models.DeviceRequestModel;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.MemberData;
import me.valvotra.swyncme.network.models.UploadData;
import me.valvotra.swyncme.network.models.UserProfileData;
import me.valvotra.swyncme.network.models.api.ApiDetailResponse;
import me.valvotra.swyncme.network.models.api.ApiListResponse;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.network.models.api.ApiResponse;
import me.valvotra.swyncme.utils.ContactTypesUtil;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The only member that changes after construction is apiInterface, which updateEndpoint replaces
 * as a whole. A request already enqueued keeps the Call it was created from, even if the endpoint
 * is swapped afterwards.
 */
public final class Api implements WebService {

    /**
     * Fixed logcat tag shared by all three callback classes; each callback's logTag field names
     * the operation inside the message.
     */
    private final static String TAG = "Api";

    /**
     * Retrofit proxy that every public method reads at call time. It must not be cached elsewhere,
     * because updateEndpoint reassigns it.
     */
    private ApiInterface apiInterface;
    /**
     * Built once and handed to every proxy that updateEndpoint creates, so the header interceptor
     * and socket setup carry over across endpoint changes.
     */
    private OkHttpClient okHttpClient;
    /**
     * Used by the Retrofit converter and returned by gson(), so outside code that parses or writes
     * these models uses the same custom adapters.
     */
    private final Gson gson;


    /**
     * Order matters here: updateEndpoint reads okHttpClient and gson, so both must be assigned
     * before it runs. Otherwise Retrofit would be given a null client or converter and fail to
     * build.
     */
    public Api() {
        okHttpClient = configureOkHttpClient();
        gson = configureGson();
        updateEndpoint();
    }


    /**
     * The client has one application interceptor and a custom TLS socket factory. Its only other
     * settings are OkHttp's defaults.
     */
    private OkHttpClient configureOkHttpClient() {
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // The interceptor runs once per request, so the credentials are read from resources each
        // time rather than captured at startup.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();

                // getBytes() uses the platform default charset, which is UTF-8 on Android. That
                // fixes the bytes that get Base64-encoded.
                String credentials = Valvotra.get().getString(R.string.http_credentials);
                String base = Valvotra.get().getString(R.string.http_basic);
                // The header value is the http_basic string, a single space, then the Base64 of
                // the credentials. NO_WRAP keeps the encoding on one line, because a line break
                // inside a header value would break the request.
                String basic = base + " " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                String headerName = Valvotra.get().getString(R.string.http_header);
                // header() replaces any existing header with the same name rather than adding a
                // second one, so only this value reaches the server.
                requestBuilder.header(headerName, basic);
                // Carries the original method and body into the rebuilt request, so the header is
                // the only difference from what Retrofit produced.
                requestBuilder.method(original.method(), original.body());

                Request request = requestBuilder.build();
                // Passes the modified request down the rest of the chain and returns its response
                // unchanged.
                return chain.proceed(request);
            }
        });


        final SslFactoryHelper.Builder helperBuilder = new SslFactoryHelper.Builder();
        // The socket factory and trust manager come from the same builder, so the pair matches and
        // the handshake checks certificates with that trust manager.
        httpClient.sslSocketFactory(helperBuilder.build(), helperBuilder.trustManager());

        return httpClient.build();
    }

    /**
     * Produces the single Gson used for both request bodies and responses.
     */
    private Gson configureGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        // A deserializer and a serializer are registered separately for each type, one for reading
        // and one for writing.
        gsonBuilder.registerTypeAdapter(ApiModel.class, new ApiModelDeserializer());
        // MemberData needs its own registrations because registerTypeAdapter matches only the
        // exact declared type.
        gsonBuilder.registerTypeAdapter(MemberData.class, new ApiModelDeserializer());
        gsonBuilder.registerTypeAdapter(ApiModel.class, new ApiModelSerializer());
        gsonBuilder.registerTypeAdapter(MemberData.class, new ApiModelSerializer());

        return gsonBuilder.create();
    }

    /**
     * Call this again whenever Valvotra.getEndpoint() changes. The new proxy reuses the existing
     * client and Gson, so only the base URL differs.
     */
    @Override
    public void updateEndpoint() {
        // Retrofit rejects a base URL that does not end in '/', so the slash is appended here. It
        // also makes the relative paths in ApiInterface resolve beneath the endpoint's last path
        // segment instead of replacing it.
        apiInterface = new Retrofit.Builder().baseUrl(Valvotra.getEndpoint() + "/")
                .client(okHttpClient).addConverterFactory(GsonConverterFactory.create(gson))
                .build().create(ApiInterface.class);
    }


    /**
     * Returns the shared instance, not a copy, so its adapters match those Retrofit uses.
     */
    @Override
    public Gson gson() {
        return gson;
    }


    /**
     * Like every method below, this only enqueues the call and returns at once. On Android,
     * Retrofit delivers the listener callback later on the main thread.
     */
    @Override
    public void deleteAccount(long userId, String token, String password, OnInteractionListener interactionListener) {
        Call<ApiResponse> response = apiInterface.deleteAccount(userId, token, password);
        response.enqueue(new ApiResponseCallback("deleteAccount", interactionListener));
    }

    /**
     * Sends only the credentials, with no user id or token. The detail from the response is handed
     * to the listener as it is.
     */
    @Override
    public void login(String emailOrPhone, String pin, OnLoadDetailListener receivedFeatures) {
        Call<ApiDetailResponse> response = apiInterface.login(emailOrPhone, pin);
        response.enqueue(new ApiDetailResponseCallback("login", receivedFeatures));
    }

    @Override
    public void register(BaseUserData user, OnLoadDetailListener receivedFeatures) {
        Call<ApiDetailResponse> response = apiInterface.register(user);
        response.enqueue(new ApiDetailResponseCallback("register", receivedFeatures));
    }

    /**
     * Arguments go to the interface in the same order they arrive here; the methods further down
     * that reorder them need their order kept in step with ApiInterface.
     */
    @Override
    public void editAccount(BaseUserData userData, long userId, String token, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.editAccount(userData, userId, token);
        response.enqueue(new ApiDetailResponseCallback("editAccount", loadDetailListener));
    }

    @Override
    public void uploadAvatarImage(UploadData data, long userId, String token, int idType, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.uploadAvatarImage(data, userId, token, idType);
        response.enqueue(new ApiDetailResponseCallback("uploadAvatarImage", loadDetailListener));
    }

    @Override
    public void deleteAccountContacts(long userId, String token, String id, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.deleteAccountContacts(userId, token, id);
        response.enqueue(new ApiDetailResponseCallback("deleteAccountContacts", loadDetailListener));
    }

    @Override
    public void addContactInfoToAccount(UserProfileData userData, long userId, String token, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.addContactInfoToAccount(userData, userId, token);
        response.enqueue(new ApiDetailResponseCallback("addContactInfoToAccount", loadDetailListener));
    }

    @Override
    public void editContactInfoInAccount(long userId, String token, String itemId, UserProfileData userData,
                                         OnLoadDetailListener loadDetailListener) {
        // The interface takes the body and item id before the user id and token, which is the
        // reverse of this method's parameter order.
        Call<ApiDetailResponse> response = apiInterface.editContactInfoInAccount(userData, itemId, userId, token);
        response.enqueue(new ApiDetailResponseCallback("editContactInfoInAccount", loadDetailListener));
    }

    @Deprecated
    @Override
    public void editContactInfoInAccount(long userId, String token, String id, int contact_type_id, String value, String type,
                                         OnLoadDetailListener loadDetailListener) {
        // Logs under the same tag as the newer overload, so log lines alone do not show which
        // variant ran.
        Call<ApiDetailResponse> response = apiInterface.editContactInfoInAccount(userId, token, id, contact_type_id, value, type);
        response.enqueue(new ApiDetailResponseCallback("editContactInfoInAccount", loadDetailListener));
    }

    @Override
    public void logout(long userId, String token, OnInteractionListener interactionListener) {
        Call<ApiResponse> response = apiInterface.logout(userId, token);
        response.enqueue(new ApiResponseCallback("logout", interactionListener));
    }

    @Override
    public void getUserByValue(long userId, String token, String value, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.getUserByValue(userId, token, value);
        response.enqueue(new ApiDetailResponseCallback("getUserByValue", loadDetailListener));
    }


    @Override
    public void addSyncaContact(long userId, String token, String emailOrPhone, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.addSyncaContact(userId, token, emailOrPhone);
        response.enqueue(new ApiDetailResponseCallback("addSyncaContact", loadDetailListener));
    }

    @Override
    public void addSyncaContactPerId(long userId, String token, String valvotraContactId, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.addSyncaContactPerId(userId, token, valvotraContactId);
        // Logs under "addSyncaContact", the same tag as the lookup by email or phone above.
        response.enqueue(new ApiDetailResponseCallback("addSyncaContact", loadDetailListener));
    }

    @Override
    public void updateLocalIdForSyncaUser(ContactMatchData valvotraContacts, long userId, String token, OnInteractionListener interactionListener) {
        Call<ApiResponse> response = apiInterface.updateLocalIdForSyncaUser(valvotraContacts, userId, token);
        response.enqueue(new ApiResponseCallback("updateLocalIdForSyncaUser", interactionListener));
    }

    @Deprecated
    @Override
    public void syncContactList(DeviceRequestModel data, long user_id, String authorization_token, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.syncContactList(data, user_id, authorization_token);
        response.enqueue(new ApiDetailResponseCallback("syncContactList", loadDetailListener));
    }

    @Deprecated
    @Override
    public void syncContactChanges(DeviceRequestModel data, long user_id, String authorization_token, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.syncContactChanges(data, user_id, authorization_token);
        response.enqueue(new ApiDetailResponseCallback("syncContactChanges", loadDetailListener));
    }

    @Override
    public void confirmSyncContactChanges(long user_id, String authorization_token, long sync_id, OnLoadDetailListener loadDetailListener) {
        // Goes through the interface method confirmSyncContactList and passes the sync_id the
        // caller supplies.
        Call<ApiDetailResponse> response = apiInterface.confirmSyncContactList(user_id, authorization_token, sync_id);
        response.enqueue(new ApiDetailResponseCallback("confirmSyncContactChanges", loadDetailListener));
    }


    @Override
    public void getAllContactTypes(long userId, String token, final int categoryId, final OnLoadListListener loadListListener) {
        // The wrapper adds one side effect before the caller's listener runs. Errors pass straight
        // through.
        OnLoadListListener wrappedLoadListListener = new OnLoadListListener() {
            @Override
            public void onDataLoaded(List<ApiModel> data, boolean fromCache) {
                // The file is written before the caller is notified, so by the time onDataLoaded
                // reaches the caller the write has already happened. The categoryId captured from
                // the enclosing call decides where it goes.
                ContactTypesUtil.writeContactTypesToFile(data, categoryId);
                // fromCache is forced to false whatever value arrives. ApiListResponseCallback
                // always passes false in any case.
                loadListListener.onDataLoaded(data, false);
            }

            @Override
            public void onDataLoadError(int code, String message, Throwable throwable) {
                // On error nothing is written, so whatever was stored earlier for this category
                // stays as it was.
                loadListListener.onDataLoadError(code, message, throwable);
            }
        };

        Call<ApiListResponse<ApiModel>> response = apiInterface.getAllContactTypes(userId, token, categoryId);
        response.enqueue(new ApiListResponseCallback("getAllContactTypes", wrappedLoadListListener));
    }

    @Override
    public void dispatch(Integer clientId, Integer platformValue, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.dispatch(clientId, platformValue);
        response.enqueue(new ApiDetailResponseCallback("dispatch", loadDetailListener));
    }


    @Override
    public void saveManualInviteToServer(long userId, String authorizationToken, ArrayList<String> phoneNumberList, OnInteractionListener interactionListener) {
        Call<ApiResponse> response = apiInterface.saveManualInviteToServer(userId, authorizationToken, phoneNumberList);
        response.enqueue(new ApiResponseCallback("saveManualInviteToServer", interactionListener));
    }


    @Override
    public void invite(long user_id, String authorization_token, ArrayList<String> emails_phones, OnInteractionListener interactionListener) {
        Call<ApiResponse> response = apiInterface.invite(user_id, authorization_token, emails_phones);
        response.enqueue(new ApiResponseCallback("invite", interactionListener));
    }

    @Override
    public void inviteUserUpdate(long user_id, String authorization_token, OnInteractionListener interactionListener) {
        Call<ApiResponse> response = apiInterface.inviteUserUpdate(user_id, authorization_token);
        response.enqueue(new ApiResponseCallback("inviteUserUpdate", interactionListener));
    }

    /**
     * offset and limit are forwarded unchanged for paging, and the resulting list goes to the
     * listener without any further filtering.
     */
    @Override
    public void getMyNotifications(Long user_id, String authorization_token, Integer offset, Integer limit, OnLoadListListener loadListListener) {
        Call<ApiListResponse<ApiModel>> response = apiInterface.getMyNotifications(user_id, authorization_token, offset, limit);
        response.enqueue(new ApiListResponseCallback("getMyNotifications", loadListListener));
    }


    @Override
    public void getCurrentPermissions(Long user_id, String authorization_token, Long group_id, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.getCurrentPermissions(user_id, authorization_token, group_id);
        response.enqueue(new ApiDetailResponseCallback("getCurrentPermissions", loadDetailListener));
    }

    @Override
    public void setPermission(Long user_id, String authorization_token, Long group_id, int type, int value, OnInteractionListener interactionListener) {
        // The literal "application/json" is the first argument of this interface call, ahead of
        // the ids.
        Call<ApiResponse> response = apiInterface.setPermission("application/json", user_id, authorization_token, group_id, type, value);
        response.enqueue(new ApiResponseCallback("setPermission", interactionListener));
    }

    @Override
    public void requestPermission(Long user_id, String authorization_token, Long group_id, int type, OnInteractionListener interactionListener) {
        Call<ApiResponse> response = apiInterface.requestPermission(user_id, authorization_token, group_id, type);
        response.enqueue(new ApiResponseCallback("requestPermission", interactionListener));
    }

    @Override
    public void getMyProfile(Long user_id, String authorization_token, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.getMyProfile(user_id, authorization_token);
        response.enqueue(new ApiDetailResponseCallback("getMyProfile", loadDetailListener));
    }


    @Override
    public void getStatus(Long user_id, String authorization_token, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.getStatus(user_id, authorization_token);
        response.enqueue(new ApiDetailResponseCallback("getStatus", loadDetailListener));
    }

    /**
     * This overload sends a type and id along with the pin, while the one below sends only the
     * pin. Both log as "verify".
     */
    @Override
    public void verify(Long user_id, String authorization_token, int type, int id, String pin, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.verify(user_id, authorization_token, type, id, pin);
        response.enqueue(new ApiDetailResponseCallback("verify", loadDetailListener));
    }

    @Override
    public void verify(Long user_id, String authorization_token, String pin, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.verify(user_id, authorization_token, pin);
        response.enqueue(new ApiDetailResponseCallback("verify", loadDetailListener));
    }

    @Override
    public void resetPassword(String emailOrPhone, OnInteractionListener interactionListener) {
        Call<ApiResponse> response = apiInterface.resetPassword(emailOrPhone);
        response.enqueue(new ApiResponseCallback("resetPassword", interactionListener));
    }


    @Override
    public void updatePushSettings(Long user_id, String authorization_token, boolean enabled, OnInteractionListener interactionListener) {
        // The boolean is sent as 1 or 0, so enabled = true goes out as 1.
        Call<ApiResponse> response = apiInterface.updatePushSettings(user_id, authorization_token, enabled ? 1 : 0);
        // The log tag is "pushSettings", not the method name, so search logs for that string.
        response.enqueue(new ApiResponseCallback("pushSettings", interactionListener));
    }

    // Groups
    @Override
    public void syncGroupList(Long user_id, String authorization_token, boolean full, OnLoadDetailListener loadDetailListener) {
        // The full flag is passed through unchanged. The response arrives as a single detail
        // object.
        Call<ApiDetailResponse> response = apiInterface.syncGroupList(user_id, authorization_token, full);
        response.enqueue(new ApiDetailResponseCallback("syncGroupList", loadDetailListener));
    }

    @Override
    public void createGroup(GroupData data, Long user_id, String authorization_token, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.createGroup(data, user_id, authorization_token);
        response.enqueue(new ApiDetailResponseCallback("createGroup", loadDetailListener));
    }

    @Override
    public void deleteGroup(Long user_id, String authorization_token, String group_id, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.deleteGroup(user_id, authorization_token, group_id);
        response.enqueue(new ApiDetailResponseCallback("deleteGroup", loadDetailListener));
    }

    @Override
    public void updateGroup(GroupData data, Long user_id, String authorization_token, String group_id, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.updateGroup(data, user_id, authorization_token, group_id);
        response.enqueue(new ApiDetailResponseCallback("updateGroup", loadDetailListener));
    }

    @Override
    public void changeGroupAdmin(Long user_id, String authorization_token, String group_id, long new_admin_user_id, OnInteractionListener interactionListener) {
        Call<ApiResponse> response = apiInterface.changeGroupAdmin(user_id, authorization_token, group_id, new_admin_user_id);
        response.enqueue(new ApiResponseCallback("changeGroupAdmin", interactionListener));
    }

    @Override
    public void changeGroupPermission(Long user_id, String authorization_token, String group_id, int permission, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.changeGroupPermission(user_id, authorization_token, group_id, permission);
        response.enqueue(new ApiDetailResponseCallback("changeGroupPermission", loadDetailListener));
    }

    @Override
    public void deleteMemberFromGroup(Long user_id, String authorization_token, String group_id, int memberType, String memberId,
                                      OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.deleteMemberFromGroup(user_id, authorization_token, group_id, memberType, memberId);
        response.enqueue(new ApiDetailResponseCallback("deleteMemberFromGroup", loadDetailListener));
    }

    @Override
    public void addMemberToGroup(ArrayList<ApiModel> memberData, Long user_id, String authorization_token, String group_id, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.addMemberToGroup(memberData, user_id, authorization_token, group_id);
        response.enqueue(new ApiDetailResponseCallback("addMemberToGroup", loadDetailListener));
    }

    @Override
    public void addCompanyToGroup(Long user_id, String authorization_token, String company_id, String group_id, boolean givePermission, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.addCompanyToGroup(user_id, authorization_token, company_id, group_id, givePermission);
        response.enqueue(new ApiDetailResponseCallback("addCompanyToGroup", loadDetailListener));
    }

    @Override
    public void deleteCompanyFromGroup(Long user_id, String authorization_token, String company_id, String group_id, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.deleteCompanyFromGroup(user_id, authorization_token, company_id, group_id);
        response.enqueue(new ApiDetailResponseCallback("deleteCompanyFromGroup", loadDetailListener));
    }

    @Override
    public void updateManualMember(ArrayList<ApiModel> memberData, Long user_id, String authorization_token, String group_id, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.updateManualMember(memberData, user_id, authorization_token, group_id);
        response.enqueue(new ApiDetailResponseCallback("updateManualMember", loadDetailListener));
    }

    @Override
    public void uploadGroupAvatarImage(UploadData imageData, Long user_id, String authorization_token, String group_id, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.uploadGroupAvatarImage(imageData, user_id, authorization_token, group_id);
        response.enqueue(new ApiDetailResponseCallback("uploadGroupAvatarImage", loadDetailListener));
    }

    // Company
    @Override
    public void addCompany(Long user_id, String authorization_token, String name, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.addCompany(user_id, authorization_token, name);
        response.enqueue(new ApiDetailResponseCallback("addCompany", loadDetailListener));
    }

    @Override
    public void deleteCompany(Long user_id, String authorization_token, String company_id, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.deleteCompany(user_id, authorization_token, company_id);
        response.enqueue(new ApiDetailResponseCallback("deleteCompany", loadDetailListener));
    }

    @Override
    public void allowCompanyConnection(Long user_id, String authorization_token, String company_id, CompanyContactData contactData, boolean connect, OnInteractionListener interactionListener) {
        // The interface takes the contact data first and the company id after the token, unlike
        // this method's parameter order.
        Call<ApiResponse> response = apiInterface.allowCompanyConnection(contactData, user_id, authorization_token, company_id, connect);
        response.enqueue(new ApiResponseCallback("allowCompanyConnection", interactionListener));
    }

    @Override
    public void getCompany(Long user_id, String authorization_token, String company_id, OnLoadDetailListener loadDetailListener) {
        // company_id moves to the front for the interface call, so keep this order in step with
        // ApiInterface.
        Call<ApiDetailResponse> response = apiInterface.getCompany(company_id, user_id, authorization_token);
        response.enqueue(new ApiDetailResponseCallback("getCompany", loadDetailListener));
    }

    // Valvotra addressbook
    @Override
    public void addUserToAddressbook(Long user_id, String authorization_token, ContactMatchData matchData, OnLoadListListener loadListListener) {
        // Wraps the interface method addUserToValvotraAddressbook and returns its result as a
        // list.
        Call<ApiListResponse<ApiModel>> response = apiInterface.addUserToValvotraAddressbook(user_id, authorization_token, matchData);
        response.enqueue(new ApiListResponseCallback("addUserToValvotraAddressbook", loadListListener));
    }

    @Override
    public void deleteUserFromAddressbook(Long user_id, String authorization_token, ContactMatchData matchData, OnLoadListListener loadListListener) {
        Call<ApiListResponse<ApiModel>> response = apiInterface.deleteUserFromValvotraAddressbook(user_id, authorization_token, matchData);
        // The listener receives the list from the response; this class sends no separate
        // confirmation.
        response.enqueue(new ApiListResponseCallback("deleteUserFromAddressbook", loadListListener));
    }

    // NEW SYNC
    @Override
    public void performDeltaSync(DeviceRequestModel data, long user_id, String authorization_token, OnLoadDetailListener loadDetailListener) {
        // performDeltaSync and performFullSync send the same DeviceRequestModel shape. Only the
        // interface endpoint differs.
        Call<ApiDetailResponse> response = apiInterface.performDeltaSync(data, user_id, authorization_token);
        response.enqueue(new ApiDetailResponseCallback("performDeltaSync", loadDetailListener));
    }

    @Override
    public void performFullSync(DeviceRequestModel data, long user_id, String authorization_token, OnLoadDetailListener loadDetailListener) {
        Call<ApiDetailResponse> response = apiInterface.performFullSync(data, user_id, authorization_token);
        response.enqueue(new ApiDetailResponseCallback("performFullSync", loadDetailListener));
    }


    @Override
    public void performUpdateSync(long user_id, String authorization_token, OnLoadDetailListener loadDetailListener) {
        // Sends no device data, just the user id and token. The result arrives as a detail object.
        Call<ApiDetailResponse> response = apiInterface.performUpdateSync(user_id, authorization_token);
        response.enqueue(new ApiDetailResponseCallback("performUpdateSync", loadDetailListener));
    }

    @Override
    public void confirmUpdateSync(long user_id, String authorization_token, long sync_id, OnLoadDetailListener loadDetailListener) {
        // Goes through the interface method confirmSyncUpdate, passing the sync_id given by the
        // caller.
        Call<ApiDetailResponse> response = apiInterface.confirmSyncUpdate(user_id, authorization_token, sync_id);
        response.enqueue(new ApiDetailResponseCallback("confirmUpdateSync", loadDetailListener));
    }


    /**
     * Turns a list response into exactly one listener call. The checks run in order: the HTTP
     * status first, then a null body, then the statuscode field inside the body.
     */
    private class ApiListResponseCallback implements Callback<ApiListResponse<ApiModel>> {

        private String logTag;
        private OnLoadListListener loadListListener;

        ApiListResponseCallback(String tag, OnLoadListListener loadListListener) {
            this.logTag = tag;
            this.loadListListener = loadListListener;
        }

        @Override
        public void onResponse(Call<ApiListResponse<ApiModel>> call, retrofit2.Response<ApiListResponse<ApiModel>> response) {
            Log.v(TAG, "[" + logTag + ".onResponse]");
            // isSuccessful covers HTTP 200 through 299. Any other code skips the body checks and
            // reports the HTTP code directly.
            if (response.isSuccessful()) {
                // A 2xx reply with no body is reported as code -1. The message includes the reason
                // phrase, for example "Body is null (No Content)".
                if (response.body() == null) {
                    loadListListener.onDataLoadError(-1, "Body is null (" + response.message() + ")", null);
                } else if (response.body().statuscode != HttpURLConnection.HTTP_OK) {
                    loadListListener.onDataLoadError(response.body().statuscode, response.body().errormessage, null);
                } else {
                    // Only list() from the body reaches the listener, and fromCache is always
                    // false here.
                    loadListListener.onDataLoaded(response.body().list(), false);
                }
            } else {
                // The error body is not parsed. The listener gets the HTTP code and reason phrase
                // with a null throwable, for example 500 and the server's phrase.
                loadListListener.onDataLoadError(response.code(), response.message(), null);
            }


        }

        @Override
        public void onFailure(Call<ApiListResponse<ApiModel>> call, Throwable t) {
            Log.v(TAG, "[" + logTag + ".onFailure]");
            // Code -1 is also used for a null body; the non-null throwable is what tells a failure
            // apart. For example, the message here reads "unknown error during
            // getMyNotifications".
            loadListListener.onDataLoadError(-1, "unknown error during " + logTag, t);
        }
    }

    /**
     * Same decision order as the list callback, but it delivers only the body's detail field
     * through onDataLoaded.
     */
    private class ApiDetailResponseCallback implements Callback<ApiDetailResponse> {

        private String logTag;
        private OnLoadDetailListener loadDetailListener;

        ApiDetailResponseCallback(String tag, OnLoadDetailListener loadDetailListener) {
            this.logTag = tag;
            this.loadDetailListener = loadDetailListener;
        }

        @Override
        public void onResponse(Call<ApiDetailResponse> call, retrofit2.Response<ApiDetailResponse> response) {
            // Logs the whole Response's toString, which includes the HTTP code and URL. The list
            // callback logs only its tag.
            Log.v(TAG, "[" + logTag + ".onResponse] " + response);

            if (response.isSuccessful()) {
                if (response.body() == null) {
                    loadDetailListener.onDetailDataLoadError(-1, "Body is null (" + response.message() + ")", null);
                } else if (response.body().statuscode != HttpURLConnection.HTTP_OK) {
                    loadDetailListener.onDetailDataLoadError(response.body().statuscode, response.body().errormessage, null);
                } else {
                    // Only detail is forwarded, so statuscode and errormessage are dropped on
                    // success.
                    loadDetailListener.onDataLoaded(response.body().detail);
                }
            } else {
                // As with lists, the error body is ignored and only the HTTP code and message
                // reach the listener.
                loadDetailListener.onDetailDataLoadError(response.code(), response.message(), null);
            }
        }

        @Override
        public void onFailure(Call<ApiDetailResponse> call, Throwable t) {
            Log.v(TAG, "[" + logTag + ".onFailure]");
            // The throwable is passed through so the caller can inspect the cause. The code is -1,
            // as for a null body.
            loadDetailListener.onDetailDataLoadError(-1, "unknown error during " + logTag, t);
        }
    }

    /**
     * Used for calls whose result is just a status. Unlike the other two callbacks, it passes the
     * entire parsed body to onSuccess.
     */
    private class ApiResponseCallback implements Callback<ApiResponse> {

        private String logTag;
        private OnInteractionListener interactionListener;

        ApiResponseCallback(String tag, OnInteractionListener interactionListener) {
            this.logTag = tag;
            this.interactionListener = interactionListener;
        }

        @Override
        public void onResponse(Call<ApiResponse> call, retrofit2.Response<ApiResponse> response) {
            // Logs the OkHttp request (method and URL) next to the operation tag, which helps
            // match log lines to calls.
            Log.v(TAG, "[onResponse] " + logTag + " / " + call.request());
            if (response.isSuccessful()) {
                if (response.body() == null) {
                    interactionListener.onFailure(-1, "Body is null (" + response.message() + ")", null);
                } else if (response.body().statuscode != HttpURLConnection.HTTP_OK) {
                    interactionListener.onFailure(response.body().statuscode, response.body().errormessage, null);
                } else {
                    // The listener gets the full ApiResponse, including statuscode, which is 200
                    // at this point.
                    interactionListener.onSuccess(response.body());
                }
            } else {
                // A non-2xx HTTP reply goes to onFailure with the HTTP code, separate from errors
                // that the server reports inside a 2xx body.
                interactionListener.onFailure(response.code(), response.message(), null);
            }
        }

        @Override
        public void onFailure(Call<ApiResponse> call, Throwable t) {
            Log.v(TAG, "[" + logTag + ".onFailure]");
            // Transport and parse failures end here with code -1 and the tag in the message, for
            // example "unknown error during logout".
            interactionListener.onFailure(-1, "unknown error during " + logTag, t);
        }

    }

}
