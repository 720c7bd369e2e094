package me.valvotra.swyncme.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Type;

/**
 * Stores one object of type T as JSON in a private file in the app's internal storage.
 */
public final class InternalFilesUtil<T> {
    private static final String TAG = "InternalFilesUtil";
    private final Context context;
    private final String fileName;
    private final Type type;
    private Gson gson;

    /**
     * Method used to save data to storage
     *
     * @param data Data of type : T to be saved
     * @return true if success else false
     */
    public boolean save(T data) {
        Log.v(TAG, "[save] " + fileName);

        // MODE_PRIVATE truncates the file, so each save replaces the previous contents.
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            fos.write(gson.toJson(data).getBytes());
        } catch (Exception ex) {
            Log.w(TAG, "[save]", ex);
            // A failed write deletes the file so no partial JSON remains, then returns false.
            delete(); // delete corrupted file
            return false;
        }

        return true;
    }

    /**
     * Method used to load data from storage
     *
     * @return Data of type : T if success else null
     */
    @SuppressWarnings("unchecked")
    public T load() {
        Log.v(TAG, "[load] " + fileName);

        try (FileInputStream fis = context.openFileInput(fileName);
             FileReader fr = new FileReader(fis.getFD())) {

            T result = (T) gson.fromJson(fr, type);

            return result;
        } catch (Exception ex) {
            Log.w(TAG, "[load]", ex);
            // Any failure, including a missing file, deletes the file and returns null, so
            // unreadable contents are discarded rather than retried.
            delete(); // delete corrupted file
            return null;
        }
    }

    /**
     * Method used to delete data from storage
     *
     * @return true if success else false
     */
    public boolean delete() {
        Log.v(TAG, "[delete] " + fileName);

        try {
            // getFilesDir is the directory that openFileOutput and openFileInput use.
            File file = context.getFilesDir();
            file = new File(file, fileName);
            // Returns false when the file did not exist.
            return file.delete();
        } catch (Exception ex) {
            Log.w(TAG, "[delete]", ex);
            return false;
        }
    }

    /**
     * type is T's full type, e.g. from a Gson TypeToken: load needs it, as T is erased at run time.
     */
    public InternalFilesUtil(Context context, String filename, Type type) {
        this.context = context;
        this.fileName = filename;
        this.type = type;
        gson = new Gson();
    }
}
