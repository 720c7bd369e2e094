/*
 * Base Gson deserializer for the polymorphic ApiModel. deserialize reads the integer type field
 * and hands the whole object to the subclass's getApiItem, which picks the concrete class. Any
 * failure along the way is printed and swallowed, and then a plain parse into ApiModel is tried,
 * so the caller can still receive null.
 */
package me.valvotra.swyncme.network;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.network.models.api.ApiModel;

public abstract class GenericModelDeserializer implements JsonDeserializer<ApiModel> {

    private static final String TAG = GenericModelDeserializer.class.getSimpleName();

    /**
     * This is the JSON key whose integer value selects the concrete class.
     */
    private static final String ATTRIBUTE_TYPE = "type";

    abstract ApiModel getApiItem(JsonElement element, Gson gson, int type);

    @Override
    public ApiModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ApiModel model = null;

        try {
            // This throws IllegalStateException for JSON arrays or primitives; the catch below
            // turns that into the fallback path.
            JsonObject jsonObject = json.getAsJsonObject();
            Gson gson = Valvotra.api().gson();

            if (jsonObject.has(ATTRIBUTE_TYPE)) {
                JsonElement elem = jsonObject.get(ATTRIBUTE_TYPE);
                // getAsInt throws if the value is not numeric, for example "abc", and that case
                // also ends in the fallback.
                model = getApiItem(json, gson, elem.getAsInt());
            } else {
                Log.e(TAG, "Unknown ApiModel, does not have type attribute !");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == model) {
            try {
                // A fresh Gson has no custom adapters registered, so this parse cannot call back
                // into this deserializer and loop.
                model = new Gson().fromJson(json, ApiModel.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return model;
    }
}
