// The stand-in server's profile endpoints: a user's profile as another user sees it, friend
// requests and the block/mute/unfriend actions on a profile, the profile settings (name, birthday,
// address, contact info, password, bio, distance unit, cover album, show-my-age), profile and
// cover pictures, relationship status requests, the route sort order and PlayerChase stats.
package server;

import static server.StandInServer.first;
import static server.StandInServer.message;
import static server.StandInServer.name;
import static server.StandInServer.num;
import static server.StandInServer.pick;
import static server.StandInServer.record;
import static server.StandInServer.select;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProfileRoutes {

    /** The friends area's requests (SenderUserProfileID asked ReceiverUserProfileID; StatusId 1 pending, 2 friends)
     *  and blocks (UserProfileId blocked BlockedUserProfileId). */
    public final List<Map<String, Object>> friends;
    public final List<Map<String, Object>> blocks;
    /** UserProfileId muted MutedUserProfileId. */
    public final List<Map<String, Object>> mutes = new ArrayList<>();
    /** VisitorId opened the profile of UserProfileId (once each). */
    public final List<Map<String, Object>> visits = new ArrayList<>();
    /** Relationship statuses: FromUserProfileId lists ToUserProfileId (0: none); Status 0 pending, 1 confirmed. */
    public final List<Map<String, Object>> relationships = new ArrayList<>();
    /** PlayerChase positions (Id, PC_StatGroup, Abbreviation, ...) and stat values (PlayerChaseUserId, PositionId, ...). */
    public final List<Map<String, Object>> playerChasePositions = new ArrayList<>();
    public final List<Map<String, Object>> playerChaseStats = new ArrayList<>();
    // Catalogues: relationship types (1 and 8 take no partner), countries and their states.
    public final List<Map<String, Object>> relationshipTypes = new ArrayList<>();
    public final List<Map<String, Object>> countries = new ArrayList<>();
    public final List<Map<String, Object>> states = new ArrayList<>();

    private final StandInServer s;

    public ProfileRoutes(StandInServer s) {
        this.s = s;
        friends = s.friends.friends;
        blocks = s.friends.blocks;
        String[] types = {"Single", "Married", "Engaged", "In a relationship", "Committed", "In a civil union",
                "In a domestic partnership", "It's complicated"};
        for (int i = 0; i < types.length; i++) {
            relationshipTypes.add(record("Id", i + 1, "Name", types[i], "Status", i == 0 || i == 7 ? 0 : 1));
        }
        countries.add(record("CountryId", 1, "CountryCode", "US", "CountryName", "United States"));
        countries.add(record("CountryId", 2, "CountryCode", "CA", "CountryName", "Canada"));
        String[][] st = {{"1", "CA", "California"}, {"1", "NV", "Nevada"}, {"1", "OR", "Oregon"}, {"1", "TX", "Texas"}, {"1", "WA", "Washington"},
                {"2", "BC", "British Columbia"}, {"2", "ON", "Ontario"}};
        for (int i = 0; i < st.length; i++) {
            states.add(record("StateId", i + 1, "CountryId", Integer.parseInt(st[i][0]), "StateCode", st[i][1], "StateName", st[i][2]));
        }

        s.routes.put("profile/getuserprofiledata", this::profile);
        s.routes.put("profile/getuserprofilebyuniquename", r -> pick(user(r.p("id")), "UserProfileId", "UserProfileUniqueName",
                "UserProfileFirstName", "UserProfileLastName", "SortActivity", "DistanceUnit"));

        // friends and the actions on another user's profile (FriendsRoutes answers friend requests, accept/reject/unfriend
        // and unblocking, FeedRoutes blocking, and FeedRoutes the route sort order)
        s.routes.put("friend/getmutualfriends", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (long id : mutual(r.me(), r.l("type"))) {
                Map<String, Object> u = s.user(id);
                out.add(record("FriendProfileId", id, "FriendUserName", name(u), "FriendImageUrl", u.get("UserProfileCoverPictureURL"),
                        "UserProfileUniqueName", u.get("UserProfileUniqueName"), "IsFriend", 2));
            }
            return out;
        });
        s.routes.put("friend/muteunmutefriend", r -> {
            mutes.removeIf(m -> num(m, "UserProfileId") == r.me() && num(m, "MutedUserProfileId") == r.l("MutedUserProfileId"));
            if (r.l("IsMute") == 1) {
                mutes.add(record("UserProfileId", r.me(), "MutedUserProfileId", r.l("MutedUserProfileId")));
                return record("Status", 1, "Message", "User muted.");
            }
            return record("Status", 2, "Message", "User unmuted.");
        });

        // profile settings
        s.routes.put("account/getgeneralsettings", r -> settings(user(r.p("id"))));
        s.routes.put("account/editstep1", r -> {
            if (r.p("FirstName").isEmpty() || r.p("LastName").isEmpty()) {
                throw new StandInServer.Fail(400, message("First and last name are required."));
            }
            r.user.put("UserProfileFirstName", r.p("FirstName"));
            r.user.put("UserProfileLastName", r.p("LastName"));
            return record("Status", 1, "Message", "Profile updated.");
        });
        s.routes.put("account/updateuserdob", r -> {
            if (date(r.p("DOB")) == null) {
                throw new StandInServer.Fail(400, message("Invalid date of birth."));
            }
            return set(r, "UserProfileDOB", r.p("DOB"));
        });
        s.routes.put("country/get", r -> countries);
        s.routes.put("state/get", r -> {
            Map<String, Object> c = first(countries, x -> ((String) x.get("CountryCode")).equalsIgnoreCase(r.p("countryCode")));
            long country = c != null ? num(c, "CountryId") : r.l("id");
            return select(states, x -> num(x, "CountryId") == country);
        });
        // account/editstep2 and account/checkmobilenumberexistence: AccountRoutes
        s.routes.put("account/changepassword", r -> {
            if (!r.p("OldPassword").equals(r.user.get("Password"))) {
                return record("Status", 0, "Message", "Current password is incorrect.");
            }
            if (!r.p("NewPassword").equals(r.p("ConfirmPassword"))) {
                return record("Status", 0, "Message", "New Password and Confirm Password does not match.");
            }
            r.user.put("Password", r.p("NewPassword"));
            return record("Status", 1, "Message", "Password changed.");
        });
        s.routes.put("account/updatebiography", r -> set(r, "UserProfileAboutMe", r.p("AboutMe")));
        s.routes.put("account/updatedistanceunit", r -> set(r, "DistanceUnit", r.p("DistanceUnit")));
        s.routes.put("account/setmyagesettings", r -> set(r, "ShowMyAge", (int) r.l("ShowMyAge")));
        s.routes.put("account/setrelationshipstatus", r -> set(r, "RelationshipStatus", r.l("RelationshipStatus") == 1));
        s.routes.put("profile/getuserallalbumslist", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            // the photo albums a cover can come from: not the gallery's album of the user's videos
            for (Map<String, Object> a : select(s.albums, a -> num(a, "UserProfileId") == r.me() && num(a, "AlbumType") != GalleryRoutes.VIDEO_ALBUM)) {
                out.add(record("AlbumId", a.get("AlbumId"), "AlbumName", a.get("AlbumTitle")));
            }
            return out;
        });
        s.routes.put("account/setuserdefaultcoveralbum", r -> {
            if (first(s.albums, a -> num(a, "AlbumId") == r.l("AlbumId") && num(a, "UserProfileId") == r.me()) == null) {
                throw new StandInServer.Fail(400, message("Album not found."));
            }
            return set(r, "UserCoverAlbumId", r.l("AlbumId"));
        });

        // pictures
        s.routes.put("photo/setprofilephoto", r -> {
            Map<String, Object> ph = first(s.photos, p -> num(p, "PhotosId") == r.l("PhotosId") && num(p, "UserProfileId") == r.me());
            if (ph == null) {
                throw new StandInServer.Fail(404, message("Photo not found."));
            }
            r.user.put("UserProfileCoverPictureURL", ph.get("FilePath"));
            return pick(ph, "PhotosId", "AlbumId", "FilePath");
        });
        s.routes.put("profile/setcoverpicture", r -> {
            r.params.put("AlbumId", String.valueOf(num(r.user, "UserCoverAlbumId")));
            return s.postPhoto(r);
        });
        s.routes.put("profile/setphotoascoverpicture", r -> {
            if (first(s.photos, p -> r.p("FilePath").equals(p.get("FilePath")) && num(p, "UserProfileId") == r.me()) == null) {
                throw new StandInServer.Fail(404, message("Photo not found."));
            }
            r.user.put("CoverPictureUrl", r.p("FilePath"));
            return record("FilePath", r.p("FilePath"));
        });

        // relationship status
        s.routes.put("friend/getallrelationshiptype", r -> relationshipTypes);
        s.routes.put("friend/getallfriendsforrelationship", r -> {
            String q = r.p("searchText").toLowerCase();
            List<Map<String, Object>> out = new ArrayList<>();
            for (long id : friendIds(r.me())) {
                Map<String, Object> u = s.user(id);
                if (name(u).toLowerCase().contains(q)) {
                    out.add(record("Id", id, "FriendProfileId", id, "FriendUserName", name(u), "FriendImageUrl", u.get("UserProfileCoverPictureURL")));
                }
            }
            return StandInServer.page(out, r);
        });
        s.routes.put("friend/getallreceivedsentrequestforrelationship", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            if (r.l("RequestType") == 1) {
                Map<String, Object> rel = status(r.me());
                if (rel != null) {
                    out.add(relationship(rel, r.me()));
                }
            } else {
                for (Map<String, Object> rel : select(relationships, x -> num(x, "ToUserProfileId") == r.me() && num(x, "Status") == 0)) {
                    out.add(relationship(rel, r.me()));
                }
            }
            return out;
        });
        s.routes.put("friend/addupdaterelationshiprequest", this::relationshipRequest);

        // PlayerChase
        s.routes.put("playerchase/getplayerchasestats", r -> {
            List<Map<String, Object>> stats = select(playerChaseStats, x -> num(x, "PlayerChaseUserId") == r.l("PlayerChaseUserId"));
            return record("Positions", select(playerChasePositions, p -> first(stats, x -> num(x, "PositionId") == num(p, "Id")) != null),
                    "Stats", stats);
        });
    }

    // ---- profile ----

    /** A profile as the caller sees it: friendship, block and mute state, counts and relationship. */
    Object profile(StandInServer.Req r) {
        Map<String, Object> u = user(r.p("id"));
        long id = num(u, "UserProfileId"), me = r.me();
        if (id != me && first(visits, v -> num(v, "UserProfileId") == id && num(v, "VisitorId") == me) == null) {
            visits.add(record("UserProfileId", id, "VisitorId", me));
        }
        Map<String, Object> p = pick(u, "UserProfileId", "UserProfileUniqueName", "UserProfileFirstName", "UserProfileLastName",
                "UserProfileCoverPictureURL", "CoverPictureUrl", "UserProfileSex", "UserProfileAboutMe", "AlbumId", "UserCoverAlbumId",
                "PlayerChaseUserId");
        p.put("UserProfileViewCount", select(visits, v -> num(v, "UserProfileId") == id).size());
        p.put("Location", location(u));
        Date dob = date((String) u.get("UserProfileDOB"));
        if (dob != null) {
            p.put("UserProfileDOB", new SimpleDateFormat(num(u, "ShowMyAge") == 1 ? "MMM d, yyyy" : "MMM d", Locale.US).format(dob));
        }
        Map<String, Object> ph = first(s.photos, x -> x.get("FilePath").equals(u.get("UserProfileCoverPictureURL")));
        if (ph != null) {
            p.put("PhotoId", ph.get("PhotosId"));
        }
        Map<String, Object> f = friendship(me, id);
        int isFriend = 0;
        if (f != null) {
            isFriend = num(f, "StatusId") == FriendsRoutes.ACCEPTED ? 2 : num(f, "SenderUserProfileID") == me ? 1 : 3;
            p.put("FriendId", f.get("FriendId"));
            p.put("CircleGroupId", num(f, "SenderUserProfileID") == me ? f.get("SenderCircleGroupID") : f.get("ReceiverCircleGroupID"));
        }
        p.put("IsFriend", isFriend);
        p.put("IsLocationShared", s.map.sharesWith(id, me) ? 1 : 0);
        p.put("IsBlocked", first(blocks, b -> num(b, "UserProfileId") == me && num(b, "BlockedUserProfileId") == id) != null);
        p.put("IsMute", first(mutes, m -> num(m, "UserProfileId") == me && num(m, "MutedUserProfileId") == id) != null ? 1 : 0);
        p.put("MutualFriendCount", id == me ? 0 : mutual(me, id).size());
        Map<String, Object> rel = status(id);
        if (rel != null && (id == me || !Boolean.FALSE.equals(u.get("RelationshipStatus")))) {
            p.putAll(relationship(rel, id));
        }
        return p;
    }

    Map<String, Object> user(String idOrName) {
        Map<String, Object> u = first(s.users, x -> idOrName.equalsIgnoreCase((String) x.get("UserProfileUniqueName"))
                || idOrName.equals(String.valueOf(x.get("UserProfileId"))));
        if (u == null) {
            throw new StandInServer.Fail(404, message("User not found."));
        }
        return u;
    }

    /** Stores one field of the caller's profile and answers with it. */
    static Object set(StandInServer.Req r, String key, Object value) {
        r.user.put(key, value);
        return record("Status", 1, key, value);
    }

    /** The town, state and country of a user at this zip who has given an address (the address editor's), as a venue
     *  names them; empty when none has. */
    Map<String, Object> address(String zip) {
        Map<String, Object> u = first(s.users, x -> zip.equals(x.get("ZipCode")) && num(x, "CountryId") != 0);
        if (u == null) {
            return record();
        }
        Map<String, Object> c = first(countries, x -> num(x, "CountryId") == num(u, "CountryId"));
        Map<String, Object> st = first(states, x -> num(x, "StateId") == num(u, "StateId"));
        return pick(record("locality", u.get("CityName"), "administrative_area_level_1", st == null ? null : st.get("StateName"),
                "country", c == null ? null : c.get("CountryName")), "locality", "administrative_area_level_1", "country");
    }

    String location(Map<String, Object> u) {
        Map<String, Object> st = first(states, x -> num(x, "StateId") == num(u, "StateId"));
        String city = (String) u.get("CityName");
        if (city == null || city.isEmpty()) {
            return st == null ? null : (String) st.get("StateName");
        }
        return st == null ? city : city + ", " + st.get("StateName");
    }

    /** Dates as the app sends them: registration "4/12/1990", the DOB screen "Apr 12,1990", or ISO. */
    static Date date(String text) {
        if (text == null) {
            return null;
        }
        for (String f : new String[]{"yyyy-MM-dd'T'HH:mm:ss", "M/d/yyyy", "MMM d,yyyy"}) {
            try {
                SimpleDateFormat df = new SimpleDateFormat(f, Locale.US);
                df.setLenient(false);
                return df.parse(text.trim());
            } catch (ParseException e) {
                // next format
            }
        }
        return null;
    }

    /** A user's birthday as the settings and account/userdetail answer it, year first ("1990-04-12T00:00:00"); null without one. */
    static String isoDob(Map<String, Object> u) {
        Date dob = date((String) u.get("UserProfileDOB"));
        return dob == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(dob);
    }

    Object settings(Map<String, Object> u) {
        Map<String, Object> g = pick(u, "UserProfileId", "AlbumId", "RoleId", "DistanceUnit", "UserProfileFirstName", "UserProfileLastName",
                "UserProfileSex", "UserProfilePrimaryMobile", "UserProfilePrimaryEmail", "UserProfileOfficePhone", "UserProfilePrimaryFax",
                "UserProfileUniqueName", "UserProfileAboutMe", "ZipCode", "CityName", "CountryId", "StateId", "Address",
                "CoverPictureUrl", "UserProfileCoverPictureURL", "UserCoverAlbumId", "ShowMyAge");
        g.put("UserId", u.get("UserProfileUniqueName"));
        g.put("UserName", name(u));
        g.put("Location", location(u));
        g.put("RelationshipStatus", !Boolean.FALSE.equals(u.get("RelationshipStatus")));
        g.put("UserProfileDOB", isoDob(u));
        Map<String, Object> c = first(countries, x -> num(x, "CountryId") == num(u, "CountryId"));
        Map<String, Object> st = first(states, x -> num(x, "StateId") == num(u, "StateId"));
        g.put("CountryName", c == null ? null : c.get("CountryName"));
        g.put("StateName", st == null ? null : st.get("StateName"));
        Map<String, Object> album = first(s.albums, a -> num(a, "AlbumId") == num(u, "UserCoverAlbumId"));
        g.put("UserCoverAlbumName", album == null ? null : album.get("AlbumTitle"));
        return g;
    }

    // ---- friends ----

    Map<String, Object> friendship(long a, long b) {
        return first(friends, f -> (num(f, "SenderUserProfileID") == a && num(f, "ReceiverUserProfileID") == b)
                || (num(f, "SenderUserProfileID") == b && num(f, "ReceiverUserProfileID") == a));
    }

    List<Long> friendIds(long me) {
        List<Long> out = new ArrayList<>();
        for (Map<String, Object> f : friends) {
            if (num(f, "StatusId") == FriendsRoutes.ACCEPTED && num(f, "SenderUserProfileID") == me) {
                out.add(num(f, "ReceiverUserProfileID"));
            } else if (num(f, "StatusId") == FriendsRoutes.ACCEPTED && num(f, "ReceiverUserProfileID") == me) {
                out.add(num(f, "SenderUserProfileID"));
            }
        }
        return out;
    }

    List<Long> mutual(long a, long b) {
        List<Long> out = friendIds(a);
        out.retainAll(friendIds(b));
        return out;
    }

    // ---- relationship status ----

    /** A user's status: the latest they listed, or a confirmed one that lists them. */
    Map<String, Object> status(long id) {
        Map<String, Object> latest = null;
        for (Map<String, Object> rel : relationships) {
            if (num(rel, "FromUserProfileId") == id || (num(rel, "ToUserProfileId") == id && num(rel, "Status") == 1)) {
                latest = rel;
            }
        }
        return latest;
    }

    /** A relationship as one side sees it: the partner is the other side. */
    Map<String, Object> relationship(Map<String, Object> rel, long side) {
        long partner = num(rel, "FromUserProfileId") == side ? num(rel, "ToUserProfileId") : num(rel, "FromUserProfileId");
        Map<String, Object> type = first(relationshipTypes, t -> num(t, "Id") == num(rel, "RelationshipTypeId"));
        Map<String, Object> out = pick(rel, "Id", "RelationshipTypeId", "RelationshipDay", "RelationshipMonth", "RelationshipYear", "Status");
        out.put("RelationshipName", type.get("Name"));
        Map<String, Object> u = s.user(partner);
        out.put("FriendProfileId", partner);
        out.put("FriendUserName", u == null ? "" : name(u));
        out.put("FriendImageUrl", u == null ? "" : u.get("UserProfileCoverPictureURL"));
        return out;
    }

    /**
     * AcceptRejectCancelType 0 lists a new status (RequestType is the type; the partner must
     * confirm it), 3 clears the caller's status, 1 and 2 accept or reject request Id.
     */
    Object relationshipRequest(StandInServer.Req r) {
        long me = r.me(), kind = r.l("AcceptRejectCancelType");
        if (kind == 1 || kind == 2) {
            Map<String, Object> rel = first(relationships, x -> num(x, "Id") == r.l("Id") && num(x, "ToUserProfileId") == me && num(x, "Status") == 0);
            if (rel == null) {
                throw new StandInServer.Fail(400, message("No relationship request found."));
            }
            if (kind == 2) {
                relationships.remove(rel);
                return record("Status", 1, "Message", "Request rejected.");
            }
            relationships.removeIf(x -> x != rel && (num(x, "FromUserProfileId") == me || num(x, "ToUserProfileId") == me));
            rel.put("Status", 1);
            return record("Status", 1, "Message", "Request accepted.");
        }
        relationships.removeIf(x -> num(x, "FromUserProfileId") == me || (num(x, "ToUserProfileId") == me && num(x, "Status") == 1));
        if (kind == 3) {
            return record("Status", 1, "Message", "Relationship status removed.");
        }
        Map<String, Object> type = first(relationshipTypes, t -> num(t, "Id") == r.l("RequestType"));
        if (type == null) {
            throw new StandInServer.Fail(400, message("Unknown relationship type."));
        }
        long to = num(type, "Status") == 0 ? 0 : r.l("ToUserProfileId");
        if (num(type, "Status") == 1 && !friendIds(me).contains(to)) {
            throw new StandInServer.Fail(400, message("Please select a friend."));
        }
        relationships.add(record("Id", s.ids.incrementAndGet(), "FromUserProfileId", me, "ToUserProfileId", to,
                "RelationshipTypeId", num(type, "Id"), "RelationshipDay", r.p("RelationshipDay"), "RelationshipMonth", r.p("RelationshipMonth"),
                "RelationshipYear", r.p("RelationshipYear"), "Status", to == 0 ? 1 : 0));
        return record("Status", 1, "Message", to == 0 ? "Relationship status updated." : "Request sent to " + name(s.user(to)) + ".");
    }

    // ---- route sort order ----

    /** The feed in the caller's sort order: 0 most recent, 1 most popular (likes and comments), 2 posting date. */
    static List<Map<String, Object>> sorted(List<Map<String, Object>> newestFirst, StandInServer.Req r) {
        List<Map<String, Object>> out = new ArrayList<>(newestFirst);
        if (r.l("SortByType") == 1) {
            out.sort(Comparator.comparingLong(a -> -(num(a, "TotalCommentLikeCount") + num(a, "TotalCommentReplyCount")
                    + num(a, "photoslikecount") + num(a, "photoscommentcount"))));
        } else if (r.l("SortByType") == 2) {
            out.sort(Comparator.comparing((Map<String, Object> a) -> String.valueOf(a.get("CreatedDate"))).reversed());
        }
        return out;
    }
}
