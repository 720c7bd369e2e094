/*
 * Write-side counterpart of the deserializer: serialize asks the subclass for a JSON tree based on
 * the model's own getType() value, using the app's shared Gson. If that throws or gives null, a
 * plain Gson writes the object by its runtime class instead.
 */
package me.valvotra.swyncme.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

import me.valvotra.swyncme.Valvotra;
import me.valvotra.swyncme.network.models.api.ApiModel;

public abstract class GenericModelSerializer implements JsonSerializer<ApiModel> {

    abstract JsonElement getJsonElement(ApiModel item, Gson gson, int type);

    @Override
    public JsonElement serialize(ApiModel src, Type typeOfSrc, JsonSerializationContext context) {
        JsonElement res = null;

        try {
            Gson gson = Valvotra.api().gson();
            // A null src throws here, and the exception is caught. The fallback below then turns
            // the null into JsonNull.
            res = getJsonElement(src, gson, src.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == res) {
            try {
                // A fresh Gson has no custom serializers, so this cannot re-enter serialize. It
                // writes every field of the object's runtime class.
                res = new Gson().toJsonTree(src);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return res;
    }


}
