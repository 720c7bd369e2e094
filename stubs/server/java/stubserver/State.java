package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The backend stand-in's whole memory and the rules that tie it together: users with their
 * entries, grants, device snapshots, lookup keys, change logs and notifications; groups;
 * companies; registered push devices and their queued messages; uploaded images.
 *
 * Nothing here is thread-safe: every caller holds the lock of this object. Tests may read the
 * public fields (through BackendStandIn, under the same lock); only the stand-in writes them.
 */
public final class State {

    private static final String TAG = "State";

    /** Change-log kinds: a user to (re)send, a user to delete on the device, a company. */
    public static final String CHANGE_USER = "user";
    public static final String CHANGE_DELETE = "delete";
    public static final String CHANGE_COMPANY = "company";
    public static final String CHANGE_DELETE_COMPANY = "delcompany";

    public static final int NOT_FREE_TEXT = 1;
    public static final int NOT_USER_UPDATE = 2;
    public static final int NOT_MATCH_REQUEST = 3;
    public static final int NOT_PERMISSION_REQUEST = 4;
    public static final int NOT_GROUP_INVITE = 5;
    public static final int NOT_COMPANY_INVITE = 6;
    public static final int NOT_COMPANY_GROUP = 7;
    public static final int NOT_NEW_CONTACT = 8;
    public static final int NOT_GROUP_JOINED = 9;

    public static final int STATUS_INFO = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_APPROVED = 2;
    public static final int STATUS_DECLINED = 3;

    /** A Valvotra account. */
    public static final class User {
        public final long id;
        public String phone;
        public String firstname;
        public String lastname;
        public String nameprefix;
        public String company;
        public String position;
        public String birthday;
        /** Keys of uploaded images (see {@link State#images}), null when none. */
        public String avatarPrivate;
        public String avatarBusiness;
        /** False until the first right SMS code (registration) or creation through the stand-in. */
        public boolean active;
        public boolean push = true;
        public final List<Entry> entries = new ArrayList<>();
        public final Set<String> tokens = new LinkedHashSet<>();
        /** The SMS code waiting to be typed, and the last one issued (kept for the tests). */
        public String pendingCode;
        public String lastCode;
        /** Verification code -> entry id, from GET verify. */
        public final Map<String, Long> verifyCodes = new HashMap<>();
        /** What this user grants others: other user id -> 0..3. */
        public final Map<Long, Integer> grants = new HashMap<>();
        /** The lookup key under which this user's phone holds another user. */
        public final Map<Long, String> localids = new HashMap<>();
        /** Users this one keeps in the Valvotra address book. */
        public final Set<Long> top = new LinkedHashSet<>();
        /** Device id -> (lookup key -> uploaded DeviceContactData). */
        public final Map<String, LinkedHashMap<String, JsonObject>> devices = new LinkedHashMap<>();
        /** The body of the last sync upload (full or delta), for the tests. */
        public JsonObject lastUpload;
        public final List<Change> changes = new ArrayList<>();
        public final List<Notification> notifications = new ArrayList<>();
        /** Groups this user lost (deleted, left, removed) since the last group sync: id -> title. */
        public final Map<String, String> removedGroups = new LinkedHashMap<>();
        /** Invited lookup keys or member ids, as sent by POST invite. */
        public final List<String> invites = new ArrayList<>();

        User(long id) {
            this.id = id;
        }

        public String name() {
            String n = (firstname == null ? "" : firstname) + " " + (lastname == null ? "" : lastname);
            return n.trim();
        }

        @Override
        public String toString() {
            return "User{" + id + ", " + phone + ", " + name() + "}";
        }
    }

    /** One profile entry (a ContactInfoData of the owner). */
    public static final class Entry {
        public final long id;
        /** 1 private, 2 business. */
        public int category;
        /** Contact type id of the catalogue (TitleData itemid). */
        public String typeId;
        public String value;
        public String oldValue;
        public int verified;
        /** AddressData as sent, or null. */
        public JsonObject location;

        Entry(long id) {
            this.id = id;
        }
    }

    /** One change-log item of a user; delivered by a sync reply, dropped on its confirmation. */
    public static final class Change {
        public final long time;
        public final String kind;
        public final String ref;
        /** For deletes: the lookup key the device held the user under when it happened. */
        public final String localid;
        /** The synctime of the reply that delivered it, 0 while pending. */
        public long deliveredAt;

        Change(long time, String kind, String ref, String localid) {
            this.time = time;
            this.kind = kind;
            this.ref = ref;
            this.localid = localid;
        }
    }

    public static final class Notification {
        public final long id;
        /** ms since the epoch; only {@link BackendStandIn#backdate} changes it later. */
        public long time;
        public final int notType;
        public int status;
        public boolean read;
        public final String text;
        public final String link;
        /** The user the notification is about (sender), or null. */
        public final Long fromUserId;
        public final String groupId;
        public final String companyId;
        /** Kept so a notification still names its group or company after that one is gone. */
        public final String elementName;

        Notification(long id, long time, int notType, int status, String text, String link,
                     Long fromUserId, String groupId, String companyId, String elementName) {
            this.id = id;
            this.time = time;
            this.notType = notType;
            this.status = status;
            this.text = text;
            this.link = link;
            this.fromUserId = fromUserId;
            this.groupId = groupId;
            this.companyId = companyId;
            this.elementName = elementName;
        }
    }

    public static final class Group {
        public final String id;
        public String title;
        public String desc;
        /** Image key, or null. */
        public String icon;
        public long adminId;
        public final int createTime;
        public boolean adminOnly;
        public final LinkedHashMap<Long, Member> members = new LinkedHashMap<>();
        public final List<ManualMember> manualMembers = new ArrayList<>();
        public final Set<String> companyIds = new LinkedHashSet<>();

        Group(String id, int createTime) {
            this.id = id;
            this.createTime = createTime;
        }
    }

    /** A user in a group: status 0 invited, 1 accepted; permission = what they share there. */
    public static final class Member {
        public final long userId;
        public int status;
        public int permission;

        Member(long userId, int status, int permission) {
            this.userId = userId;
            this.status = status;
            this.permission = permission;
        }
    }

    /** A group member without an account; its id is the creator's local contact id. */
    public static final class ManualMember {
        public String itemId;
        public String firstname;
        public String lastname;
        public String telephone;
        public String mail;
        public String changeName;
    }

    public static final class Company {
        public final String id;
        /** The company's CompanyUserData keys from companies.json, lists expanded. */
        public final JsonObject profile;
        /** Text of its terms page, served under terms/<id>.html. */
        public final String terms;
        /** Connected users -> what they share: contact_infos, custom_infos, and the raw data. */
        public final Map<Long, JsonObject> shared = new LinkedHashMap<>();

        Company(String id, JsonObject profile, String terms) {
            this.id = id;
            this.profile = profile;
            this.terms = terms;
        }

        public String title() {
            return profile.has("title") ? profile.get("title").getAsString() : id;
        }
    }

    /** Pushes collected during one request, sent when it ends. */
    private static final class Batch {
        final List<Notification> notes = new ArrayList<>();
        boolean delta;
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, Company> companies = new LinkedHashMap<>();
    /** Category -> TitleData list (the contact_types catalogue). */
    public final Map<Integer, List<JsonObject>> catalogue = new LinkedHashMap<>();
    /** Registered push devices: device id -> user id. */
    public final Map<String, Long> pushDevices = new LinkedHashMap<>();
    /** Queued data messages per device, fetched and cleared by the host. */
    public final Map<String, List<Map<String, String>>> pushQueue = new LinkedHashMap<>();
    /** Uploaded images by key, and their content types. */
    public final Map<String, byte[]> images = new HashMap<>();
    public final Map<String, String> imageTypes = new HashMap<>();

    private final Map<Long, Batch> batches = new LinkedHashMap<>();
    private final Random random = new SecureRandom();
    private long nextUserId = 1001;
    private long nextEntryId = 5001;
    private long nextGroupId = 301;
    private long nextNotificationId = 1;
    private long nextImageId = 1;
    private long lastTick;
    /** The user whose request is running (0 for the stand-in's own routes): no push to oneself. */
    long actorId;

    State() {
        loadCatalogue();
        loadCompanies();
    }

    // region data files

    private void loadCatalogue() {
        JsonObject root = readResource("contact_types.json").getAsJsonObject();
        for (Map.Entry<String, JsonElement> category : root.entrySet()) {
            List<JsonObject> types = new ArrayList<>();
            for (JsonElement e : category.getValue().getAsJsonArray()) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.addProperty("type", 37);
                types.add(t);
            }
            catalogue.put(Integer.valueOf(category.getKey()), types);
        }
    }

    private void loadCompanies() {
        for (JsonElement e : readResource("companies.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            String id = c.get("itemid").getAsString();
            String terms = c.has("terms") ? c.remove("terms").getAsString() : null;
            // Requested profile fields are named by catalogue id only; the app needs title and
            // inputtype, so they are filled in from the catalogue.
            JsonArray fields = new JsonArray();
            if (c.has("contact_fields")) {
                for (JsonElement f : c.getAsJsonArray("contact_fields")) {
                    fields.add(titleData(f.getAsJsonObject().get("itemid").getAsString(), 1));
                }
            }
            c.add("contact_fields", fields);
            JsonArray custom = new JsonArray();
            if (c.has("custom_fields")) {
                for (JsonElement f : c.getAsJsonArray("custom_fields")) {
                    JsonObject t = f.getAsJsonObject().deepCopy();
                    t.addProperty("type", 37);
                    custom.add(t);
                }
            }
            c.add("custom_fields", custom);
            companies.put(id, new Company(id, c, terms));
        }
    }

    private static JsonElement readResource(String name) {
        InputStream in = State.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("missing resource stubserver/" + name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return new JsonParser().parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read stubserver/" + name, e);
        }
    }

    /**
     * The catalogue's TitleData for a type id, preferring the given category. An id the
     * catalogue doesn't know still gets a free-text type, so the app can always switch on
     * inputtype.
     */
    public JsonObject titleData(String typeId, int category) {
        List<JsonObject> preferred = catalogue.get(category);
        if (preferred != null) {
            for (JsonObject t : preferred) {
                if (t.get("itemid").getAsString().equals(typeId)) {
                    return t.deepCopy();
                }
            }
        }
        for (List<JsonObject> types : catalogue.values()) {
            for (JsonObject t : types) {
                if (t.get("itemid").getAsString().equals(typeId)) {
                    return t.deepCopy();
                }
            }
        }
        JsonObject t = new JsonObject();
        t.addProperty("type", 37);
        t.addProperty("itemid", typeId);
        t.addProperty("title", typeId);
        t.addProperty("inputtype", "3");
        return t;
    }

    /** The catalogue's input type of an entry: "1" number, "2" mail, "3" text, "4" address. */
    public String inputType(Entry e) {
        return titleData(e.typeId, e.category).get("inputtype").getAsString();
    }

    // endregion

    // region ids, time, codes

    /** Milliseconds, strictly increasing, so a change and a synctime never share a value. */
    public long tick() {
        lastTick = Math.max(System.currentTimeMillis(), lastTick + 1);
        return lastTick;
    }

    String newCode() {
        return String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
    }

    String newToken(User u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        u.tokens.add(token);
        return token;
    }

    String newImage(String prefix, byte[] bytes) {
        String key = prefix + "-" + (nextImageId++);
        images.put(key, bytes);
        imageTypes.put(key, sniffImageType(bytes));
        return key;
    }

    private static String sniffImageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        }
        if (b.length > 11 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E') {
            return "image/webp";
        }
        return "application/octet-stream";
    }

    // endregion

    // region users

    public User user(long id) {
        return users.get(id);
    }

    public User userByPhone(String phone) {
        String p = normalizePhone(phone);
        for (User u : users.values()) {
            if (u.phone.equals(p)) {
                return u;
            }
        }
        return null;
    }

    /** A user found by a typed mail address or phone number (login phone or a number entry). */
    public User userByValue(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        if (value.contains("@")) {
            String mail = normalizeMail(value);
            for (User u : users.values()) {
                for (Entry e : u.entries) {
                    if (u.active && "2".equals(inputType(e)) && mail.equals(normalizeMail(e.value))) {
                        return u;
                    }
                }
            }
            return null;
        }
        String phone = normalizePhone(value);
        for (User u : users.values()) {
            if (!u.active) {
                continue;
            }
            if (u.phone.equals(phone)) {
                return u;
            }
            for (Entry e : u.entries) {
                if ("1".equals(inputType(e)) && phone.equals(normalizePhone(e.value))) {
                    return u;
                }
            }
        }
        return null;
    }

    User createUser(String phone, String firstname, String lastname) {
        User u = new User(nextUserId++);
        u.phone = normalizePhone(phone);
        u.firstname = firstname;
        u.lastname = lastname;
        users.put(u.id, u);
        log("user " + u.id + " created for " + u.phone);
        return u;
    }

    /**
     * Makes a new account visible: people whose uploaded address book holds its number get it in
     * their next sync and a "new contact available" notification.
     */
    void activate(User u) {
        if (u.active) {
            return;
        }
        u.active = true;
        for (User w : users.values()) {
            if (w == u || !w.active) {
                continue;
            }
            String key = snapshotKeyFor(w, u);
            if (key != null) {
                if (!w.localids.containsKey(u.id)) {
                    w.localids.put(u.id, key);
                }
                addChange(w, CHANGE_USER, String.valueOf(u.id), null);
                notify(w, NOT_NEW_CONTACT, STATUS_PENDING, u, null, null,
                        u.name() + " is now on Valvotra", null);
            }
        }
    }

    Entry addEntry(User u, int category, String typeId, String value, JsonObject location) {
        Entry e = new Entry(nextEntryId++);
        e.category = category == 2 ? 2 : 1;
        e.typeId = typeId;
        e.value = value;
        e.location = location;
        u.entries.add(e);
        return e;
    }

    Entry entry(User u, String id) {
        for (Entry e : u.entries) {
            if (String.valueOf(e.id).equals(id)) {
                return e;
            }
        }
        return null;
    }

    /** True when the user has a mail entry confirmed through verify (companies require one). */
    public boolean hasVerifiedMail(User u) {
        for (Entry e : u.entries) {
            if (e.verified == 1 && "2".equals(inputType(e))) {
                return true;
            }
        }
        return false;
    }

    /** Deletes an account with everything that points at it. */
    void removeUser(User u) {
        for (User w : users.values()) {
            if (w != u && inView(w, u)) {
                addChange(w, CHANGE_DELETE, String.valueOf(u.id), w.localids.get(u.id));
            }
        }
        for (User w : users.values()) {
            w.grants.remove(u.id);
            w.localids.remove(u.id);
            w.top.remove(u.id);
            Iterator<Notification> it = w.notifications.iterator();
            while (it.hasNext()) {
                Notification n = it.next();
                if (n.fromUserId != null && n.fromUserId == u.id) {
                    it.remove();
                }
            }
        }
        for (Group g : new ArrayList<>(groups.values())) {
            if (g.members.containsKey(u.id)) {
                leaveGroup(g, u);
            }
        }
        for (Company c : companies.values()) {
            c.shared.remove(u.id);
        }
        Iterator<Long> devices = pushDevices.values().iterator();
        while (devices.hasNext()) {
            if (devices.next() == u.id) {
                devices.remove();
            }
        }
        users.remove(u.id);
        log("user " + u.id + " deleted");
    }

    // endregion

    // region grants, matching, view

    /** What {@code from} grants {@code to}: 0 none, 1 private, 2 business, 3 both. */
    public int grant(User from, User to) {
        Integer g = from.grants.get(to.id);
        return g == null ? 0 : g;
    }

    /**
     * Sets a grant and puts the consequence in the receiver's change log: the user to send again,
     * or to remove from the receiver's phone when nothing is granted any more.
     */
    void setGrant(User from, User to, int level) {
        int old = grant(from, to);
        level = Math.max(0, Math.min(3, level));
        if (level == 0) {
            from.grants.remove(to.id);
        } else {
            from.grants.put(to.id, level);
        }
        if (old == level) {
            return;
        }
        if (level > 0) {
            addChange(to, CHANGE_USER, String.valueOf(from.id), null);
        } else {
            addChange(to, CHANGE_DELETE, String.valueOf(from.id), localidFor(to, from));
        }
    }

    public boolean connected(User a, User b) {
        return grant(a, b) > 0 || grant(b, a) > 0;
    }

    /** Users connected with {@code u} by a grant in either direction. */
    Set<Long> connectedUsers(User u) {
        Set<Long> ids = new LinkedHashSet<>();
        for (User v : users.values()) {
            if (v != u && v.active && connected(u, v)) {
                ids.add(v.id);
            }
        }
        return ids;
    }

    /** Whether {@code v} belongs in {@code viewer}'s synced contacts. */
    boolean inView(User viewer, User v) {
        return viewer.localids.containsKey(v.id) || connected(viewer, v) || snapshotKeyFor(viewer, v) != null;
    }

    /** The lookup key under which the viewer's phone holds {@code v}, searched when not known. */
    String localidFor(User viewer, User v) {
        String known = viewer.localids.get(v.id);
        if (known != null) {
            return known;
        }
        String key = snapshotKeyFor(viewer, v);
        if (key != null) {
            viewer.localids.put(v.id, key);
        }
        return key;
    }

    /** The first uploaded device contact of {@code owner} whose numbers or mails are {@code v}'s. */
    private String snapshotKeyFor(User owner, User v) {
        for (LinkedHashMap<String, JsonObject> snapshot : owner.devices.values()) {
            for (Map.Entry<String, JsonObject> e : snapshot.entrySet()) {
                if (matches(e.getValue(), v)) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    /** The user (other than the owner) whose login phone or phone/mail entries an upload holds. */
    User matchDeviceContact(JsonObject contact, User owner) {
        for (User v : users.values()) {
            if (v != owner && v.active && matches(contact, v)) {
                return v;
            }
        }
        return null;
    }

    /**
     * For a contact the app just created for a user whose lookup key was unknown: when none of
     * its numbers match (the user shares none), its name does.
     */
    User matchByName(JsonObject contact, User owner, Set<Long> candidates) {
        String first = str(contact, "firstname");
        String last = str(contact, "lastname");
        String whole = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
        for (Long id : candidates) {
            User v = users.get(id);
            if (v == null || owner.localids.containsKey(id)) {
                continue;
            }
            if (!whole.isEmpty() && whole.equalsIgnoreCase(v.name())) {
                return v;
            }
        }
        return null;
    }

    private boolean matches(JsonObject contact, User v) {
        JsonObject info = contact.has("info") && contact.get("info").isJsonObject()
                ? contact.getAsJsonObject("info") : null;
        if (info == null) {
            return false;
        }
        Set<String> phones = new HashSet<>();
        Set<String> mails = new HashSet<>();
        for (Map.Entry<String, JsonElement> i : info.entrySet()) {
            if (!i.getValue().isJsonPrimitive()) {
                continue;
            }
            String value = i.getValue().getAsString();
            if (i.getKey().startsWith("mobil")) {
                phones.add(normalizePhone(value));
            } else if (i.getKey().startsWith("mail")) {
                mails.add(normalizeMail(value));
            }
        }
        if (phones.contains(v.phone)) {
            return true;
        }
        for (Entry e : v.entries) {
            String type = inputType(e);
            if ("1".equals(type) && phones.contains(normalizePhone(e.value))) {
                return true;
            }
            if ("2".equals(type) && mails.contains(normalizeMail(e.value))) {
                return true;
            }
        }
        return false;
    }

    // endregion

    // region change log, notifications, pushes

    void addChange(User u, String kind, String ref, String localid) {
        u.changes.add(new Change(tick(), kind, ref, localid));
        if (u.id != actorId) {
            batch(u).delta = true;
        }
    }

    /** A user's profile changed: everyone who has them in their contacts syncs it. */
    void profileChanged(User v) {
        for (User w : users.values()) {
            if (w != v && w.active && inView(w, v)) {
                addChange(w, CHANGE_USER, String.valueOf(v.id), null);
            }
        }
    }

    /** Something the user sees changed outside the change log (a group): a silent sync push. */
    void touch(User u) {
        if (u != null && u.id != actorId) {
            batch(u).delta = true;
        }
    }

    Notification notify(User to, int notType, int status, User from, Group group, Company company,
                        String text, String link) {
        String elementName = group != null ? group.title : company != null ? company.title()
                : from != null ? from.name() : null;
        Notification n = new Notification(nextNotificationId++, tick(), notType, status, text, link,
                from == null ? null : from.id, group == null ? null : group.id,
                company == null ? null : company.id, elementName);
        to.notifications.add(n);
        batch(to).notes.add(n);
        log("notification " + n.id + " (type " + notType + ") to " + to.id + ": " + text);
        return n;
    }

    /** Closes the pending notifications of a kind that match, e.g. a request once answered. */
    void answer(User to, int notType, Long fromUserId, String groupId, String companyId, int status) {
        for (Notification n : to.notifications) {
            if (n.notType == notType && n.status == STATUS_PENDING
                    && (fromUserId == null || fromUserId.equals(n.fromUserId))
                    && (groupId == null || groupId.equals(n.groupId))
                    && (companyId == null || companyId.equals(n.companyId))) {
                n.status = status;
                n.read = true;
            }
        }
    }

    private Batch batch(User u) {
        Batch b = batches.get(u.id);
        if (b == null) {
            b = new Batch();
            batches.put(u.id, b);
        }
        return b;
    }

    /**
     * Turns what the request produced into data messages for each device of each user whose push
     * setting is on: one per notification, or one silent message when only a sync is due.
     */
    void flushPushes() {
        for (Map.Entry<Long, Batch> b : batches.entrySet()) {
            User u = users.get(b.getKey());
            if (u == null || !u.push) {
                continue;
            }
            List<Map<String, String>> messages = new ArrayList<>();
            Batch batch = b.getValue();
            if (batch.notes.isEmpty()) {
                messages.add(message("silent", "", batch.delta));
            }
            boolean delta = batch.delta;
            for (Notification n : batch.notes) {
                messages.add(message(action(n.notType), n.text, delta));
                delta = false;
            }
            for (Map.Entry<String, Long> device : pushDevices.entrySet()) {
                if (device.getValue() == u.id) {
                    List<Map<String, String>> queue = pushQueue.get(device.getKey());
                    if (queue == null) {
                        queue = new ArrayList<>();
                        pushQueue.put(device.getKey(), queue);
                    }
                    queue.addAll(messages);
                    log("push to device " + device.getKey() + " of user " + u.id + ": " + messages);
                }
            }
        }
        batches.clear();
    }

    private static Map<String, String> message(String action, String text, boolean deltaSync) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("action", action);
        try {
            m.put("message", URLEncoder.encode(text == null ? "" : text, "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        m.put("deltaSync", deltaSync ? "1" : "0");
        return m;
    }

    /** The FCM action (also the app's notification channel) for a notification type. */
    private static String action(int notType) {
        switch (notType) {
            case NOT_MATCH_REQUEST:
            case NOT_PERMISSION_REQUEST:
                return "permission";
            case NOT_GROUP_INVITE:
                return "invite";
            case NOT_COMPANY_INVITE:
                return "company_invite";
            case NOT_COMPANY_GROUP:
                return "company_group_invite";
            default:
                return "notification";
        }
    }

    // endregion

    // region groups

    public Group group(String id) {
        return id == null ? null : groups.get(id);
    }

    Group createGroup(User admin, String title) {
        Group g = new Group(String.valueOf(nextGroupId++), (int) (System.currentTimeMillis() / 1000));
        g.title = title;
        g.adminId = admin.id;
        g.members.put(admin.id, new Member(admin.id, 1, 3));
        groups.put(g.id, g);
        return g;
    }

    /** Invites a user into a group: a pending member and a type-5 notification. */
    void inviteToGroup(Group g, User from, User to) {
        if (g.members.containsKey(to.id)) {
            return;
        }
        g.members.put(to.id, new Member(to.id, 0, 0));
        notify(to, NOT_GROUP_INVITE, STATUS_PENDING, from, g, null,
                from.name() + " invited you to the group " + g.title, null);
    }

    /** Tells the group's accepted members (but the actor) to sync. */
    void touchMembers(Group g) {
        for (Member m : g.members.values()) {
            if (m.status == 1) {
                touch(users.get(m.userId));
            }
        }
    }

    /**
     * A member leaves (or declines). An admin who leaves hands the group to the longest accepted
     * member; without one the group is deleted.
     */
    void leaveGroup(Group g, User u) {
        Member m = g.members.remove(u.id);
        if (m == null) {
            return;
        }
        answer(u, NOT_GROUP_INVITE, null, g.id, null, STATUS_DECLINED);
        u.removedGroups.put(g.id, g.title);
        if (g.adminId == u.id) {
            Member next = null;
            for (Member other : g.members.values()) {
                if (other.status == 1) {
                    next = other;
                    break;
                }
            }
            if (next == null) {
                deleteGroup(g);
                return;
            }
            g.adminId = next.userId;
        }
        touchMembers(g);
    }

    void deleteGroup(Group g) {
        groups.remove(g.id);
        for (Member m : g.members.values()) {
            User member = users.get(m.userId);
            if (member != null) {
                member.removedGroups.put(g.id, g.title);
                answer(member, NOT_GROUP_INVITE, null, g.id, null, STATUS_DECLINED);
                touch(member);
            }
        }
        User admin = users.get(g.adminId);
        if (admin != null) {
            answer(admin, NOT_COMPANY_GROUP, null, g.id, null, STATUS_DECLINED);
        }
    }

    // endregion

    // region helpers

    /**
     * E.164 as the app sends it; also what a person types: spaces and separators go, 00 becomes
     * +, a leading 0 means Austria (the app's default country), and a + lost to form decoding
     * comes back.
     */
    public static String normalizePhone(String raw) {
        if (raw == null) {
            return "";
        }
        String p = raw.trim().replaceAll("[\\s\\-()/.]", "");
        if (p.startsWith("00")) {
            return "+" + p.substring(2);
        }
        if (p.startsWith("0")) {
            return "+43" + p.substring(1);
        }
        if (!p.isEmpty() && Character.isDigit(p.charAt(0))) {
            return "+" + p;
        }
        return p;
    }

    public static String normalizeMail(String raw) {
        return raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull() || !o.get(key).isJsonPrimitive()) {
            return null;
        }
        return o.get(key).getAsString();
    }

    static void log(String message) {
        System.out.println("[" + TAG + "] " + message);
    }

    // endregion
}
