/*
 * Holds the constants the networking code uses to talk to the backend: relative endpoint paths in
 * Methods, numeric result codes in ResponseCodes, and request parameter names in Params. Nothing
 * here is created or changed at run time; callers read the public static final fields directly.
 * The paths carry no host and no leading slash, so any code that builds a request must supply the
 * base address itself.
 */
package me.valvotra.swyncme.network;

public final class ApiConfig {

    //region METHODS
    public static class Methods {

        /**
         * Each value is a relative path segment. A slash marks a sub-resource, so AccountLogout,
         * AccountAvatar and AccountContacts all sit under the account path that Account names on
         * its own.
         */
        public static final String Status = "status";
        public static final String Verify = "verify";
        public static final String Account = "account";
        public static final String AccountLogout = "account/logout";
        public static final String AccountAvatar = "account/avatar";
        public static final String AccountContacts = "account/contacts";
        public static final String Notification = "notification";
        public static final String Contact = "contact";
        public static final String Dispatcher = "dispatcher";
        public static final String ContactTypes = "contact_types";
        public static final String Addressbook = "addressbook";
        public static final String InviteAuto = "invite/auto";
        public static final String InviteUserUpdate = "invite/userupdate";
        /**
         * Profile is sent as profile/mine and not as plain profile, so the constant name does not
         * match the path word for word.
         */
        public static final String Profile = "profile/mine";
        public static final String GroupAdmin = "group/admin";
        public static final String GroupMember = "group/member";
        public static final String Permission = "permission";
        public static final String GroupPermission = "group/permission";
        public static final String PermissionRequest = "permission/request";
        public static final String GroupCompany = "group/company";
        public static final String PushSettings = "setting/push";
        public static final String Invite = "invite";
        public static final String GroupAvatar = "group/avatar";
        public static final String GroupSync = "group/sync";
        public static final String Group = "group";
        public static final String PwdReset = "pwd/reset";


        /**
         * The contact paths below add an action after a slash, the same way the account paths do,
         * while Contact above is the bare resource.
         */
        public static final String ContactAdd = "contact/add";
        public static final String ContactUpdate = "contact/update";
        public static final String ContactSync = "contact/sync";
        public static final String ContactUpdateLocalId = "contact/localid";
        public static final String Company = "company";
        public static final String CompanyAdd = "company/add";
        /**
         * The {id} placeholder is part of the string and has to be replaced with a real company id
         * before the request is sent. For example, id 42 gives company/42. Sent unreplaced, the
         * braces go out literally.
         */
        public static final String CompanyById = "company/{id}";
        /**
         * The three sync paths share the sync/ prefix and differ only in the last segment: full,
         * delta or update.
         */
        public static final String SyncFull = "sync/full";
        public static final String SyncDelta = "sync/delta";
        public static final String SyncUpdate = "sync/update";
    }
    //endregion

    //region RESPONSES
    public interface ResponseCodes {
        /**
         * The codes mix HTTP-style values (201, 500) with small numbers, and they are compared as
         * plain ints. All eight values are currently distinct, and they must stay that way, or two
         * outcomes could no longer be told apart.
         */
        int Verification_Code_Sent = 201;
        int Login_Invalid_Credentials = 20;
        int Registration_Email_Exists = 11;
        int Registration_Input_Invalid = 70;
        int Usertelephone_Not_Available = 80;
        int Registration_Mail_Or_Number_Used = 76;
        int Verify_Company_Valvotra_Mail = 81;
        int InternalServerError = 500;
    }
    //endregion

    //region PARAMS
    public static class Params {

        /**
         * These are the wire names of request fields. The constant name and the sent key often
         * differ: PW sends password, COUNTRY sends simcountry and PAGE sends pageindex.
         */
        public static final String MAIL = "mail";
        public static final String PW = "password";
        public static final String CODE = "code";
        public static final String TOKEN = "token";
        public static final String CLIENT_ID = "clientid";
        public static final String PLATFORM = "platform";
        public static final String REGION = "region";
        public static final String TELEPHONE_NUMBER = "phone";
        public static final String COUNTRY = "simcountry";
        public static final String SWYNCID = "swyncid";
        public static final String PAGE = "pageindex";
        /**
         * RESULTES is sent as pagingresults and goes together with PAGE when a result list is
         * requested page by page.
         */
        public static final String RESULTES = "pagingresults";
        public static final String LOCALID = "localid";
        public static final String CONTACTS = "contacts";
        public static final String CATEGORY_ID = "categoryid";
        public static final String TYPE_ID = "typeid";
        /**
         * ITEM_ID sends the bare key id, while USER_ID, GROUP_ID and the other ids below use
         * longer names.
         */
        public static final String ITEM_ID = "id";
        public static final String VALUE = "value";
        public static final String PROFILE_ID = "profileid";
        public static final String PERMISSION = "permission";
        public static final String USER_ID = "userid";
        public static final String GROUP_ADMIN_ID = "adminid";
        public static final String GROUP_MEMBER_ID = "memberid";
        public static final String ALLOW = "allow";
        public static final String GROUP_COMPANY_ID = "companyid";
        public static final String PUSH_ENABLE = "enable";
        public static final String LANG = "lang";
        public static final String GROUP_ID = "groupid";
        public static final String GROUP_FULL = "full";
        public static final String GROUP_USERTYPE = "usertype";
        /**
         * SYNC_TIME is the only key here with an underscore, so it has to be copied exactly as
         * written.
         */
        public static final String SYNC_TIME = "sync_time";
    }
    //endregion

}
