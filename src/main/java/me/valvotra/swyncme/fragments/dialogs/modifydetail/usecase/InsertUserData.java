/*
 * Converts the logged-in user's profile data into a RawContactModel and inserts or updates it as
 * the device's own profile contact, tagged with a fixed account name, account type and the app's
 * MIME type. The work runs synchronously inside executeUseCase. Any exception thrown by the
 * conversion or the insert becomes onError. ResponseValues carries no data, because callers only
 * need to know whether it succeeded.
 */
package me.valvotra.swyncme.fragments.dialogs.modifydetail.usecase;

import android.content.Context;

import com.melvitra.contacts.models.RawContactModel;
import com.melvitra.contacts.utils.ContactInsertUtil;
import com.melvitra.support.architecture.UseCase;

import me.valvotra.swyncme.helpers.ContactConverter;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.utils.SyncConstants;

public class InsertUserData extends UseCase<InsertUserData.RequestValues, InsertUserData.ResponseValues> {

    /**
     * Held for the life of this use case object. The presenter creates a new instance for each
     * call, passing the context it was given.
     */
    private Context context;

    public InsertUserData(Context context) {
        this.context = context;
    }

    @Override
    protected void executeUseCase(InsertUserData.RequestValues requestValues) {
        final ResponseValues responseValues = new ResponseValues();
        try {
            RawContactModel rawContactModel = ContactConverter.convertBaseUser2LocalRawContact(requestValues.userData.getUserData(), context);
            ContactInsertUtil.insertOrUpdateRawContactIntoUserProfile(context, rawContactModel, "Valvotra",
                    "valvotra.us", SyncConstants.MIMETYPE);
            getUseCaseCallback().onSuccess(responseValues);
        } catch (final Exception e) {
            getUseCaseCallback().onError(responseValues);
        }
    }

    public static final class ResponseValues implements UseCase.ResponseValues {
    }

    public static final class RequestValues implements UseCase.RequestValues {
        public UserAuthData userData;
    }
}
