/*
 * Keeps the user's groups in step between the server API and a local DAO cache, and reports each
 * outcome to one DataHandlerCallback. Each public method either reads or clears the cache and
 * reports at once, or sends a request with the credentials read in the constructor. In that
 * request's listener it writes the returned group or group list to mDao, then calls makeCallback,
 * makeListCallback or makeStatusCallback. Every call is tagged with a HandlerResponseCode so the
 * callback can tell operations apart, and server failures are logged and passed to
 * makeErrorCallback with that same code. Most member and group edits share UpdateGroupListener,
 * which caches the group the server sends back.
 */
package me.valvotra.swyncme.network.models.datahandler;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.interfaces.OnInteractionListener;
import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.network.models.GroupData;
import me.valvotra.swyncme.network.models.SyncResponse;
import me.valvotra.swyncme.network.models.UploadData;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import me.valvotra.swyncme.network.models.api.ApiResponse;

public final class GroupDataHandler extends BaseDataHandler<GroupData> {
    private static final String TAG = "GroupDataHandler";

    /**
     * Set once in the constructor and not reassigned in this class; every server request below
     * sends its user ID and auth token.
     */
    private UserAuthData userAuthData = null;

    public GroupDataHandler(Context context, DataHandlerCallback<GroupData> callback) {
        // The DAO from GroupDataDaoFactory goes to the base class together with the callback.
        super(GroupDataDaoFactory.getGroupDataDao(context), callback);
        userAuthData = Valvotra.get().userAuthentication().userData();
    }

    public void fullSync() {
        final HandlerResponseCode responseCode = HandlerResponseCode.FULL_SYNC;

        // Passes true as the sync flag and stores the result with mDao.save, whereas updateSync
        // passes false and uses mDao.update; in both, the same list goes to the callback with the
        // DAO's result as the success flag.
        Valvotra.api().syncGroupList(userAuthData.getUserID(), userAuthData.getAuthToken(), true, new OnLoadDetailListener() {
            @Override
            public void onDataLoaded(ApiModel data) {
                ArrayList<GroupData> groups = ((SyncResponse) data).getGroups();

                boolean success = mDao.save(groups);

                makeListCallback(groups, success, responseCode);
            }

            @Override
            public void onDetailDataLoadError(int errorCode, String message, Throwable cause) {
                Log.v(TAG, "errorCode: " + errorCode + " message: " + message);
                makeErrorCallback(responseCode);
            }
        });
    }

    public void updateSync() {
        final HandlerResponseCode responseCode = HandlerResponseCode.UPDATE_SYNC;

        Valvotra.api().syncGroupList(userAuthData.getUserID(), userAuthData.getAuthToken(), false, new OnLoadDetailListener() {
            @Override
            public void onDataLoaded(ApiModel data) {
                ArrayList<GroupData> groups = ((SyncResponse) data).getGroups();

                boolean success = mDao.update(groups);

                makeListCallback(groups, success, responseCode);
            }

            @Override
            public void onDetailDataLoadError(int errorCode, String message, Throwable cause) {
                Log.v(TAG, "errorCode: " + errorCode + " message: " + message);
                makeErrorCallback(responseCode);
            }
        });
    }

    /**
     * Reads straight from the cache with no server call, and reports success as true without
     * checking what the DAO returned.
     */
    public void groups() {
        List<GroupData> data = mDao.get();
        makeListCallback(data, true, HandlerResponseCode.GROUPS);
    }

    /**
     * Looks up one cached group by id and reports it with success true, whether or not a group was
     * found.
     */
    public void groupById(String groupId) {
        GroupData data = (GroupData) mDao.getById(groupId);

        makeCallback(data, true, HandlerResponseCode.GROUP);
    }

    public void delete(String id) {
        final HandlerResponseCode responseCode = HandlerResponseCode.DELETE;

        // The server response goes to OnDeletingDetailListener, which receives the DELETE code and
        // the group id.
        Valvotra.api().deleteGroup(userAuthData.getUserID(), userAuthData.getAuthToken(), id, new OnDeletingDetailListener(responseCode, id));
    }

    /**
     * Clears the whole local group cache without contacting the server; the callback gets only the
     * DAO's result under DELETE_CACHE.
     */
    public void delete() {
        boolean success = mDao.delete();
        makeStatusCallback(success, HandlerResponseCode.DELETE_CACHE);
    }

    public void create(GroupData item) {
        final HandlerResponseCode responseCode = HandlerResponseCode.CREATE;

        Valvotra.api().createGroup(item, userAuthData.getUserID(), userAuthData.getAuthToken(), new OnLoadDetailListener() {
            @Override
            public void onDataLoaded(ApiModel data) {
                // The group returned by the server, not the item passed in, is cached and handed
                // to the callback, so the caller receives the server's version.
                GroupData group = (GroupData) data;

                boolean success = mDao.add(group);

                makeCallback(group, success, responseCode);
            }

            @Override
            public void onDetailDataLoadError(int errorCode, String message, Throwable cause) {
                Log.v(TAG, "errorCode: " + errorCode + " message: " + message);
                makeErrorCallback(responseCode);
            }
        });
    }

    //update group
    public void update(GroupData item) {
        final HandlerResponseCode responseCode = HandlerResponseCode.UPDATE;

        // The item's own id names the group on the server, and UpdateGroupListener writes the
        // returned group over the cached copy.
        Valvotra.api().updateGroup(item, userAuthData.getUserID(), userAuthData.getAuthToken(), item.getItemID(), new UpdateGroupListener(responseCode));
    }

    //change group admin, then resync the group list
    public void changeGroupAdmin(String groupId, long adminId) {
        final HandlerResponseCode responseCode = HandlerResponseCode.CHANGE_ADMIN;

        Valvotra.api().changeGroupAdmin(userAuthData.getUserID(), userAuthData.getAuthToken(), groupId, adminId, new OnInteractionListener() {
            @Override
            public void onSuccess(ApiResponse data) {
                // Runs only after the admin change succeeds. This second request refreshes the
                // cached list with mDao.update, and the callback reports just a status, not the
                // groups. A failure at either step produces an error callback with CHANGE_ADMIN.
                Valvotra.api().syncGroupList(userAuthData.getUserID(), userAuthData.getAuthToken(), false, new OnLoadDetailListener() {
                    @Override
                    public void onDataLoaded(ApiModel data) {
                        ArrayList<GroupData> groups = ((SyncResponse) data).getGroups();

                        boolean success = mDao.update(groups);

                        makeStatusCallback(success, responseCode);
                    }

                    @Override
                    public void onDetailDataLoadError(int errorCode, String message, Throwable cause) {
                        Log.v(TAG, "errorCode: " + errorCode + " message: " + message);
                        makeErrorCallback(responseCode);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String message, Throwable cause) {
                Log.v(TAG, "errorCode: " + errorCode + " message: " + message);
                makeErrorCallback(responseCode);
            }
        });
    }

    //upload group avatar
    public void uploadAvatarImage(String id, UploadData image) {
        final HandlerResponseCode responseCode = HandlerResponseCode.UPLOAD_AVATAR;

        // Shares UpdateGroupListener, so the group returned after the upload replaces the cached
        // one under UPLOAD_AVATAR.
        Valvotra.api().uploadGroupAvatarImage(image, userAuthData.getUserID(), userAuthData.getAuthToken(), id, new UpdateGroupListener(responseCode));
    }

    //delete one member (myself for example) from a group and drop the group from the cache
    public void leaveGroup(final String groupId, String invitationKey) {
        final HandlerResponseCode responseCode = HandlerResponseCode.LEAVE_GROUP;

        // The member type is fixed at 1 here. Only onDataLoaded is overridden: the response body
        // is ignored and the group is dropped from the cache by groupId, which is final so the
        // listener can read it. Errors still go through UpdateGroupListener's handler.
        Valvotra.api().deleteMemberFromGroup(userAuthData.getUserID(), userAuthData.getAuthToken(), groupId, 1, invitationKey, new UpdateGroupListener(responseCode) {
            @Override
            public void onDataLoaded(ApiModel data) {
                boolean success = mDao.delete(groupId);

                makeStatusCallback(success, responseCode);
            }
        });
    }

    //delete member from a group
    public void removeMember(String id, int memberType, String idKey) {
        final HandlerResponseCode responseCode = HandlerResponseCode.DELETE_MEMBER;

        // As in addMember and updateManualMember, the group the server sends back is written over
        // the cached copy.
        Valvotra.api().deleteMemberFromGroup(userAuthData.getUserID(), userAuthData.getAuthToken(), id, memberType, idKey, new UpdateGroupListener(responseCode));
    }

    //add one or more members to a group
    public void addMember(String id, ArrayList<ApiModel> list) {
        final HandlerResponseCode responseCode = HandlerResponseCode.ADD_MEMBER;

        Valvotra.api().addMemberToGroup(list, userAuthData.getUserID(), userAuthData.getAuthToken(), id, new UpdateGroupListener(responseCode));
    }

    //update manual member
    public void updateManualMember(String id, ArrayList<ApiModel> list) {
        final HandlerResponseCode responseCode = HandlerResponseCode.UPDATE_MEMBER;

        Valvotra.api().updateManualMember(list, userAuthData.getUserID(), userAuthData.getAuthToken(), id, new UpdateGroupListener(responseCode));
    }

    //change group permission; permission 0 removes the group from the cache
    public void changeGroupPermission(String id, int permissionNumber) {
        final HandlerResponseCode responseCode = HandlerResponseCode.CHANGE_PERMISSION;

        Valvotra.api().changeGroupPermission(userAuthData.getUserID(), userAuthData.getAuthToken(), id, permissionNumber, new OnLoadDetailListener() {

            @Override
            public void onDataLoaded(ApiModel data) {
                Log.v(TAG, "[onDataLoaded] data " + data);

                GroupData group = (GroupData) data;

                boolean success;
                // Example: a response with permission 0 deletes the cached group by its id, yet
                // the callback still receives that group; any other value, such as 1, stores it
                // with mDao.add.
                if (group.permission() == 0) {
                    success = mDao.delete(group.getItemID() );
                } else {
                    success = mDao.add(group);
                }

                makeCallback(group, success, responseCode);
            }

            @Override
            public void onDetailDataLoadError(int errorCode, String message, Throwable cause) {
                Log.v(TAG, "errorCode: " + errorCode + " message: " + message);
                makeErrorCallback(responseCode);
            }
        });
    }

    public void addCompany(final GroupData groupData, String companyID, boolean allowAllConnection) {
        final HandlerResponseCode responseCode = HandlerResponseCode.ADD_COMPANY_TO_GROUP;

        // groupData is final so the listener can change it; the server reply is read as the
        // affected CompanyUserData.
        Valvotra.api().addCompanyToGroup(userAuthData.getUserID(), userAuthData.getAuthToken(), companyID, groupData.getItemID(), allowAllConnection, new OnLoadDetailListener() {
            @Override
            public void onDataLoaded(ApiModel data) {
                Log.v(TAG, "[onDataLoaded] data " + data);

                CompanyUserData companyUserData = (CompanyUserData) data;

                // The caller's groupData is changed in place before storing, so the caller sees
                // the company even if the update fails; a refused company is not added.
                if (allowAllConnection) {
                    groupData.addCompany(companyUserData);
                }

                // The whole caller-owned group is written back with mDao.update, and that same
                // object goes to the callback.
                boolean success = mDao.update(groupData);

                makeCallback(groupData, success, responseCode);
            }

            @Override
            public void onDetailDataLoadError(int errorCode, String message, Throwable cause) {
                Log.v(TAG, "errorCode: " + errorCode + " message: " + message);
                makeErrorCallback(responseCode);
            }
        });
    }

    public void deleteCompany(final GroupData groupData, String companyID) {
        final HandlerResponseCode responseCode = HandlerResponseCode.DELETE_COMPANY_FROM_GROUP;

        Valvotra.api().deleteCompanyFromGroup(userAuthData.getUserID(), userAuthData.getAuthToken(), companyID, groupData.getItemID(), new OnLoadDetailListener() {
            @Override
            public void onDataLoaded(ApiModel data) {
                Log.v(TAG, "[onDataLoaded] data " + data);

                CompanyUserData companyUserData = (CompanyUserData) data;

                // Unlike addCompany, this always removes the returned company from the caller's
                // group object before it is written back and passed to the callback.
                groupData.removeCompany(companyUserData);

                boolean success = mDao.update(groupData);

                makeCallback(groupData, success, responseCode);
            }

            @Override
            public void onDetailDataLoadError(int errorCode, String message, Throwable cause) {
                Log.v(TAG, "errorCode: " + errorCode + " message: " + message);
                makeErrorCallback(responseCode);
            }
        });
    }

    /**
     * Shared handler for requests whose response is the changed group. It writes that group over
     * the cached copy with mDao.update and reports it with the code given at construction. This
     * lets one class serve UPDATE, UPLOAD_AVATAR, DELETE_MEMBER, ADD_MEMBER and UPDATE_MEMBER, and
     * LEAVE_GROUP for errors only.
     */
    private class UpdateGroupListener implements OnLoadDetailListener {
        private HandlerResponseCode responseCode;

        UpdateGroupListener(HandlerResponseCode responseCode) {
            this.responseCode = responseCode;
        }

        @Override
        public void onDataLoaded(ApiModel data) {
            Log.v(TAG, "[onDataLoaded] data " + data);

            // Every request using this listener must answer with a GroupData, or this cast throws.
            GroupData group = (GroupData) data;

            boolean success = mDao.update(group);

            makeCallback(group, success, responseCode);
        }

        @Override
        public void onDetailDataLoadError(int errorCode, String message, Throwable cause) {
            Log.v(TAG, "errorCode: " + errorCode + " message: " + message);
            makeErrorCallback(responseCode);
        }
    }
}
