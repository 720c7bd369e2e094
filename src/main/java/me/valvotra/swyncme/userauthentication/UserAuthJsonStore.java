/*
 * Persists the logged-in user's UserAuthData in the app's private file "userAuthData.json" and
 * keeps the last saved or loaded value in memory. The data is turned into JSON by a Gson built for
 * the given API version. That JSON string is then written with Java object serialization, so the
 * file holds a serialized String rather than plain JSON text. userData reads the file only while
 * the in-memory copy is null. Any read failure calls logout, so an unreadable file becomes a
 * logged-out state.
 */
package me.valvotra.swyncme.userauthentication;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import me.valvotra.swyncme.activites.AuthenticationActivity;
import me.valvotra.swyncme.network.models.UserAuthData;

/**
 * UserAuth handling via json file for the persistent data store.
 */
final class UserAuthJsonStore implements UserAuthentication {

    private static final String TAG = "UserAuthJsonStore";

    private final Context context;
    private final Gson gson;
    private UserAuthData userAuthData;

    private String userAuthDataFileName = "userAuthData.json";

    UserAuthJsonStore(Context context, double apiVersion) {
        this.context = context;
        // setVersion makes Gson skip fields whose @Since or @Until annotations fall outside
        // apiVersion, both when writing and when reading.
        gson = new GsonBuilder().setVersion(apiVersion).create();
    }

    @Override
    public boolean login(UserAuthData userAuthData) {
        Log.v(TAG, "[login] " + userAuthData);
        String user = gson.toJson(userAuthData);
        try {
            // MODE_PRIVATE replaces any earlier file, so a new login overwrites the previous user.
            FileOutputStream outputStream = context.openFileOutput(userAuthDataFileName, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
                objectOutputStream.writeObject(user);
                objectOutputStream.close();
            } finally {
                outputStream.close();
            }
            // The cache is set only after the write succeeded; if it fails, the previous in-memory
            // user stays.
            this.userAuthData = userAuthData;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean logout() {
        try {
            File files = context.getFilesDir();
            File f = new File(files, userAuthDataFileName);

            // The delete result is only logged: a missing file still counts as a successful
            // logout, and the cache is cleared either way.
            boolean deleted = f.delete();
            Log.v(TAG, "[logout] " + deleted);
            userAuthData = null;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * important:
     *
     * super lazy checks if a user is logged in.
     */
    @Override
    public boolean isLoggedIn() {
        // Once userData has cached a value, this check no longer reads the file.
        userAuthData = userData();
        return userAuthData != null;
    }

    @Override
    public UserAuthData userData() {
        if (userAuthData != null)
            return userAuthData;
        try {
            FileInputStream stream = context.openFileInput(userAuthDataFileName);
            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(stream);
                // Content that is not a String makes the cast throw ClassCastException, which
                // lands in the generic catch and logs out.
                String userAuthDataString = (String) objectInputStream.readObject();
                userAuthData = gson.fromJson(userAuthDataString, UserAuthData.class);
                Log.v(TAG, "[user] loaded " + userAuthData);
                objectInputStream.close();
            } finally {
                stream.close();
            }
        } catch (FileNotFoundException e) {
            Log.d(TAG, "[user] no user found.");
            // A missing file means no stored user: preferences are cleared, logout resets the
            // cache, and null is returned.
            AuthenticationActivity.clearPreferences(context);
            logout();
        } catch (InvalidClassException e) {
            Log.d(TAG, "[user] can not migrate class from earlier login.");
            AuthenticationActivity.clearPreferences(context);
            logout();
        } catch (Exception e) {
            e.printStackTrace();
            logout();
        }

        return userAuthData;
    }

}
