package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for Google's place-details web service (.../maps/api/place/details/json), which cannot
 * be had here; the backend stand-in's server answers it under {@link #PATH}. The Places picker
 * stand-in makes a place's id from the text typed into it, so the details are that text split as
 * "street number, postcode city[, country]": route, street_number, postal_code, locality and
 * country, each as far as the text gives it. Text with nothing to split answers ZERO_RESULTS.
 */
final class PlaceDetails {

    static final String PATH = "/maps/api/place/details/json";

    private PlaceDetails() {
    }

    /** The service's answer for this place id (the typed text, already URL-decoded). */
    static JsonObject answer(String placeId) {
        JsonArray components = new JsonArray();
        String[] parts = placeId == null ? new String[0] : placeId.split(",");
        if (parts.length > 0) {
            // "Herrengasse 16": the last word is the number when it starts with a digit.
            split(parts[0], false, "route", "street_number", components);
        }
        if (parts.length > 1) {
            // "8010 Graz": the first word is the postcode when it starts with a digit.
            split(parts[1], true, "locality", "postal_code", components);
        }
        if (parts.length > 2) {
            add(parts[2], "country", components);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", components.size() > 0 ? "OK" : "ZERO_RESULTS");
        JsonObject result = new JsonObject();
        result.add("address_components", components);
        reply.add("result", result);
        return reply;
    }

    /** Splits off the first (or last) word as the number when it starts with a digit. */
    private static void split(String text, boolean numberFirst, String nameType, String numberType,
                              JsonArray components) {
        text = text.trim();
        int space = numberFirst ? text.indexOf(' ') : text.lastIndexOf(' ');
        String number = space < 0 ? text : numberFirst ? text.substring(0, space) : text.substring(space + 1);
        if (!number.isEmpty() && Character.isDigit(number.charAt(0))) {
            add(number, numberType, components);
            text = space < 0 ? "" : numberFirst ? text.substring(space + 1) : text.substring(0, space);
        }
        add(text, nameType, components);
    }

    private static void add(String name, String type, JsonArray components) {
        name = name.trim();
        if (name.isEmpty()) {
            return;
        }
        JsonObject component = new JsonObject();
        component.addProperty("long_name", name);
        component.addProperty("short_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        component.add("types", types);
        components.add(component);
    }
}
