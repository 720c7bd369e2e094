package me.valvotra.swyncme.network.models.genericdal;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * Keeps the list as one JSON file in the app's private files directory, read and written whole on
 * every call. The factories share one instance per file, and sync threads and the main thread
 * both use it, so every call is synchronized.
 *
 * @param <T> the item type, identified by {@link ApiModel#getItemID()}
 */
public class GenericDataFileDao<T extends ApiModel> implements GenericDataDao<T> {

    private static final String TAG = "GenericDataFileDao";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Context context;

    private final String fileName;

    /**
     * The list type, e.g. List&lt;GroupData&gt;, so Gson knows the element class.
     */
    private final Type type;

    /**
     * @param context  any context; only its application context is kept, because the DAO lives as
     *                 long as the process
     * @param fileName name of the file inside the files directory
     * @param type     the generic list type of the stored items
     */
    public GenericDataFileDao(Context context, String fileName, Type type) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.fileName = fileName;
        this.type = type;
    }

    @Override
    public synchronized List<T> get() {
        return read();
    }

    @Override
    public synchronized T getById(String id) {
        if (id == null) {
            return null;
        }
        for (T item : read()) {
            if (id.equals(item.getItemID())) {
                return item;
            }
        }
        return null;
    }

    @Override
    public synchronized boolean add(T item) {
        if (item == null) {
            Log.w(TAG, "[add] " + fileName + ": no item");
            return false;
        }
        List<T> items = read();
        put(items, item);
        return write(items);
    }

    @Override
    public synchronized boolean update(T item) {
        if (item == null) {
            Log.w(TAG, "[update] " + fileName + ": no item");
            return false;
        }
        List<T> items = read();
        put(items, item);
        return write(items);
    }

    @Override
    public synchronized boolean update(List<T> updates) {
        if (updates == null) {
            Log.w(TAG, "[update] " + fileName + ": no list");
            return false;
        }
        List<T> items = read();
        for (T item : updates) {
            if (item != null) {
                put(items, item);
            }
        }
        return write(items);
    }

    @Override
    public synchronized boolean save(List<T> items) {
        if (items == null) {
            Log.w(TAG, "[save] " + fileName + ": no list");
            return false;
        }
        List<T> copy = new ArrayList<>();
        for (T item : items) {
            if (item != null) {
                copy.add(item);
            }
        }
        return write(copy);
    }

    @Override
    public synchronized boolean delete(String id) {
        List<T> items = read();
        List<T> kept = new ArrayList<>();
        for (T item : items) {
            if (id == null ? item.getItemID() != null : !id.equals(item.getItemID())) {
                kept.add(item);
            }
        }
        Log.v(TAG, "[delete] " + fileName + " id " + id + ": " + (items.size() - kept.size()) + " removed");
        return write(kept);
    }

    @Override
    public synchronized boolean delete() {
        File file = new File(context.getFilesDir(), fileName);
        // A file that was never written counts as deleted.
        boolean deleted = !file.exists() || file.delete();
        Log.v(TAG, "[delete] " + fileName + ": " + deleted);
        return deleted;
    }

    /**
     * Replaces the entry with the item's id in place, so the list keeps its order, or appends the
     * item when no entry has that id.
     */
    private void put(List<T> items, T item) {
        String id = item.getItemID();
        if (id != null) {
            for (int i = 0; i < items.size(); i++) {
                if (id.equals(items.get(i).getItemID())) {
                    items.set(i, item);
                    return;
                }
            }
        }
        items.add(item);
    }

    /**
     * The app's Gson is used because only its adapters write and read ApiModel fields (such as
     * GroupData's members) as their concrete subclasses.
     */
    private Gson gson() {
        return Valvotra.api().gson();
    }

    /**
     * @return the stored items; an empty list for a missing file. An unreadable file is deleted,
     * so one bad write does not fail every later call.
     */
    private List<T> read() {
        List<T> items = null;
        Reader reader = null;
        try {
            FileInputStream stream = context.openFileInput(fileName);
            reader = new InputStreamReader(stream, UTF_8);
            items = gson().fromJson(reader, type);
        } catch (FileNotFoundException e) {
            Log.v(TAG, "[read] " + fileName + ": nothing stored yet");
        } catch (Exception e) {
            Log.w(TAG, "[read] " + fileName + ": unreadable, dropping it", e);
            close(reader);
            reader = null;
            new File(context.getFilesDir(), fileName).delete();
        } finally {
            close(reader);
        }

        List<T> result = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    private boolean write(List<T> items) {
        Writer writer = null;
        try {
            // MODE_PRIVATE truncates, so the file always holds exactly this list.
            FileOutputStream stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(stream, UTF_8);
            gson().toJson(items, type, writer);
            writer.close();
            writer = null;
            Log.v(TAG, "[write] " + fileName + ": " + items.size() + " items");
            return true;
        } catch (Exception e) {
            Log.w(TAG, "[write] " + fileName + " failed", e);
            close(writer);
            // No half-written JSON may stay behind for the next read.
            new File(context.getFilesDir(), fileName).delete();
            return false;
        }
    }

    private static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            Log.v(TAG, "[close] " + e);
        }
    }
}
