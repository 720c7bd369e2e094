package me.valvotra.swyncme.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.network.models.api.ApiModel;

/**
 * This class is used to obtain and store the titles and contact types.
 */

public final class ContactTypesUtil {

    private static final String TAG = "ContactTypesUtil";
    private static final String filename = "contact_types";
    /**
     * Entries are never removed, and writing a file does not update them. A category that has been
     * read keeps its result for the life of the process.
     */
    private static HashMap<Integer, List<TitleData>> cache = new HashMap<>();

    /**
     * This method writes a list of contact types to file.
     *
     * @param apiModels the contact types to write to file.
     */
    public static void writeContactTypesToFile(final List<ApiModel> apiModels, int fileSuffix) {
        final List<TitleData> strings = new ArrayList<>();
        for (final ApiModel apiModel : apiModels) {
            // Every element must be a ContactInfoData. Any other type throws ClassCastException,
            // which is not caught here.
            strings.add(((ContactInfoData) apiModel).getContactType());
        }
        // Stored as a JSON array of TitleData objects.
        final String s = new Gson().toJson(strings);

        FileOutputStream fis = null;
        try {
            // For example, suffix 3 gives the file "contact_types_3". MODE_PRIVATE replaces any
            // older file.
            fis = Valvotra.get().openFileOutput(filename + "_" + fileSuffix, Context.MODE_PRIVATE);
            fis.write(s.getBytes());
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If the open failed, fis is null, and the resulting NullPointerException is
                // caught below.
                fis.flush();
                fis.close();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method obtains and returns the content of the "contact types" file.
     *
     * @return The content of the contact types file stored in the filesystem.
     * @throws IOException Something went wrong while reading or scanning the file.
     */
    private static String readStringFromFile(int fileSuffix) throws IOException {
        FileInputStream fis = null;
        try {
            fis = Valvotra.get().openFileInput(filename + "_" + fileSuffix);

            String s = "";
            int ch;
            // Each byte becomes one char, so only single-byte text reads back unchanged.
            // Multi-byte characters are split.
            while ((ch = fis.read()) != -1) {
                s += Character.toString((char) ch);
            }
            // An empty file is treated as a read error.
            if (TextUtils.isEmpty(s)) {
                throw new IOException("File is empty");
            }
            return s;
        } catch (final IOException e) {
            e.printStackTrace();
            // The error is logged and rethrown, and the finally block still closes the stream.
            throw e;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static List<TitleData> readTitleDataFromFile(int fileSuffix) throws IOException {
        String s = readStringFromFile(fileSuffix);
        final Type listOfJsonObjects = new TypeToken<List<TitleData>>() {}.getType();
        return new Gson().fromJson(s, listOfJsonObjects);
    }

    /**
     * The category number doubles as the file suffix.
     */
    public static List<TitleData> getTitleDataForCategory(int category) {
        List<TitleData> titleDataList = cache.get(category);
        if (titleDataList != null) {
            return titleDataList;
        }
        try {
            titleDataList = readTitleDataFromFile(category);
        } catch (final IOException e) {
            e.printStackTrace();
        }
        cache.put(category, titleDataList);
        return titleDataList;
    }

    public static TitleData getTitleDataById(final String titleId, final List<TitleData> contacts) {
        // contacts must not be null. An item with a null id throws, and the first match wins.
        for (final TitleData titleData : contacts) {
            if (titleData.getItemID().equals(titleId)) {
                return titleData;
            }
        }
        return null;
    }

}
