package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's routes under /service/api/v2/ (interfaces/ApiInterface.java), answered from the
 * state as ../shared/server-api.md describes them. Every answer is an envelope with a
 * statuscode; application errors travel inside it as {@link ApiError}.
 */
final class ApiRoutes {

    static final int OK = 200;
    static final int CODE_SENT = 201;
    static final int INVALID_CREDENTIALS = 20;
    static final int INVALID_INPUT = 70;
    static final int ALREADY_USED = 76;
    static final int NOT_FOUND = 80;
    static final int VERIFY_MAIL = 81;
    static final int NOT_ALLOWED = 90;

    /** An application error: answered as HTTP 200 with this statuscode. */
    static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request as the routes need it. */
    static final class Call {
        final String method;
        final String route;
        final Map<String, List<String>> query;
        final String body;

        Call(String method, String route, Map<String, List<String>> query, String body) {
            this.method = method;
            this.route = route;
            this.query = query;
            this.body = body;
        }

        String q(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> qs(String name) {
            List<String> values = query.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }

        int qInt(String name, int fallback) throws ApiError {
            String v = q(name);
            if (v == null || v.isEmpty()) {
                return fallback;
            }
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(INVALID_INPUT, "not a number: " + name);
            }
        }

        boolean qBool(String name) {
            String v = q(name);
            return v != null && (v.equalsIgnoreCase("true") || v.equals("1"));
        }

        String required(String name) throws ApiError {
            String v = q(name);
            if (v == null || v.trim().isEmpty()) {
                throw new ApiError(INVALID_INPUT, "missing " + name);
            }
            return v.trim();
        }

        /** The JSON body, or null when there is none (body-less POST/PUT are fine). */
        JsonElement json() throws ApiError {
            if (body == null || body.trim().isEmpty()) {
                return null;
            }
            try {
                return new com.google.gson.JsonParser().parse(body);
            } catch (RuntimeException e) {
                throw new ApiError(INVALID_INPUT, "body is not JSON");
            }
        }

        JsonObject jsonObject() throws ApiError {
            JsonElement e = json();
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        }
    }

    private final State s;
    private final Views v;

    ApiRoutes(State state, Views views) {
        this.s = state;
        this.v = views;
    }

    /** Runs one API route; null when there is no such route. */
    JsonObject handle(Call c) throws ApiError {
        switch (c.method + " " + c.route) {
            case "GET account":
                return login(c);
            case "POST account":
                return register(c);
            case "PUT account":
                return editAccount(c);
            case "DELETE account":
                return deleteAccount(c);
            case "POST account/logout":
                auth(c).tokens.remove(c.q("token"));
                return ok();
            case "POST pwd/reset":
                State.log("password reset asked for " + c.q("mail") + " (no passwords here)");
                return ok();
            case "POST account/avatar":
                return uploadAvatar(c);
            case "POST account/contacts":
                return addEntries(c);
            case "PUT account/contacts":
                return editEntry(c);
            case "DELETE account/contacts":
                return deleteEntry(c);
            case "GET verify":
                return startVerification(c);
            case "POST verify":
                return finishVerification(c);
            case "GET profile/mine":
                return detail(v.self(auth(c)));
            case "GET status":
                return status(c);
            case "POST setting/push": {
                State.User u = auth(c);
                u.push = c.qInt("enable", 1) != 0;
                return ok();
            }
            case "GET dispatcher":
                return detail(null);
            case "POST sync/full":
            case "POST contact/sync":
                return fullSync(c);
            case "POST sync/delta":
            case "POST contact/update":
                return deltaSync(c);
            case "GET sync/update":
                return updateSync(c);
            case "PUT sync/update":
            case "PUT contact/update":
                return confirmSync(c);
            case "PUT contact/localid":
                return storeLocalids(c);
            case "GET contact":
                return findUser(c);
            case "POST contact/add":
                return addContact(c);
            case "POST addressbook":
                return addressBook(c, true);
            case "PUT addressbook":
                return addressBook(c, false);
            case "GET contact_types":
                return contactTypes(c);
            case "POST invite":
            case "POST invite/auto": {
                State.User u = auth(c);
                u.invites.addAll(c.qs("contacts"));
                State.log("user " + u.id + " invited " + c.qs("contacts"));
                return ok();
            }
            case "POST invite/userupdate":
                return informContacts(c);
            case "POST permission":
                return setPermission(c);
            case "GET permission":
                return getPermission(c);
            case "POST permission/request":
                return requestPermission(c);
            case "GET notification":
                return notifications(c);
            case "GET group/sync":
                return groupSync(c);
            case "POST group":
                return createGroup(c);
            case "PUT group":
                return updateGroup(c);
            case "DELETE group":
                return deleteGroup(c);
            case "POST group/member":
                return addMembers(c);
            case "PUT group/member":
                return updateManualMembers(c);
            case "DELETE group/member":
                return removeMember(c);
            case "POST group/permission":
                return groupPermission(c);
            case "POST group/avatar":
                return groupAvatar(c);
            case "POST group/admin":
                return groupAdmin(c);
            case "POST group/company":
                return groupCompany(c, c.qBool("allow"));
            case "DELETE group/company":
                return groupCompany(c, false);
            case "POST company":
                return allowCompany(c);
            case "DELETE company":
                return disconnectCompany(c);
            case "GET company/add": {
                State.User u = auth(c);
                return detail(v.company(company(c.q("id")), u));
            }
            default:
                if (c.method.equals("GET") && c.route.startsWith("company/")) {
                    State.User u = auth(c);
                    return detail(v.company(company(c.route.substring("company/".length())), u));
                }
                return null;
        }
    }

    // region envelopes

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", OK);
        o.addProperty("response_type", 0);
        return o;
    }

    static JsonObject detail(JsonObject detail) {
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", OK);
        o.add("detailresponse", detail);
        o.addProperty("overallsize", detail == null ? 0 : 1);
        return o;
    }

    static JsonObject list(JsonArray items) {
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", OK);
        o.add("listresponse", items);
        o.addProperty("overallsize", items.size());
        return o;
    }

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", code);
        o.addProperty("errormessage", message);
        return o;
    }

    // endregion

    // region lookups

    /** The caller, when userid and token belong together; statuscode 20 otherwise. */
    private State.User auth(Call c) throws ApiError {
        String id = c.q("userid");
        String token = c.q("token");
        State.User u = null;
        try {
            u = id == null ? null : s.user(Long.parseLong(id.trim()));
        } catch (NumberFormatException ignored) {
            // answered below
        }
        if (u == null || token == null || !u.tokens.contains(token)) {
            throw new ApiError(INVALID_CREDENTIALS, "invalid credentials");
        }
        s.actorId = u.id;
        return u;
    }

    private State.User other(String id) throws ApiError {
        try {
            State.User u = id == null ? null : s.user(Long.parseLong(id.trim()));
            if (u != null && u.active) {
                return u;
            }
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw new ApiError(NOT_FOUND, "no such user: " + id);
    }

    private State.Group group(Call c) throws ApiError {
        State.Group g = s.group(c.q("id"));
        if (g == null) {
            throw new ApiError(NOT_FOUND, "no such group: " + c.q("id"));
        }
        return g;
    }

    private State.Company company(String id) throws ApiError {
        State.Company company = id == null ? null : s.companies.get(id.trim());
        if (company == null) {
            throw new ApiError(NOT_FOUND, "no such company: " + id);
        }
        return company;
    }

    private static void requireAdmin(State.Group g, State.User u) throws ApiError {
        if (g.adminId != u.id) {
            throw new ApiError(NOT_ALLOWED, "only the group's admin may do this");
        }
    }

    /** The admin, or any accepted member while the group isn't admin-only. */
    private static void requireEditor(State.Group g, State.User u) throws ApiError {
        State.Member m = g.members.get(u.id);
        if (g.adminId != u.id && (m == null || m.status != 1 || g.adminOnly)) {
            throw new ApiError(NOT_ALLOWED, "only the group's admin may do this");
        }
    }

    private static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                if (e.isJsonObject()) {
                    list.add(e.getAsJsonObject());
                }
            }
        }
        return list;
    }

    private static int integer(JsonObject o, String key, int fallback) {
        String value = State.str(o, key);
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A text field of an edit: null when absent; "" or " " clear it. */
    private static boolean edit(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive();
    }

    private static String cleared(JsonObject o, String key) {
        String value = o.get(key).getAsString();
        return value.trim().isEmpty() ? null : value;
    }

    // endregion

    // region account

    /** Step 1 (no code): issue an SMS code. Step 2: check it and log in. */
    private JsonObject login(Call c) throws ApiError {
        String phone = c.required("phone");
        State.User u = s.userByPhone(phone);
        String code = c.q("code");
        if (code == null) {
            if (u == null) {
                throw new ApiError(NOT_FOUND, "unknown phone number");
            }
            issueCode(u);
            return error(CODE_SENT, "code sent");
        }
        if (u == null || u.pendingCode == null || !u.pendingCode.equalsIgnoreCase(code.trim())) {
            throw new ApiError(INVALID_CREDENTIALS, "wrong code");
        }
        u.pendingCode = null;
        s.actorId = u.id;
        s.activate(u);
        return detail(v.auth(u, s.newToken(u)));
    }

    private void issueCode(State.User u) {
        u.pendingCode = s.newCode();
        u.lastCode = u.pendingCode;
        // No SMS can be sent from here: the code is logged and kept for lastCode().
        System.out.println("SMS code for " + u.phone + ": " + u.pendingCode);
    }

    private JsonObject register(Call c) throws ApiError {
        JsonObject body = c.jsonObject();
        String phone = State.str(body, "telephone");
        if (phone == null || State.normalizePhone(phone).length() < 4) {
            throw new ApiError(INVALID_INPUT, "telephone missing");
        }
        if (s.userByPhone(phone) != null) {
            throw new ApiError(ALREADY_USED, "number already used");
        }
        State.User u = s.createUser(phone, State.str(body, "firstname"), State.str(body, "lastname"));
        mergeProfile(u, body, "nameprefix", "company", "position", "birthday");
        issueCode(u);
        JsonObject o = error(CODE_SENT, "code sent");
        JsonObject d = new JsonObject();
        d.addProperty("type", 6002);
        d.addProperty("itemid", String.valueOf(u.id));
        d.addProperty("firstname", u.firstname);
        d.addProperty("lastname", u.lastname);
        o.add("detailresponse", d);
        return o;
    }

    private static void mergeProfile(State.User u, JsonObject body, String... keys) {
        for (String key : keys) {
            if (!edit(body, key)) {
                continue;
            }
            String value = cleared(body, key);
            switch (key) {
                case "firstname":
                    u.firstname = value;
                    break;
                case "lastname":
                    u.lastname = value;
                    break;
                case "nameprefix":
                    u.nameprefix = value;
                    break;
                case "company":
                    u.company = value;
                    break;
                case "position":
                    u.position = value;
                    break;
                case "birthday":
                    u.birthday = value;
                    break;
                default:
                    break;
            }
        }
    }

    /** Merges the text fields sent; flags and lists of the body are not the user's to set. */
    private JsonObject editAccount(Call c) throws ApiError {
        State.User u = auth(c);
        mergeProfile(u, c.jsonObject(), "firstname", "lastname", "nameprefix", "company", "position", "birthday");
        s.profileChanged(u);
        return detail(v.auth(u, c.q("token")));
    }

    private JsonObject deleteAccount(Call c) throws ApiError {
        State.User u = auth(c);
        // No route ever sets a password, so any non-empty one is accepted.
        c.required("password");
        s.removeUser(u);
        return ok();
    }

    private JsonObject uploadAvatar(Call c) throws ApiError {
        State.User u = auth(c);
        int category = c.qInt("categoryid", 1);
        byte[] image = image(c);
        String key = s.newImage("u" + u.id + "-" + category, image);
        if (category == 2) {
            u.avatarBusiness = key;
        } else {
            u.avatarPrivate = key;
        }
        s.profileChanged(u);
        return detail(v.auth(u, c.q("token")));
    }

    /** The bytes of an UploadData body (Base64 with line breaks). */
    private static byte[] image(Call c) throws ApiError {
        String base64 = State.str(c.jsonObject(), "image");
        if (base64 == null || base64.trim().isEmpty()) {
            throw new ApiError(INVALID_INPUT, "no image");
        }
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new ApiError(INVALID_INPUT, "image is not Base64");
        }
    }

    private static String typeId(JsonObject info) {
        JsonObject type = info.has("contact_type") && info.get("contact_type").isJsonObject()
                ? info.getAsJsonObject("contact_type") : null;
        String id = State.str(type, "itemid");
        return id != null ? id : State.str(info, "typeId");
    }

    private static JsonObject location(JsonObject info) {
        return info.has("location") && info.get("location").isJsonObject()
                ? info.getAsJsonObject("location").deepCopy() : null;
    }

    private JsonObject addEntries(Call c) throws ApiError {
        State.User u = auth(c);
        List<JsonObject> infos = objects(c.jsonObject(), "contact_list");
        if (infos.isEmpty()) {
            throw new ApiError(INVALID_INPUT, "contact_list is empty");
        }
        for (JsonObject info : infos) {
            String typeId = typeId(info);
            if (typeId == null || State.str(info, "value") == null) {
                throw new ApiError(INVALID_INPUT, "entry without type or value");
            }
        }
        for (JsonObject info : infos) {
            s.addEntry(u, integer(info, "category", 1), typeId(info), State.str(info, "value"), location(info));
        }
        s.profileChanged(u);
        return detail(v.auth(u, c.q("token")));
    }

    /** Body form (UserProfileData with the edited entry) or query form (categoryid, typeid, value). */
    private JsonObject editEntry(Call c) throws ApiError {
        State.User u = auth(c);
        String id = c.required("id");
        State.Entry e = s.entry(u, id);
        if (e == null) {
            throw new ApiError(NOT_FOUND, "no such entry: " + id);
        }
        List<JsonObject> infos = objects(c.jsonObject(), "contact_list");
        JsonObject info = null;
        for (JsonObject candidate : infos) {
            if (info == null || id.equals(State.str(candidate, "itemid"))) {
                info = candidate;
            }
        }
        String value = info != null ? State.str(info, "value") : c.q("value");
        String typeId = info != null ? typeId(info) : c.q("typeid");
        int category = info != null ? integer(info, "category", 0) : c.qInt("categoryid", 0);
        if (value == null) {
            throw new ApiError(INVALID_INPUT, "no value");
        }
        if (!value.equals(e.value)) {
            e.oldValue = e.value;
            e.value = value;
            e.verified = 0;
        }
        if (typeId != null) {
            e.typeId = typeId;
        }
        if (category == 1 || category == 2) {
            e.category = category;
        }
        if (info != null && info.has("location")) {
            e.location = location(info);
        }
        s.profileChanged(u);
        return detail(v.auth(u, c.q("token")));
    }

    private JsonObject deleteEntry(Call c) throws ApiError {
        State.User u = auth(c);
        State.Entry e = s.entry(u, c.required("id"));
        if (e == null) {
            throw new ApiError(NOT_FOUND, "no such entry: " + c.q("id"));
        }
        u.entries.remove(e);
        s.profileChanged(u);
        return detail(v.auth(u, c.q("token")));
    }

    /** Sends (logs) a code for one of the caller's entries; POST verify with it marks it verified. */
    private JsonObject startVerification(Call c) throws ApiError {
        State.User u = auth(c);
        String value = c.required("value");
        String typeId = c.q("typeid");
        int category = c.qInt("categoryid", 0);
        State.Entry found = null;
        for (State.Entry e : u.entries) {
            if (e.value != null && e.value.trim().equalsIgnoreCase(value)
                    && (typeId == null || typeId.equals(e.typeId))
                    && (category == 0 || category == e.category)) {
                found = e;
                break;
            }
        }
        if (found == null) {
            throw new ApiError(NOT_FOUND, "no such entry: " + value);
        }
        String code = s.newCode();
        u.verifyCodes.put(code, found.id);
        System.out.println("Verification code for " + found.value + ": " + code);
        return detail(v.auth(u, c.q("token")));
    }

    private JsonObject finishVerification(Call c) throws ApiError {
        State.User u = auth(c);
        Long entryId = u.verifyCodes.remove(c.required("code"));
        State.Entry e = entryId == null ? null : s.entry(u, String.valueOf(entryId));
        if (e == null) {
            throw new ApiError(INVALID_CREDENTIALS, "wrong code");
        }
        e.verified = 1;
        s.profileChanged(u);
        return detail(v.auth(u, c.q("token")));
    }

    private JsonObject status(Call c) throws ApiError {
        State.User u = auth(c);
        int unread = 0;
        for (State.Notification n : u.notifications) {
            if (!n.read) {
                unread++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", 6005);
        o.addProperty("itemid", String.valueOf(u.id));
        o.addProperty("unread_not_count", unread);
        return detail(o);
    }

    // endregion

    // region sync

    private static String deviceId(JsonObject body) {
        String id = State.str(body, "deviceid");
        return id == null ? "unknown" : id;
    }

    /**
     * Replaces this device's snapshot, finds the lookup key of every user it holds, and answers
     * with everyone matched or connected. A full sync starts the device over, so all pending
     * changes count as delivered with it.
     */
    private JsonObject fullSync(Call c) throws ApiError {
        State.User u = auth(c);
        JsonObject body = c.jsonObject();
        LinkedHashMap<String, JsonObject> snapshot = new LinkedHashMap<>();
        for (JsonObject contact : objects(body, "device_contacts")) {
            String localid = State.str(contact, "localid");
            if (localid != null) {
                snapshot.put(localid, contact);
            }
        }
        u.devices.put(deviceId(body), snapshot);
        u.lastUpload = body;
        u.localids.clear();
        for (Map.Entry<String, JsonObject> contact : snapshot.entrySet()) {
            State.User match = s.matchDeviceContact(contact.getValue(), u);
            if (match != null && !u.localids.containsKey(match.id)) {
                u.localids.put(match.id, contact.getKey());
            }
        }
        Set<Long> ids = new LinkedHashSet<>(u.localids.keySet());
        ids.addAll(s.connectedUsers(u));
        JsonArray synca = new JsonArray();
        for (Long id : ids) {
            synca.add(v.user(s.user(id), u));
        }
        long synctime = s.tick();
        for (State.Change change : u.changes) {
            if (change.deliveredAt == 0) {
                change.deliveredAt = synctime;
            }
        }
        State.log("full sync of " + u.id + ": " + snapshot.size() + " uploaded, " + synca.size() + " users");
        return detail(Views.sync(synca, new JsonArray(), new JsonArray(), new JsonArray(),
                v.linkedCompanies(u), new JsonArray(), synctime));
    }

    /**
     * Upserts and deletes entries of the snapshot. The reply lists the users the uploaded
     * contacts hold (re-uploads of contacts the app just created come back with their new lookup
     * key) and the pending changes of users whose key is known; users without a key wait for the
     * update sync, so the app doesn't create and upload them again here.
     */
    private JsonObject deltaSync(Call c) throws ApiError {
        State.User u = auth(c);
        JsonObject body = c.jsonObject();
        String device = deviceId(body);
        LinkedHashMap<String, JsonObject> snapshot = u.devices.get(device);
        if (snapshot == null) {
            snapshot = new LinkedHashMap<>();
            u.devices.put(device, snapshot);
        }
        u.lastUpload = body;
        for (JsonObject deleted : objects(body, "delete_contacts")) {
            // These carry a contact _ID (as itemid and localid), not a lookup key.
            for (String key : new String[]{State.str(deleted, "localid"), State.str(deleted, "itemid")}) {
                if (key != null) {
                    snapshot.remove(key);
                    u.localids.values().remove(key);
                }
            }
        }
        Set<Long> candidates = new LinkedHashSet<>(s.connectedUsers(u));
        for (State.Change change : u.changes) {
            if (change.deliveredAt == 0 && State.CHANGE_USER.equals(change.kind)) {
                candidates.add(Long.valueOf(change.ref));
            }
        }
        Set<Long> matched = new LinkedHashSet<>();
        for (JsonObject contact : objects(body, "device_contacts")) {
            String localid = State.str(contact, "localid");
            if (localid == null) {
                continue;
            }
            snapshot.put(localid, contact);
            State.User match = s.matchDeviceContact(contact, u);
            if (match == null) {
                match = s.matchByName(contact, u, candidates);
            }
            if (match != null) {
                if (!u.localids.containsKey(match.id)) {
                    u.localids.put(match.id, localid);
                }
                matched.add(match.id);
            }
        }
        long synctime = s.tick();
        JsonArray deleteSynca = new JsonArray();
        JsonArray deleteCompanies = new JsonArray();
        Set<Long> changed = new LinkedHashSet<>();
        pending(u, synctime, true, changed, deleteSynca, deleteCompanies);
        matched.addAll(changed);
        JsonArray synca = new JsonArray();
        for (Long id : matched) {
            synca.add(v.user(s.user(id), u));
        }
        State.log("delta sync of " + u.id + ": " + synca.size() + " users, " + deleteSynca.size() + " deleted");
        return detail(Views.sync(synca, deleteSynca, new JsonArray(), new JsonArray(),
                v.linkedCompanies(u), deleteCompanies, synctime));
    }

    /** Everything pending in the caller's change log. */
    private JsonObject updateSync(Call c) throws ApiError {
        State.User u = auth(c);
        long synctime = s.tick();
        Set<Long> users = new LinkedHashSet<>();
        JsonArray deleteSynca = new JsonArray();
        JsonArray deleteCompanies = new JsonArray();
        pending(u, synctime, false, users, deleteSynca, deleteCompanies);
        JsonArray synca = new JsonArray();
        for (Long id : users) {
            synca.add(v.user(s.user(id), u));
        }
        State.log("update sync of " + u.id + ": " + synca.size() + " users, " + deleteSynca.size() + " deleted");
        return detail(Views.sync(synca, deleteSynca, new JsonArray(), new JsonArray(),
                v.linkedCompanies(u), deleteCompanies, synctime));
    }

    /**
     * Collects the pending changes into a reply and marks them delivered with its synctime. Per
     * user the last change wins: a revoke after an update only deletes, a new grant after a
     * revoke only sends. A delete goes out only when the phone holds the user under a known key.
     * With {@code knownKeysOnly} (delta sync) users without a key stay pending for the update
     * sync.
     */
    private void pending(State.User u, long synctime, boolean knownKeysOnly, Set<Long> users,
                         JsonArray deleteSynca, JsonArray deleteCompanies) {
        Map<Long, String> deletes = new LinkedHashMap<>();
        for (State.Change change : u.changes) {
            if (change.deliveredAt != 0) {
                continue;
            }
            if (State.CHANGE_USER.equals(change.kind)) {
                State.User other = s.user(Long.parseLong(change.ref));
                if (other != null && s.inView(u, other)) {
                    if (knownKeysOnly && s.localidFor(u, other) == null) {
                        continue;
                    }
                    users.add(other.id);
                    deletes.remove(other.id);
                }
            } else if (State.CHANGE_DELETE.equals(change.kind)) {
                Long id = Long.valueOf(change.ref);
                users.remove(id);
                String localid = change.localid != null ? change.localid : u.localids.get(id);
                if (localid != null) {
                    deletes.put(id, localid);
                }
            } else if (State.CHANGE_DELETE_COMPANY.equals(change.kind)) {
                deleteCompanies.add(Views.removedCompany(s.companies.get(change.ref), change.ref));
            }
            change.deliveredAt = synctime;
        }
        for (Map.Entry<Long, String> gone : deletes.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("type", 6002);
            o.addProperty("itemid", String.valueOf(gone.getKey()));
            o.addProperty("localid", gone.getValue());
            deleteSynca.add(o);
        }
    }

    private JsonObject confirmSync(Call c) throws ApiError {
        State.User u = auth(c);
        long time;
        try {
            time = Long.parseLong(c.required("sync_time"));
        } catch (NumberFormatException e) {
            throw new ApiError(INVALID_INPUT, "sync_time is not a number");
        }
        int before = u.changes.size();
        for (int i = u.changes.size() - 1; i >= 0; i--) {
            State.Change change = u.changes.get(i);
            if (change.deliveredAt != 0 && change.deliveredAt <= time) {
                u.changes.remove(i);
            }
        }
        State.log("sync of " + u.id + " confirmed up to " + time + ": " + (before - u.changes.size()) + " changes done");
        return detail(null);
    }

    private JsonObject storeLocalids(Call c) throws ApiError {
        State.User u = auth(c);
        for (JsonObject pair : objects(c.jsonObject(), "contacts")) {
            String localid = State.str(pair, "localid");
            State.User other = s.user(parseId(State.str(pair, "syncaid")));
            if (other != null && usable(localid)) {
                u.localids.put(other.id, localid);
            }
        }
        return ok();
    }

    private static long parseId(String id) {
        try {
            return id == null ? -1 : Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean usable(String localid) {
        return localid != null && !localid.isEmpty() && !localid.equals("0") && !localid.equalsIgnoreCase("null");
    }

    // endregion

    // region contacts

    private JsonObject findUser(Call c) throws ApiError {
        State.User u = auth(c);
        String value = c.required("value");
        State.User found = s.userByValue(value);
        if (found == null) {
            throw new ApiError(NOT_FOUND, "nobody found for " + value);
        }
        JsonObject o = found == u ? v.self(u) : v.user(found, u);
        if (!o.has("mail") || o.get("mail").isJsonNull()) {
            o.addProperty("mail", value);
        }
        return detail(o);
    }

    /** A match request (type 3) to the user found by the typed value or by id. */
    private JsonObject addContact(Call c) throws ApiError {
        State.User u = auth(c);
        State.User target;
        if (c.q("id") != null) {
            target = other(c.q("id"));
        } else {
            target = s.userByValue(c.required("value"));
            if (target == null) {
                throw new ApiError(NOT_FOUND, "nobody found for " + c.q("value"));
            }
        }
        if (target == u) {
            throw new ApiError(INVALID_INPUT, "that is you");
        }
        boolean pending = false;
        for (State.Notification n : target.notifications) {
            if (n.notType == State.NOT_MATCH_REQUEST && n.status == State.STATUS_PENDING
                    && Long.valueOf(u.id).equals(n.fromUserId)) {
                pending = true;
            }
        }
        if (!pending) {
            s.notify(target, State.NOT_MATCH_REQUEST, State.STATUS_PENDING, u, null, null,
                    u.name() + " would like to connect with you", null);
        }
        return detail(v.user(target, u));
    }

    /**
     * Puts users into (or out of) the caller's Valvotra address book; an answer to a "new
     * contact available" notification says so in notification_status.
     */
    private JsonObject addressBook(Call c, boolean add) throws ApiError {
        State.User u = auth(c);
        JsonObject body = c.jsonObject();
        int notificationStatus = integer(body, "notification_status", 0);
        JsonArray reply = new JsonArray();
        for (JsonObject pair : objects(body, "contacts")) {
            State.User other = s.user(parseId(State.str(pair, "syncaid")));
            if (other == null || other == u) {
                continue;
            }
            if (add) {
                u.top.add(other.id);
            } else {
                u.top.remove(other.id);
            }
            String localid = State.str(pair, "localid");
            if (usable(localid)) {
                u.localids.put(other.id, localid);
            }
            if (notificationStatus != 0) {
                s.answer(u, State.NOT_NEW_CONTACT, other.id, null, null,
                        notificationStatus > 0 ? State.STATUS_APPROVED : State.STATUS_DECLINED);
            }
            s.addChange(u, State.CHANGE_USER, String.valueOf(other.id), null);
            reply.add(v.user(other, u));
        }
        return list(reply);
    }

    private JsonObject contactTypes(Call c) throws ApiError {
        auth(c);
        int category = c.qInt("categoryid", 1);
        List<JsonObject> types = s.catalogue.get(category);
        if (types == null) {
            throw new ApiError(INVALID_INPUT, "no such category: " + category);
        }
        JsonArray reply = new JsonArray();
        for (JsonObject t : types) {
            JsonObject info = new JsonObject();
            info.addProperty("type", 40);
            info.addProperty("itemid", t.get("itemid").getAsString());
            info.add("contact_type", t.deepCopy());
            info.addProperty("category", category);
            reply.add(info);
        }
        return list(reply);
    }

    /** Type-2 notification and a change-log entry for everyone the caller shares with. */
    private JsonObject informContacts(Call c) throws ApiError {
        State.User u = auth(c);
        for (Long id : new ArrayList<>(u.grants.keySet())) {
            State.User other = s.user(id);
            if (other != null && s.grant(u, other) > 0) {
                s.notify(other, State.NOT_USER_UPDATE, State.STATUS_INFO, u, null, null,
                        u.name() + " has updated their profile", null);
                s.addChange(other, State.CHANGE_USER, String.valueOf(u.id), null);
            }
        }
        return ok();
    }

    // endregion

    // region permissions, notifications

    private static String levelName(int level) {
        switch (level) {
            case 1:
                return "private";
            case 2:
                return "business";
            default:
                return "private and business";
        }
    }

    /** What I grant profileid; also answers that user's pending requests to me. */
    private JsonObject setPermission(Call c) throws ApiError {
        State.User u = auth(c);
        State.User other = other(c.required("profileid"));
        int allow = c.qInt("allow", 0);
        int level = allow == 1 ? c.qInt("permission", 0) : 0;
        if (level < 0 || level > 3) {
            throw new ApiError(INVALID_INPUT, "permission must be 0..3");
        }
        int status = level > 0 ? State.STATUS_APPROVED : State.STATUS_DECLINED;
        s.answer(u, State.NOT_MATCH_REQUEST, other.id, null, null, status);
        s.answer(u, State.NOT_PERMISSION_REQUEST, other.id, null, null, status);
        s.setGrant(u, other, level);
        return ok();
    }

    private JsonObject getPermission(Call c) throws ApiError {
        State.User u = auth(c);
        State.User other = other(c.required("profileid"));
        JsonObject o = new JsonObject();
        o.addProperty("type", 44);
        o.addProperty("itemid", String.valueOf(other.id));
        o.addProperty("permission", s.grant(u, other));
        return detail(o);
    }

    private JsonObject requestPermission(Call c) throws ApiError {
        State.User u = auth(c);
        State.User other = other(c.required("profileid"));
        int level = c.qInt("permission", 3);
        s.notify(other, State.NOT_PERMISSION_REQUEST, State.STATUS_PENDING, u, null, null,
                u.name() + " asks for your " + levelName(level) + " details", null);
        return ok();
    }

    /** Newest first; what is listed counts as read from then on. */
    private JsonObject notifications(Call c) throws ApiError {
        State.User u = auth(c);
        int page = Math.max(0, c.qInt("pageindex", 0));
        int size = c.qInt("pagingresults", 100);
        if (size <= 0) {
            size = 100;
        }
        List<State.Notification> newest = new ArrayList<>(u.notifications);
        Collections.reverse(newest);
        JsonArray reply = new JsonArray();
        List<State.Notification> shown = new ArrayList<>();
        for (int i = page * size; i < newest.size() && i < (page + 1) * size; i++) {
            reply.add(v.notification(newest.get(i), u));
            shown.add(newest.get(i));
        }
        for (State.Notification n : shown) {
            n.read = true;
        }
        JsonObject o = list(reply);
        o.addProperty("overallsize", newest.size());
        return o;
    }

    // endregion

    // region groups

    private JsonObject groupSync(Call c) throws ApiError {
        State.User u = auth(c);
        JsonArray groups = new JsonArray();
        for (State.Group g : s.groups.values()) {
            State.Member m = g.members.get(u.id);
            if (m != null && m.status == 1) {
                groups.add(v.group(g, u));
            }
        }
        JsonArray removed = new JsonArray();
        for (Map.Entry<String, String> gone : u.removedGroups.entrySet()) {
            removed.add(Views.removedGroup(gone.getKey(), gone.getValue()));
        }
        u.removedGroups.clear();
        return detail(Views.sync(new JsonArray(), new JsonArray(), groups, removed,
                new JsonArray(), new JsonArray(), s.tick()));
    }

    /**
     * Members come as users (type 6002, or just an itemid) or as manual members (type 49, or
     * carrying names, telephone or mail); users are invited, manual members kept as sent.
     */
    private void addMembers(State.Group g, State.User u, JsonElement members) {
        if (members == null || !members.isJsonArray()) {
            return;
        }
        for (JsonElement e : members.getAsJsonArray()) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject m = e.getAsJsonObject();
            int type = integer(m, "type", 0);
            boolean manual = type == 49 || (type == 0 && (m.has("firstname") || m.has("lastname")
                    || m.has("telephone") || m.has("mail")));
            if (manual) {
                State.ManualMember mm = new State.ManualMember();
                mm.itemId = State.str(m, "itemid");
                mm.firstname = State.str(m, "firstname");
                mm.lastname = State.str(m, "lastname");
                mm.telephone = State.str(m, "telephone");
                mm.mail = State.str(m, "mail");
                mm.changeName = u.name();
                g.manualMembers.add(mm);
            } else {
                State.User other = s.user(parseId(State.str(m, "itemid")));
                if (other != null && other != u && other.active) {
                    s.inviteToGroup(g, u, other);
                }
            }
        }
    }

    private JsonObject createGroup(Call c) throws ApiError {
        State.User u = auth(c);
        JsonObject body = c.jsonObject();
        String title = State.str(body, "title");
        if (title == null || title.trim().isEmpty()) {
            throw new ApiError(INVALID_INPUT, "title missing");
        }
        State.Group g = s.createGroup(u, title);
        g.desc = State.str(body, "desc");
        g.adminOnly = body.has("adminonly") && "true".equals(State.str(body, "adminonly"));
        addMembers(g, u, body.get("members"));
        State.log("group " + g.id + " \"" + title + "\" created by " + u.id);
        return detail(v.group(g, u));
    }

    /** The admin edits title, description and the admin-only flag; members have their own routes. */
    private JsonObject updateGroup(Call c) throws ApiError {
        State.User u = auth(c);
        State.Group g = group(c);
        requireAdmin(g, u);
        JsonObject body = c.jsonObject();
        String title = State.str(body, "title");
        if (title != null && !title.trim().isEmpty()) {
            g.title = title;
        }
        if (edit(body, "desc")) {
            g.desc = State.str(body, "desc");
        }
        if (edit(body, "adminonly")) {
            g.adminOnly = "true".equals(State.str(body, "adminonly"));
        }
        s.touchMembers(g);
        return detail(v.group(g, u));
    }

    private JsonObject deleteGroup(Call c) throws ApiError {
        State.User u = auth(c);
        State.Group g = group(c);
        requireAdmin(g, u);
        JsonObject last = v.group(g, u);
        s.deleteGroup(g);
        return detail(last);
    }

    private JsonObject addMembers(Call c) throws ApiError {
        State.User u = auth(c);
        State.Group g = group(c);
        requireEditor(g, u);
        addMembers(g, u, c.json());
        s.touchMembers(g);
        return detail(v.group(g, u));
    }

    /** Edits manual members by itemid; the editor's name becomes their change name. */
    private JsonObject updateManualMembers(Call c) throws ApiError {
        State.User u = auth(c);
        State.Group g = group(c);
        State.Member me = g.members.get(u.id);
        if (me == null || me.status != 1) {
            throw new ApiError(NOT_ALLOWED, "not a member of the group");
        }
        JsonElement body = c.json();
        if (body != null && body.isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray()) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject m = e.getAsJsonObject();
                for (State.ManualMember mm : g.manualMembers) {
                    if (mm.itemId != null && mm.itemId.equals(State.str(m, "itemid"))) {
                        if (m.has("firstname")) {
                            mm.firstname = State.str(m, "firstname");
                        }
                        if (m.has("lastname")) {
                            mm.lastname = State.str(m, "lastname");
                        }
                        if (m.has("telephone")) {
                            mm.telephone = State.str(m, "telephone");
                        }
                        if (m.has("mail")) {
                            mm.mail = State.str(m, "mail");
                        }
                        mm.changeName = u.name();
                    }
                }
            }
        }
        s.touchMembers(g);
        return detail(v.group(g, u));
    }

    /** usertype 1: a user (oneself = leave); usertype 2: a manual member. */
    private JsonObject removeMember(Call c) throws ApiError {
        State.User u = auth(c);
        State.Group g = group(c);
        String memberId = c.required("memberid");
        if (c.qInt("usertype", 1) == 2) {
            requireAdmin(g, u);
            State.ManualMember gone = null;
            for (State.ManualMember mm : g.manualMembers) {
                if (memberId.equals(mm.itemId)) {
                    gone = mm;
                }
            }
            if (gone == null) {
                throw new ApiError(NOT_FOUND, "no such member: " + memberId);
            }
            g.manualMembers.remove(gone);
            s.touchMembers(g);
            return detail(v.group(g, u));
        }
        State.User member = s.user(parseId(memberId));
        if (member == null || !g.members.containsKey(member.id)) {
            throw new ApiError(NOT_FOUND, "no such member: " + memberId);
        }
        if (member != u) {
            requireAdmin(g, u);
        }
        s.leaveGroup(g, member);
        s.touch(member);
        return detail(v.group(g, u));
    }

    /** My share level in a group; from an invitation this accepts (or, with 0, declines). */
    private JsonObject groupPermission(Call c) throws ApiError {
        State.User u = auth(c);
        State.Group g = group(c);
        State.Member m = g.members.get(u.id);
        if (m == null) {
            throw new ApiError(NOT_FOUND, "not invited to the group");
        }
        int level = c.qInt("permission", 0);
        if (level <= 0) {
            s.leaveGroup(g, u);
            return detail(v.group(g, u));
        }
        m.permission = Math.min(3, level);
        if (m.status == 0) {
            m.status = 1;
            s.answer(u, State.NOT_GROUP_INVITE, null, g.id, null, State.STATUS_APPROVED);
            State.User admin = s.user(g.adminId);
            if (admin != null) {
                s.notify(admin, State.NOT_GROUP_JOINED, State.STATUS_INFO, u, g, null,
                        u.name() + " joined the group " + g.title, null);
            }
        }
        s.touchMembers(g);
        return detail(v.group(g, u));
    }

    private JsonObject groupAvatar(Call c) throws ApiError {
        State.User u = auth(c);
        State.Group g = group(c);
        requireEditor(g, u);
        g.icon = s.newImage("g" + g.id, image(c));
        s.touchMembers(g);
        return detail(v.group(g, u));
    }

    private JsonObject groupAdmin(Call c) throws ApiError {
        State.User u = auth(c);
        State.Group g = group(c);
        requireAdmin(g, u);
        State.Member next = g.members.get(parseId(c.q("adminid")));
        if (next == null || next.status != 1) {
            throw new ApiError(INVALID_INPUT, "the new admin must be a member");
        }
        g.adminId = next.userId;
        s.touchMembers(g);
        return ok();
    }

    /** The admin lets a company into the group (answering its type-7 request) or out of it. */
    private JsonObject groupCompany(Call c, boolean allow) throws ApiError {
        State.User u = auth(c);
        State.Group g = s.group(c.q("groupid"));
        if (g == null) {
            throw new ApiError(NOT_FOUND, "no such group: " + c.q("groupid"));
        }
        requireAdmin(g, u);
        State.Company company = company(c.q("companyid"));
        if (allow) {
            g.companyIds.add(company.id);
        } else {
            g.companyIds.remove(company.id);
        }
        s.answer(u, State.NOT_COMPANY_GROUP, null, g.id, company.id,
                allow ? State.STATUS_APPROVED : State.STATUS_DECLINED);
        s.touchMembers(g);
        return detail(v.company(company, u));
    }

    // endregion

    // region companies

    /**
     * allow: the caller shares the sent data with the company (a verified mail entry needed,
     * else 81); deny: its invitation is declined.
     */
    private JsonObject allowCompany(Call c) throws ApiError {
        State.User u = auth(c);
        State.Company company = company(c.q("id"));
        if (!c.qBool("allow")) {
            s.answer(u, State.NOT_COMPANY_INVITE, null, null, company.id, State.STATUS_DECLINED);
            return ok();
        }
        if (!s.hasVerifiedMail(u)) {
            throw new ApiError(VERIFY_MAIL, "verify your Valvotra e-mail first");
        }
        JsonObject body = c.jsonObject();
        JsonArray contacts = new JsonArray();
        for (JsonObject info : objects(body, "contacts")) {
            String typeId = typeId(info);
            String value = State.str(info, "value");
            if (typeId == null || value == null || "true".equals(State.str(info, "isMissing"))) {
                continue;
            }
            int category = integer(info, "category", 1);
            JsonObject shared = new JsonObject();
            shared.addProperty("type", 40);
            shared.addProperty("itemid", State.str(info, "itemid") != null ? State.str(info, "itemid") : typeId);
            shared.add("contact_type", s.titleData(typeId, category));
            shared.addProperty("value", value);
            shared.addProperty("category", category);
            if (info.has("location") && info.get("location").isJsonObject()) {
                shared.add("location", location(info));
            }
            contacts.add(shared);
        }
        JsonArray custom = new JsonArray();
        for (JsonObject info : objects(body, "custom")) {
            String typeId = typeId(info);
            JsonObject field = null;
            for (JsonElement f : company.profile.getAsJsonArray("custom_fields")) {
                if (f.getAsJsonObject().get("itemid").getAsString().equals(typeId)) {
                    field = f.getAsJsonObject().deepCopy();
                }
            }
            if (field == null) {
                continue;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("type", 40);
            answer.addProperty("itemid", typeId);
            answer.add("contact_type", field);
            answer.addProperty("value", State.str(info, "value"));
            custom.add(answer);
        }
        JsonObject shared = new JsonObject();
        shared.add("contact_infos", contacts);
        shared.add("custom_infos", custom);
        shared.add("data", body == null ? new JsonObject() : body.deepCopy());
        company.shared.put(u.id, shared);
        s.answer(u, State.NOT_COMPANY_INVITE, null, null, company.id, State.STATUS_APPROVED);
        s.addChange(u, State.CHANGE_COMPANY, company.id, null);
        State.log("user " + u.id + " shares " + contacts.size() + " entries with company " + company.id);
        return ok();
    }

    private JsonObject disconnectCompany(Call c) throws ApiError {
        State.User u = auth(c);
        State.Company company = company(c.q("id"));
        if (company.shared.remove(u.id) != null) {
            s.addChange(u, State.CHANGE_DELETE_COMPANY, company.id, null);
        }
        return detail(v.company(company, u));
    }

    // endregion
}
