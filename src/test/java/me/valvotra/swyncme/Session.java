package me.valvotra.swyncme;

import android.support.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import me.valvotra.swyncme.interfaces.OnLoadDetailListener;
import me.valvotra.swyncme.network.models.UserAuthData;
import me.valvotra.swyncme.network.models.api.ApiModel;
import stubhost.Host;

/**
 * Logs a person in through the app's own Api and UserAuthentication, with the code the backend
 * stand-in issued, for tests whose job starts behind the login.
 */
public final class Session {

    private Session() {
    }

    public static UserAuthData login(String phone, String firstname, String lastname) throws Exception {
        Host.server().createUser(phone, firstname, lastname);
        return loginAs(phone);
    }

    /**
     * Logs in, on this phone, a person the server already knows (another phone's user, say),
     * with the code the backend stand-in issued.
     */
    public static UserAuthData loginAs(String phone) throws Exception {
        final AtomicReference<Object> answer = new AtomicReference<>();
        OnLoadDetailListener listener = new OnLoadDetailListener() {
            @Override
            public void onDataLoaded(@NonNull ApiModel data) {
                answer.set(data);
            }

            @Override
            public void onDetailDataLoadError(int errorCode, @NonNull String errorMessage, Throwable throwable) {
                answer.set(errorCode);
            }
        };
        Valvotra.api().login(phone, null, listener);
        Host.waitUntil(set(answer));
        answer.set(null);
        Valvotra.api().login(phone, Host.server().lastCode(phone), listener);
        Host.waitUntil(set(answer));
        UserAuthData data = (UserAuthData) answer.get();
        Valvotra.get().userAuthentication().login(data);
        return data;
    }

    private static Callable<Boolean> set(final AtomicReference<Object> reference) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reference.get() != null;
            }
        };
    }
}
