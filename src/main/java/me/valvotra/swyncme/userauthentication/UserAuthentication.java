package me.valvotra.swyncme.userauthentication;

import me.valvotra.swyncme.network.models.UserAuthData;

/**
 * Basic interface for all user authentication interactions.
 */
public interface UserAuthentication {

    /**
     * Login user.
     *
     * @param userAuthData
     * @return true when success, false when failure.
     */
    boolean login(UserAuthData userAuthData);

    /**
     * Logout user.
     *
     * @return true when success, false when failure.
     */
    boolean logout();

    /**
     * Checks if user is logged in.
     *
     * @return true when is logged in, false otherwise.
     */
    boolean isLoggedIn();

    /**
     * Returns locally saved user auth data.
     *
     * @return local user data.
     */
    UserAuthData userData();

}
