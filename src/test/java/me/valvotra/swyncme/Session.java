package me.valvotra.swyncme;

import me.valvotra.swyncme.network.models.UserAuthData;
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
        Answer codeSent = new Answer();
        Valvotra.api().login(phone, null, codeSent);
        codeSent.await();
        Answer loggedIn = new Answer();
        Valvotra.api().login(phone, Host.server().lastCode(phone), loggedIn);
        UserAuthData data = (UserAuthData) loggedIn.await();
        Valvotra.get().userAuthentication().login(data);
        return data;
    }
}
