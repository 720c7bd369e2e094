package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Writes the state as the app's models read it (keys of network/models, `type` numbers its
 * deserializer knows), always for one viewer: what a user sends another is filtered by what it
 * grants. Booleans stay JSON booleans, lists the app iterates are sent empty rather than left out.
 */
final class Views {

    private final State state;
    private final String base;

    Views(State state, String base) {
        this.state = state;
        this.base = base;
    }

    String imageUrl(String key) {
        return key == null ? null : base + "/images/" + key;
    }

    String qrUrl(State.User u) {
        return base + "/qr/" + u.id + ".png";
    }

    String termsUrl(State.Company c) {
        return base + "/terms/" + c.id + ".html";
    }

    // region users

    /** One profile entry (ContactInfoData, type 40) with its full contact type. */
    JsonObject entry(State.Entry e) {
        JsonObject o = new JsonObject();
        o.addProperty("type", 40);
        o.addProperty("itemid", String.valueOf(e.id));
        o.add("contact_type", state.titleData(e.typeId, e.category));
        o.addProperty("value", e.value);
        if (e.oldValue != null) {
            o.addProperty("oldvalue", e.oldValue);
        }
        o.addProperty("verified", e.verified);
        o.addProperty("category", e.category);
        if (e.location != null) {
            o.add("location", e.location.deepCopy());
        }
        return o;
    }

    private JsonArray entries(State.User u, int category) {
        JsonArray a = new JsonArray();
        for (State.Entry e : u.entries) {
            if (e.category == category) {
                a.add(entry(e));
            }
        }
        return a;
    }

    private String firstMail(State.User u, int level) {
        for (State.Entry e : u.entries) {
            if ((level & e.category) != 0 && "2".equals(state.inputType(e))) {
                return e.value;
            }
        }
        return null;
    }

    /** The own profile: everything, with the login phone and the QR link. */
    JsonObject self(State.User u) {
        JsonObject o = names(u);
        o.addProperty("company", u.company);
        o.addProperty("position", u.position);
        o.addProperty("birthday", u.birthday);
        o.addProperty("telephone", u.phone);
        o.addProperty("mail", firstMail(u, 3));
        o.addProperty("qrlink", qrUrl(u));
        o.addProperty("avatarprivate", imageUrl(u.avatarPrivate));
        o.addProperty("avatarbusiness", imageUrl(u.avatarBusiness));
        o.addProperty("permission", 3);
        o.addProperty("status", 1);
        o.addProperty("iscontact", false);
        o.addProperty("top", false);
        o.add("privatecontact", entries(u, 1));
        o.add("businesscontact", entries(u, 2));
        return o;
    }

    /**
     * User {@code v} as {@code viewer} may see it (BaseUserData, type 6002): entries, birthday
     * (private) and company/position (business) only as far as {@code v} grants them;
     * {@code extra} adds what {@code v} shares in a common group; {@code memberStatus} replaces the
     * connection status inside a group (1 accepted, 0 invited), -1 keeps it.
     */
    JsonObject user(State.User v, State.User viewer, int extra, int memberStatus) {
        int granted = state.grant(v, viewer);
        int level = granted | extra;
        JsonObject o = names(v);
        if ((level & 2) != 0) {
            o.addProperty("company", v.company);
            o.addProperty("position", v.position);
        }
        if ((level & 1) != 0) {
            o.addProperty("birthday", v.birthday);
        }
        o.addProperty("mail", firstMail(v, level));
        o.addProperty("avatarprivate", imageUrl(v.avatarPrivate));
        o.addProperty("avatarbusiness", imageUrl(v.avatarBusiness));
        o.addProperty("permission", level);
        o.addProperty("status", memberStatus >= 0 ? memberStatus : granted > 0 ? 1 : 0);
        o.addProperty("iscontact", state.connected(v, viewer));
        o.addProperty("top", viewer.top.contains(v.id));
        String localid = state.localidFor(viewer, v);
        o.addProperty("localid", localid == null ? "0" : localid);
        o.add("privatecontact", (level & 1) != 0 ? entries(v, 1) : new JsonArray());
        o.add("businesscontact", (level & 2) != 0 ? entries(v, 2) : new JsonArray());
        return o;
    }

    JsonObject user(State.User v, State.User viewer) {
        return user(v, viewer, 0, -1);
    }

    private static JsonObject names(State.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("type", 6002);
        o.addProperty("itemid", String.valueOf(u.id));
        o.addProperty("firstname", u.firstname);
        o.addProperty("lastname", u.lastname);
        o.addProperty("nameprefix", u.nameprefix);
        return o;
    }

    /** The login reply (UserAuthData, type 6008); verified = has a verified mail entry. */
    JsonObject auth(State.User u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("type", 6008);
        o.addProperty("itemid", String.valueOf(u.id));
        o.addProperty("userid", u.id);
        o.addProperty("auth_token", token);
        o.addProperty("verified", state.hasVerifiedMail(u));
        o.add("userdata", self(u));
        return o;
    }

    // endregion

    // region groups, companies, notifications

    /** GroupData (type 47) as a viewer sees it; the admin is always among the members. */
    JsonObject group(State.Group g, State.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("type", 47);
        o.addProperty("itemid", g.id);
        o.addProperty("title", g.title);
        o.addProperty("desc", g.desc);
        o.addProperty("iconurl", imageUrl(g.icon));
        o.addProperty("adminid", g.adminId);
        o.addProperty("create_time", g.createTime);
        JsonArray members = new JsonArray();
        State.Member admin = g.members.get(g.adminId);
        List<State.Member> ordered = new ArrayList<>();
        if (admin != null) {
            ordered.add(admin);
        }
        for (State.Member m : g.members.values()) {
            if (m != admin) {
                ordered.add(m);
            }
        }
        for (State.Member m : ordered) {
            State.User u = state.user(m.userId);
            if (u == null) {
                continue;
            }
            JsonObject member = u == viewer ? self(u) : user(u, viewer, m.status == 1 ? m.permission : 0, m.status);
            // In a group's member list "top" marks a Valvotra user, as opposed to a manual member
            // (server-api.md 5, BaseUserData.isTop).
            member.addProperty("top", true);
            members.add(member);
        }
        for (State.ManualMember mm : g.manualMembers) {
            JsonObject m = new JsonObject();
            m.addProperty("type", 49);
            m.addProperty("itemid", mm.itemId);
            m.addProperty("firstname", mm.firstname);
            m.addProperty("lastname", mm.lastname);
            m.addProperty("telephone", mm.telephone);
            m.addProperty("mail", mm.mail);
            m.addProperty("changename", mm.changeName);
            members.add(m);
        }
        o.add("members", members);
        o.addProperty("adminonly", g.adminOnly);
        State.Member mine = g.members.get(viewer.id);
        o.addProperty("mypermission", mine == null ? 0 : mine.permission);
        JsonArray companies = new JsonArray();
        for (String id : g.companyIds) {
            State.Company c = state.companies.get(id);
            if (c != null) {
                companies.add(company(c, null));
            }
        }
        o.add("companies", companies);
        return o;
    }

    /** What is left of a group that is gone: enough to name and drop it. */
    static JsonObject removedGroup(String id, String title) {
        JsonObject o = new JsonObject();
        o.addProperty("type", 47);
        o.addProperty("itemid", id);
        o.addProperty("title", title);
        o.add("members", new JsonArray());
        o.addProperty("adminonly", false);
        o.addProperty("mypermission", 0);
        o.add("companies", new JsonArray());
        return o;
    }

    /**
     * CompanyUserData (type 50): the profile with the fields it asks for, and what the viewer
     * shares with it (empty when not connected or no viewer).
     */
    JsonObject company(State.Company c, State.User viewer) {
        JsonObject o = c.profile.deepCopy();
        o.addProperty("type", 50);
        o.addProperty("itemid", c.id);
        if (c.terms != null) {
            o.addProperty("agbs", termsUrl(c));
        }
        JsonObject shared = viewer == null ? null : c.shared.get(viewer.id);
        o.add("contact_infos", shared == null ? new JsonArray() : shared.getAsJsonArray("contact_infos").deepCopy());
        o.add("custom_infos", shared == null ? new JsonArray() : shared.getAsJsonArray("custom_infos").deepCopy());
        return o;
    }

    static JsonObject removedCompany(State.Company c, String id) {
        JsonObject o = new JsonObject();
        o.addProperty("type", 50);
        o.addProperty("itemid", id);
        if (c != null) {
            o.addProperty("title", c.title());
        }
        return o;
    }

    /** NotificationData (type 43) with the user, group or company it is about. */
    JsonObject notification(State.Notification n, State.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("type", 43);
        o.addProperty("itemid", String.valueOf(n.id));
        o.addProperty("notTime", n.time);
        o.addProperty("notType", n.notType);
        o.addProperty("status", n.status);
        o.addProperty("isRead", n.read);
        o.addProperty("text", n.text);
        o.addProperty("link", n.link);
        o.addProperty("elementname", n.elementName);
        if (n.fromUserId != null) {
            o.addProperty("elementid", String.valueOf(n.fromUserId));
            State.User from = state.user(n.fromUserId);
            if (from != null) {
                o.add("contact", user(from, viewer));
            }
        }
        if (n.groupId != null) {
            o.addProperty("groupid", n.groupId);
            o.addProperty("elementid", n.groupId);
            State.Group g = state.group(n.groupId);
            o.add("group", g != null ? group(g, viewer) : removedGroup(n.groupId, n.elementName));
        }
        if (n.companyId != null) {
            o.addProperty("companyid", n.companyId);
            State.Company c = state.companies.get(n.companyId);
            if (n.groupId == null) {
                o.addProperty("elementid", n.companyId);
            }
            o.add("company", c != null ? company(c, viewer) : removedCompany(null, n.companyId));
        }
        return o;
    }

    // endregion

    /** SyncResponse (type 42) with every list present. */
    static JsonObject sync(JsonArray synca, JsonArray deleteSynca, JsonArray groups, JsonArray deleteGroups,
                           JsonArray companies, JsonArray deleteCompanies, long synctime) {
        JsonObject o = new JsonObject();
        o.addProperty("type", 42);
        o.add("synca_contacts", synca);
        o.add("delete_synca", deleteSynca);
        o.add("device_contacts", new JsonArray());
        o.add("delete_contacts", new JsonArray());
        o.add("groups", groups);
        o.add("delete_groups", deleteGroups);
        o.add("companies", companies);
        o.add("delete_companies", deleteCompanies);
        o.addProperty("synctime", synctime);
        return o;
    }

    JsonArray linkedCompanies(State.User u) {
        JsonArray a = new JsonArray();
        for (State.Company c : state.companies.values()) {
            if (c.shared.containsKey(u.id)) {
                a.add(company(c, u));
            }
        }
        return a;
    }

    static JsonArray array(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    static JsonObject object(Map<String, String> map) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : map.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }
}
