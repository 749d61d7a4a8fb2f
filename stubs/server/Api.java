/*
 * Part of the backend's stand-in: the endpoints of the app's service interfaces, over the
 * server's state.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import server.Server.ApiError;
import server.Server.Request;

/**
 * State: "users" (device and registered accounts, each with its options, push settings, learning
 * progress per language, friends, notifications, actions, redeemed coupons and the words met in
 * lessons), "students"
 * (classroom records with their class memberships), "purchases" (verification attempts),
 * "sample_results" and "counters", next to the seeded course, products, coupons, classes and chat
 * messages. Errors the app reads from a DTO's "errors" come in a 200 answer; a missing or unknown
 * Access-Token is a 401, an unknown id a 404, a classroom refusal an HTTP error with its "type".
 */
final class Api {
    /**
     * Each classroom and chat route is registered once per prefix: once bare and once under
     * "/nexus". A non-empty prefix is what makes join mark the new membership with nexus true.
     */
    private static final String[] CLASSROOM_PREFIXES = {"", "/nexus"};
    /**
     * invitationCode draws 8 characters from these 32, so there are 32^8 possible codes.
     */
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    /**
     * weeklyLessons shows this many lessons a page. With 12 open lessons, page 0 holds items 0 to
     * 4, page 1 holds 5 to 9, and page 2 holds 10 and 11.
     */
    private static final int PAGE_SIZE = 5;
    /**
     * The most stars lessonResult gives for one lesson. max_stars in thematicDto and profileDto
     * and a skill's max_points are all built from it.
     */
    private static final int STARS_PER_LESSON = 3;
    /** Days a subscription stays Pro after the store failed to charge its renewal. */
    private static final int GRACE_DAYS = 7;
    /** A skill's points for each star of a played lesson of that skill. */
    private static final int SKILL_POINTS_PER_STAR = 10;
    /** Days of Pro that a user gets for each user who joins with the user's invitation code. */
    private static final int INVITATION_EXTRA_DAYS = 7;
    /**
     * The same pattern as now(), so "pro_until", "payment_failed_at" and "subscribed_at" can be
     * parsed with it. Values in this pattern compare as text in time order.
     */
    private static final java.time.format.DateTimeFormatter DATE_TIME = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Shared by token() and invitationCode().
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Used only by json() to turn plain Java values (numbers, strings, lists, null) into JSON
     * elements.
     */
    private static final Gson GSON = new Gson();

    /** A lesson of the course, a level-up test or a placement test: anything the app opens by id. */
    private record Lesson(int id, String name, String type, boolean pro, String language, int island) {
    }

    /**
     * Owns the shared JSON state that every handler reads and changes through list() and
     * server.state; the routes are registered on it.
     */
    private final Server server;
    /**
     * Placement tests, level-up tests and thematic lessons share this one map by id. It is filled
     * only in the constructor, so when two seeds share an id, the one added last wins.
     */
    private final Map<Integer, Lesson> lessons = new HashMap<>();
    /**
     * Filled only in the constructor. thematic() and inThematic() read it, so thematics added to
     * the state later are not found.
     */
    private final Map<Integer, JsonObject> thematics = new HashMap<>();

    /**
     * Builds the lesson and thematic indexes from the state's "languages" and "islands" once. The
     * seed data must therefore already be in server.state when register runs.
     */
    private Api(Server server) {
        this.server = server;
        // Each language gives its placement test: island 0, never pro, typed PLACEMENT_TEST, in
        // that language.
        for (JsonElement item : list("languages")) {
            JsonObject language = item.getAsJsonObject();
            add(new Lesson(number(language, "placement_test_id"), text(language, "name") + " placement test",
                    "PLACEMENT_TEST", false, text(language, "code"), 0));
        }
        // Each island first gives its level-up test, stored as a plain LESSON numbered with the
        // island. Then it gives every lesson of its thematics.
        for (JsonElement item : list("islands")) {
            JsonObject island = item.getAsJsonObject();
            String language = text(island, "language");
            int number = number(island, "number");
            add(new Lesson(number(island, "level_up_test_id"), "Level-up test: " + text(island, "name"),
                    "LESSON", false, language, number));
            // Kept by id so that GET /thematics/{id} and the category filter of the word lists can
            // find the thematic without walking the islands.
            for (JsonElement thematic : island.getAsJsonArray("thematics")) {
                thematics.put(number(thematic.getAsJsonObject(), "id"), thematic.getAsJsonObject());
                for (JsonElement lesson : thematic.getAsJsonObject().getAsJsonArray("lessons")) {
                    JsonObject seed = lesson.getAsJsonObject();
                    // A seed without "type" counts as LESSON, and one without "pro" counts as
                    // free, because flag() reads a missing key as false.
                    add(new Lesson(number(seed, "id"), text(seed, "name"), seed.has("type") ? text(seed, "type") : "LESSON",
                            flag(seed, "pro"), language, number));
                }
            }
        }
    }

    /**
     * put replaces any earlier lesson with the same id.
     */
    private void add(Lesson lesson) {
        lessons.put(lesson.id(), lesson);
    }

    /**
     * The only entry point. It builds the indexes and then registers every route on the server.
     */
    static void register(Server server) {
        new Api(server).routes();
    }

    private void routes() {
        // login and device
        server.route("POST", "/login/tutorial", this::loginTutorial);
        // The sign-in token and provider come from the JSON body, not from headers.
        server.route("POST", "/login", r -> signIn(r, field(r, "token"), field(r, "provider")));
        server.route("POST", "/users/idp_authentication", this::partnerSignIn);
        server.route("POST", "/users/device", this::registerDevice);
        server.route("POST", "/users/actions", this::userAction);

        // profile
        server.route("GET", "/profile", this::getProfile);
        server.route("GET", "/profile/friend_invitation/{invitationCode}", this::friendInvitation);
        server.route("GET", "/profile/subscription_order/{orderId}", this::profileBySubscriptionOrder);
        server.route("GET", "/friends/{userId}/profile", this::friendProfile);
        server.route("GET", "/friends/search", this::searchFriends);
        server.route("PUT", "/friends/{userId}/follow", this::follow);
        server.route("PUT", "/profile", this::updateProfile);
        server.route("PUT", "/profile/name", this::updateName);
        server.route("PUT", "/profile/image", this::updateImage);
        server.route("GET", "/users/{userId}/image", this::image);
        // Both email routes read "email" from the body and share changeEmail's format and
        // uniqueness checks.
        server.route("PUT", "/profile/email", r -> changeEmail(user(r), field(r, "email")));
        server.route("PUT", "/profile/subscription_email", r -> changeEmail(user(r), text(r.json(), "email")));
        server.route("PUT", "/profile/language", this::updateLanguage);
        server.route("PUT", "/profile/tutorial", this::updateTutorial);
        server.route("DELETE", "/profile", this::deleteProfile);

        // options, reminders and notifications
        server.route("GET", "/users/options", r -> options(user(r)));
        server.route("POST", "/users/options", this::setOptions);
        // Answers a copy, so later changes to the answer object do not reach the stored settings.
        server.route("GET", "/users/push_notification_settings", r -> user(r).get("push").deepCopy());
        server.route("PUT", "/users/push_notification_settings", this::setPushSettings);
        server.route("GET", "/notifications", this::nextNotification);
        server.route("GET", "/notifications/in_app", this::inAppNotifications);
        server.route("GET", "/notifications/{id}", this::notification);

        // islands, thematics and lessons
        server.route("GET", "/thematics/level/{level}", this::islandOfLevel);
        // An unknown thematic id gives 404 through thematic(); the lessons inside are shown with
        // the caller's lock state.
        server.route("GET", "/thematics/{id}", r -> thematicDto(user(r), thematic(intParam(r, "id"))));
        server.route("POST", "/islands/open", this::openIsland);
        server.route("GET", "/map", this::map);
        server.route("GET", "/islands/progression", this::islandProgression);
        server.route("GET", "/lessons/weekly", this::weeklyLessons);
        server.route("GET", "/grammars", this::grammars);
        server.route("GET", "/lessons/catalogue", this::catalogue);
        server.route("GET", "/contents/lesson/{id}", this::lessonWithContent);
        server.route("POST", "/contents/lesson/{id}/evaluate", this::evaluateLesson);
        server.route("GET", "/contents/lesson/{id}/info", this::lessonInfo);
        server.route("GET", "/contents/level_up_test/{islandId}", this::levelUpTest);
        server.route("GET", "/contents/placement_test/{languageCode}", this::placementTest);
        server.route("GET", "/contents/expression_test", this::expressionTest);
        // The category route's categoryId narrows the practice to the words of that thematic's
        // lessons; without it every word of the group is used.
        server.route("GET", "/contents/expression_test/category/{categoryId}", this::expressionTest);
        server.route("GET", "/expressions", this::expressions);
        server.route("GET", "/leagues/classroom/{classCode}", this::classroomLeague);

        // sample lessons for partners, in a {"response": ...} envelope
        server.route("GET", "/contents/sample_lesson/{id}", r -> json("response", withContent(lessonDto(null, sampleLesson(r)))));
        // Both encrypted routes still run sampleLesson's checks, so a missing api_key or an
        // unknown or pro lesson fails first. Any other request ends in 501.
        server.route("GET", "/contents/sample_lesson/{id}/encrypted", this::encryptedSample);
        server.route("POST", "/contents/sample_lesson/{id}/evaluate", this::evaluateSample);
        server.route("POST", "/contents/sample_lesson/{id}/evaluate/encrypted", this::encryptedSample);

        // shop
        server.route("GET", "/products", r -> json("products", list("products").deepCopy()));
        server.route("POST", "/subscriptions/verify", this::verifySubscription);
        // Takes the user from the Access-Token header.
        server.route("DELETE", "/subscriptions/dkt", r -> cancelSubscription(user(r)));
        server.route("POST", "/coupons/redeem", this::redeemCoupon);

        // the web pages the app shows (legal documents, help, blog, version history)
        server.route("GET", "/legal/{document}", r -> page("legal/" + r.param("document")));
        server.route("GET", "/legal/{area}/{document}", r -> page("legal/" + r.param("area") + "/" + r.param("document")));
        // Each name gets its own route. The lambda captures that loop's name, so /help serves the
        // page whose path is "help".
        for (String name : new String[]{"help", "blog", "version-history"}) {
            server.route("GET", "/" + name, r -> page(name));
        }

        // classroom and its chat, also served by the Nexus partner under its prefix
        for (String prefix : CLASSROOM_PREFIXES) {
            String students = prefix + "/integration/client/students/{externalId}";
            // /me and the other routes with true in student(r, true) need the student's own
            // Access-Token; the class listing and class lookup routes do not.
            server.route("GET", students + "/me", r -> studentDto(student(r, true)));
            server.route("GET", students + "/classes", this::classesOfStudent);
            // membersClass first checks that the student is in the class, giving 404 otherwise,
            // and only then looks the class up.
            server.route("GET", students + "/classes/{classId}", r -> classDto(membersClass(student(r, false), r.param("classId"))));
            server.route("DELETE", students + "/classes/{classId}", this::leaveClass);
            // Answers a copy of the membership's settings; an unknown class id gives 404 with
            // STUDENT_NOT_FOUND_IN_CLASS.
            server.route("GET", students + "/classes/{classId}/settings", r -> membership(student(r, true), r.param("classId")).get("settings").deepCopy());
            server.route("PUT", students + "/classes/{classId}/settings", this::updateStudentSettings);
            server.route("PUT", students + "/interests", this::updateInterests);
            server.route("GET", students + "/assignments/open", this::openAssignments);
            server.route("GET", prefix + "/integration/client/classes/code/{code}", r -> classDto(classByCode(r.param("code"))));
            // The invitation route also needs a body invitation_token listed on the class.
            server.route("POST", prefix + "/integration/client/classes/code/{code}/join/invitation", r -> join(r, true, !prefix.isEmpty()));
            server.route("POST", prefix + "/integration/client/classes/code/{code}/join", r -> join(r, false, !prefix.isEmpty()));
            server.route("GET", prefix + "/integration/client/v2/assignmentsByDktId/{dktAssignmentId}", this::assignmentByDktId);
            server.route("GET", prefix + "/chat/rooms/{chatRoomId}/unseen_messages", this::unseenMessages);
        }
    }

    // ---- login and device

    private Object loginTutorial(Request r) throws ApiError {
        // The learned language must be one of the seed's languages. Otherwise the answer is a 200
        // whose DTO carries a 422 error, and no account is made.
        String learned = field(r, "learned_language_code");
        if (language(learned) == null) {
            return failed(422, "The language " + learned + " is not offered.");
        }
        // goal and level are parsed from text; a value that is not a number ends the call with 400
        // before any account exists.
        JsonObject user = newUser(r, learned, intField(r, "goal"), intField(r, "level"));
        // restart is true, so progress starts on the island of the chosen level.
        startLanguage(user, learned, true);
        // find gives null for a missing code, so a call without invitation_code simply has no
        // inviter.
        JsonObject inviter = find(list("users"), "invitation_code", field(r, "invitation_code"));
        if (inviter != null) {
            // befriend links both accounts only once, even on repeated calls.
            befriend(user, inviter);
            // invitationExtraDays counts accounts whose "inviter" is this id, so each account made
            // this way adds days to the inviter's figure.
            user.addProperty("inviter", number(inviter, "id"));
            // The inviter gets a fresh notification id from the shared "notifications" counter; it
            // is unseen, so their next GET /notifications can serve it.
            inviter.getAsJsonArray("notifications").add(json("id", nextId("notifications"),
                    "notification_type", "new_friend_login", "subject", "New friend",
                    "message", "A friend joined Xeropan with your invitation code.",
                    "related_user_id", number(user, "id"), "seen", false));
        }
        // Answers the new account, including its access token, which the app then sends as
        // Access-Token.
        return userDto(user);
    }

    /** A new account on this device, listed in "users". */
    private JsonObject newUser(Request r, String learned, Integer goal, Integer level) throws ApiError {
        // The id comes from the "users" counter and the token is 40 random hex digits. Null values
        // such as "email" become JSON null through json(), and text() reads that back as null.
        // Options given as anything but the text "true" start false.
        JsonObject user = json("id", nextId("users"), "access_token", token(), "invitation_code", invitationCode(),
                "name", "", "email", null, "provider", null, "registered", false, "pro", false,
                "registration_date", now(), "android_id", field(r, "android_id"), "device_token", field(r, "device_token"),
                "device_name", field(r, "device_name"), "language_code", languageOf(field(r, "locale")),
                "learned_language_code", learned, "goal", goal, "user_level", level,
                "recommended_level", intField(r, "recommended_level"),
                "time_in_lessons_limit", flag(language(learned), "time_in_lessons_limit"),
                "play_trial_consumed", "true".equals(field(r, "play_trial_consumed")), "tutorial_complete", false,
                "points", 0, "virtual_cash", 0, "classroom_member", false, "nexus_member", false, "inviter", 0,
                "options", json("option_in_system", "true".equals(field(r, "option_in_system")),
                        "option_in_marketing", "true".equals(field(r, "option_in_marketing")), "practice_reminder", true),
                "push", json("time", "18:00", "weekend_time", "18:00", "days", Arrays.asList(1, 2, 3, 4, 5, 6, 7),
                        "push_info", Arrays.asList(json("type", "practice_reminder", "enabled", true),
                                json("type", "study_group", "enabled", true), json("type", "other", "enabled", true),
                                json("type", "weekend", "enabled", true))),
                "progress", new JsonObject(), "friends", new JsonArray(), "notifications", new JsonArray(),
                "actions", new JsonArray(), "coupons", new JsonArray());
        // The account is listed before the seed notifications are copied in. The stored object is
        // this same JsonObject, so the copies added below are part of it.
        list("users").add(user);
        // Every account starts with the data file's notifications: the in-app ones come one a call
        // of GET /notifications, the "push" ones only by id, as their pushes name them.
        for (JsonElement notification : list("notifications")) {
            // Each copy keeps its seed id. This lets a push that names a seed notification's id
            // find it later through GET /notifications/{id}.
            JsonObject copy = notification.getAsJsonObject().deepCopy();
            copy.addProperty("seen", false);
            user.getAsJsonArray("notifications").add(copy);
        }
        return user;
    }

    /**
     * The partner's (DKT's) sign-in: the identity provider vouches for the token's account, which
     * signs in to its own account here, made on its first sign-in from "partner_accounts".
     */
    private Object partnerSignIn(Request r) throws ApiError {
        // A null account means the identity provider did not vouch for idp_token, and nothing
        // changes.
        JsonObject account = server.idp.account(field(r, "idp_token"));
        if (account == null) {
            throw new ApiError(401, "The sign-in could not be verified.");
        }
        // An earlier partner sign-in is found by the provider's "sub"; only a first sign-in needs
        // a partner_accounts entry.
        JsonObject user = find(list("users"), "idp_sub", text(account, "sub"));
        if (user == null) {
            JsonObject partner = find(list("partner_accounts"), "idp_sub", text(account, "sub"));
            if (partner == null) {
                // Sent as a DTO error in a 200 answer, like the other refusals the app reads from
                // "errors".
                return failed(403, "This DKT account has no access to Xeropan.");
            }
            String learned = text(partner, "learned_language_code");
            // Goal and level come from the partner entry; number() turns a missing one into 0.
            user = newUser(r, learned, number(partner, "goal"), number(partner, "user_level"));
            user.addProperty("idp_sub", text(account, "sub"));
            user.addProperty("name", text(account, "name"));
            user.addProperty("email", text(account, "email"));
            user.addProperty("provider", "DKT");
            user.addProperty("registered", true);
            user.addProperty("dkt_member", flag(partner, "dkt_member"));
            user.add("dkt_info", partner.get("dkt_info").deepCopy());
            // Unlike newUser's seed copies, each partner notification gets a fresh id from the
            // counter, so copies for different accounts never share one.
            for (JsonElement notification : partner.getAsJsonArray("notifications")) {
                JsonObject copy = notification.getAsJsonObject().deepCopy();
                copy.addProperty("id", nextId("notifications"));
                copy.addProperty("seen", false);
                user.getAsJsonArray("notifications").add(copy);
            }
            // The partner's language is started from the level's island, after newUser has set
            // user_level.
            startLanguage(user, learned, true);
            // A partner entry with class ids makes the account a student of those classes at once.
            // It needs no join call, so no invitation or student limit check applies.
            if (partner.getAsJsonArray("classes").size() > 0) {
                // The partner's classes: the account is their student from the start.
                JsonObject student = json("external_id", number(user, "id"), "classes", new JsonArray(),
                        "name", text(user, "name"), "email", text(user, "email"), "profile_image_url", null,
                        "interests", null, "provider", "DKT", "dkt_info", user.get("dkt_info"));
                // Each membership is a plain classroom one (nexus false) with both assignment
                // notifications on.
                for (JsonElement classId : partner.getAsJsonArray("classes")) {
                    student.getAsJsonArray("classes").add(json("class_id", classId.getAsString(), "joined_at", now(),
                            "nexus", false, "settings", json("notification_about_new_assignments", true,
                                    "notification_before_assignment_deadline", true)));
                }
                list("students").add(student);
                // Sets classroom_member to true on the account, since there is at least one
                // non-nexus membership.
                updateMemberships(student);
            }
        } else {
            // A re-login: the account's offboarding alert has been answered.
            for (JsonElement notification : user.getAsJsonArray("notifications")) {
                // On later sign-ins the offboarding alert is marked seen. nextNotification serves
                // it again on every start while it stays unseen.
                if ("offboarding_island_alert".equals(text(notification.getAsJsonObject(), "notification_type"))) {
                    notification.getAsJsonObject().addProperty("seen", true);
                }
            }
        }
        // A device token or name that is not given keeps the stored one.
        setIfGiven(user, "device_token", field(r, "device_token"));
        setIfGiven(user, "device_name", field(r, "device_name"));
        return userDto(user);
    }

    /**
     * Sign-in providers are stand-ins, so only a token that is an account's access token signs in.
     * A sign-in that belongs to another profile than the caller's is refused unless change_account
     * is true; then the caller's device goes over to that profile.
     */
    private Object signIn(Request r, String token, String provider) throws ApiError {
        // Only an existing account's access token is accepted as the sign-in token; anything else
        // gives 401 with no change.
        JsonObject user = find(list("users"), "access_token", token);
        if (user == null) {
            throw new ApiError(401, "The sign-in could not be verified.");
        }
        // The caller is whoever the Access-Token header names, or null on a fresh install.
        JsonObject caller = userOrNull(r);
        // For example, a caller holding account A who signs in with B's token gets a 409 DTO. When
        // change_account is "true", B's DTO with B's token is returned, which moves the device
        // over.
        if (caller != null && caller != user && !"true".equals(field(r, "change_account"))) {
            return failed(409, "This sign-in belongs to another profile. Switch to that profile?");
        }
        // Only Facebook and Google are recorded, uppercased; any other provider leaves the stored
        // provider as it was.
        if ("facebook".equalsIgnoreCase(provider) || "google".equalsIgnoreCase(provider)) {
            user.addProperty("provider", provider.toUpperCase(Locale.ROOT));
        }
        // The account counts as registered after any successful sign-in.
        user.addProperty("registered", true);
        setIfGiven(user, "device_token", field(r, "device_token"));
        setIfGiven(user, "device_name", field(r, "device_name"));
        return userDto(user);
    }

    private Object registerDevice(Request r) throws ApiError {
        // Needs a valid Access-Token, so the device details can only be attached to an existing
        // account.
        JsonObject user = user(r);
        setIfGiven(user, "device_token", field(r, "device_token"));
        setIfGiven(user, "device_name", field(r, "device_name"));
        return userDto(user);
    }

    private Object userAction(Request r) throws ApiError {
        JsonObject user = user(r);
        // Every action is kept with its time, and the same type then drives the sales flow.
        user.getAsJsonArray("actions").add(json("type", field(r, "type"), "value", field(r, "value"), "at", now()));
        // The answer's promotion can already carry the sale this action just offered.
        offerSales(user, field(r, "type"));
        return userDto(user);
    }

    // ---- profile

    private Object getProfile(Request r) throws ApiError {
        JsonObject user = user(r);
        // An optional query value; without it the profile of the current learned language is
        // shown.
        String language = r.param("language_code");
        if (language != null) {
            // An unknown language is refused before the learned language is switched.
            if (language(language) == null) {
                return failed(422, "The language " + language + " is not offered.");
            }
            // The app asks for another language's profile before opening its lesson, and switches
            // back with PUT /profile/language afterwards.
            startLanguage(user, language, false);
        }
        // profileDto adds language_progress only when scopes names it.
        return profileDto(user, r.param("scopes"));
    }

    private Object friendInvitation(Request r) throws ApiError {
        JsonObject user = user(r);
        // The caller's own code is ignored, so nobody can befriend or invite themselves.
        JsonObject inviter = find(list("users"), "invitation_code", r.param("invitationCode"));
        if (inviter != null && inviter != user) {
            befriend(user, inviter);
            // Only the first inviter is kept: 0 means none, and newUser starts every account at 0.
            if (number(user, "inviter") == 0) {
                user.addProperty("inviter", number(inviter, "id"));
            }
        }
        return profileDto(user, r.param("scopes"));
    }

    private Object profileBySubscriptionOrder(Request r) {
        // Needs no Access-Token; the order id alone selects the profile.
        for (JsonElement purchase : list("purchases")) {
            JsonObject verified = purchase.getAsJsonObject();
            // verifySubscription records every attempt with verified false. A match can come only
            // from purchases that were already in the state with verified true.
            if (flag(verified, "verified") && r.param("orderId").equals(text(verified, "order_id"))) {
                // user_id is compared as text, so a stored number 12 matches the id 12.
                JsonObject user = find(list("users"), "id", text(verified, "user_id"));
                if (user != null) {
                    return profileDto(user, "user");
                }
            }
        }
        return failed(404, "No subscription has this order id.");
    }

    private Object friendProfile(Request r) throws ApiError {
        // Called only to require a valid Access-Token; the caller's data is not used.
        user(r);
        JsonObject friend = find(list("users"), "id", r.param("userId"));
        if (friend == null) {
            throw new ApiError(404, "No such user.");
        }
        JsonObject profile = profileDto(friend, "user");
        JsonObject shown = profile.getAsJsonObject("user");
        // Another user's profile is shown without their token, email, invitation code, settings or
        // payment state.
        for (String key : new String[]{"access_token", "email", "invitation_code", "user_settings", "state"}) {
            shown.remove(key);
        }
        return profile;
    }

    /** The other learners whose name holds the searched text, each with whether the user follows them. */
    private Object searchFriends(Request r) throws ApiError {
        JsonObject user = user(r);
        // Matching is case-blind on the trimmed text. An empty or missing name gives no contacts
        // at all, and the caller is never among the results.
        String name = r.param("name") == null ? "" : r.param("name").trim().toLowerCase(Locale.ROOT);
        JsonArray contacts = new JsonArray();
        for (JsonElement item : list("users")) {
            JsonObject other = item.getAsJsonObject();
            String otherName = text(other, "name");
            // For example, "ann" finds "Joanna"; accounts without a name are skipped.
            if (!name.isEmpty() && other != user && otherName != null && otherName.toLowerCase(Locale.ROOT).contains(name)) {
                contacts.add(contactDto(user, other));
            }
        }
        return json("contacts", contacts);
    }

    private Object follow(Request r) throws ApiError {
        JsonObject user = user(r);
        JsonObject friend = find(list("users"), "id", r.param("userId"));
        if (friend == null || friend == user) {
            throw new ApiError(404, "No such user.");
        }
        // The following list is made on first use, so an account that never followed anyone has no
        // such key.
        if (!user.has("following")) {
            user.add("following", new JsonArray());
        }
        JsonArray following = user.getAsJsonArray("following");
        // Removing first keeps each id at most once. A follow value of "true" adds the id back at
        // the end; any other value leaves the user unfollowed.
        following.remove(friend.get("id"));
        if ("true".equals(field(r, "follow"))) {
            following.add(friend.get("id"));
        }
        return contactDto(user, friend);
    }

    private static JsonObject contactDto(JsonObject user, JsonObject other) {
        // Followed only when the caller's own list holds the other's id; following is one-way,
        // unlike befriend.
        boolean followed = user.has("following") && user.getAsJsonArray("following").contains(other.get("id"));
        return json("user_id", other.get("id"), "name", text(other, "name"), "action_button", json("following", followed));
    }

    private Object updateProfile(Request r) throws ApiError {
        JsonObject user = user(r);
        String learned = field(r, "learned_language_code");
        // An unknown language is refused before any field is changed.
        if (learned != null && language(learned) == null) {
            return failed(422, "The language " + learned + " is not offered.");
        }
        // The app's "app_locale" is stored as language_code.
        setIfGiven(user, "language_code", field(r, "app_locale"));
        Integer level = intField(r, "level");
        // The level only counts as changed when it differs from the stored one. Re-sending the
        // same level keeps the progress as it is.
        boolean levelChanged = level != null && level != number(user, "user_level");
        if (intField(r, "goal") != null) {
            user.addProperty("goal", intField(r, "goal"));
        }
        if (level != null) {
            user.addProperty("user_level", level);
        }
        if (intField(r, "recommended_level") != null) {
            user.addProperty("recommended_level", intField(r, "recommended_level"));
        }
        // Without a learned_language_code the current language is used. A new level restarts it on
        // the level's island and keeps the islands already opened and the stars.
        startLanguage(user, learned != null ? learned : text(user, "learned_language_code"), levelChanged);
        return profileDto(user, "user");
    }

    private Object updateName(Request r) throws ApiError {
        JsonObject user = user(r);
        String first = text(r.json(), "first_name");
        String last = text(r.json(), "last_name");
        // For example, first " Ann " and no last name gives "Ann"; two blank parts give an empty
        // name and a 422 DTO.
        String name = ((first != null ? first.trim() : "") + " " + (last != null ? last.trim() : "")).trim();
        if (name.isEmpty()) {
            return failed(422, "Please give your name.");
        }
        user.addProperty("name", name);
        return profileDto(user, "user");
    }

    /** The photo is kept with the account; its address changes with each upload. */
    private Object updateImage(Request r) throws ApiError {
        JsonObject user = user(r);
        // The photo is the raw request body; an empty body is refused without touching the stored
        // image.
        if (r.raw == null || r.raw.length == 0) {
            return failed(422, "No image was sent.");
        }
        // Stored as Base64 text inside the account's JSON and decoded again by image().
        user.addProperty("profile_image", Base64.getEncoder().encodeToString(r.raw));
        // number() reads a missing version as 0, so the first upload gives version 1. Each upload
        // then changes the "?v=" part of the URL in userDto.
        user.addProperty("profile_image_version", number(user, "profile_image_version") + 1);
        return profileDto(user, "user");
    }

    private Object image(Request r) throws ApiError {
        // Needs no Access-Token; any user's photo can be fetched by id.
        JsonObject user = find(list("users"), "id", r.param("userId"));
        if (user == null || text(user, "profile_image") == null) {
            throw new ApiError(404, "No such image.");
        }
        // Always served as image/jpeg, whatever bytes were uploaded.
        return new Server.Binary("image/jpeg", Base64.getDecoder().decode(text(user, "profile_image")));
    }

    private Object changeEmail(JsonObject user, String email) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return failed(422, "This is not a valid email address.");
        }
        // Giving one's own current address again is allowed; only another account holding it gives
        // 409.
        JsonObject owner = find(list("users"), "email", email);
        if (owner != null && owner != user) {
            return failed(409, "This email address is already in use.");
        }
        user.addProperty("email", email);
        return profileDto(user, "user");
    }

    private Object updateLanguage(Request r) throws ApiError {
        JsonObject user = user(r);
        String learned = field(r, "learned_language_code");
        // A missing learned_language_code is also refused here, since language(null) is null.
        if (language(learned) == null) {
            return failed(422, "The language " + learned + " is not offered.");
        }
        // The app language is changed only when the body gives one.
        setIfGiven(user, "language_code", field(r, "language_code"));
        // restart is false: switching back to a language keeps its progress.
        startLanguage(user, learned, false);
        return profileDto(user, "user");
    }

    private Object updateTutorial(Request r) throws ApiError {
        JsonObject user = user(r);
        // Any value but the text "true" stores false.
        user.addProperty("tutorial_complete", "true".equals(field(r, "tutorial_complete")));
        return profileDto(user, "user");
    }

    private Object deleteProfile(Request r) throws ApiError {
        JsonObject user = user(r);
        // The account and its token are gone after this, so every later call with that
        // Access-Token gets 401.
        list("users").remove(user);
        // The classroom record is found by the account id as text and removed with it.
        JsonObject student = find(list("students"), "external_id", text(user, "id"));
        if (student != null) {
            list("students").remove(student);
        }
        return json("success", true);
    }

    // ---- options, reminders and notifications

    /** The body is {"option": {name: "true" | "false" | "1" | "0"}}. */
    private Object setOptions(Request r) throws ApiError {
        JsonObject user = user(r);
        // A body without "option" changes nothing and just answers the current options.
        JsonObject given = r.json().has("option") ? r.json().getAsJsonObject("option") : new JsonObject();
        for (Entry<String, JsonElement> option : given.entrySet()) {
            // Each value is read as text, so "true", "1", true and 1 all store true. Option names
            // not sent keep their value, and new names are added.
            String value = option.getValue().getAsString();
            user.getAsJsonObject("options").addProperty(option.getKey(), "true".equals(value) || "1".equals(value));
        }
        return options(user);
    }

    private Object setPushSettings(Request r) throws ApiError {
        JsonObject user = user(r);
        JsonObject push = user.getAsJsonObject("push");
        // time, weekend_time and days are stored exactly as sent. Keys that are absent keep their
        // stored value.
        for (String key : new String[]{"time", "weekend_time", "days"}) {
            if (r.json().has(key)) {
                push.add(key, r.json().get(key));
            }
        }
        if (r.json().has("push_info")) {
            // A sent push_info replaces the whole list, and each entry is cut down to its type and
            // enabled flag.
            JsonArray pushInfo = new JsonArray();
            for (JsonElement info : r.json().getAsJsonArray("push_info")) {
                pushInfo.add(json("type", text(info.getAsJsonObject(), "type"), "enabled", flag(info.getAsJsonObject(), "enabled")));
            }
            push.add("push_info", pushInfo);
        }
        // The answer is a copy, so the extra "notification" key below never reaches the stored
        // settings.
        JsonObject answer = push.deepCopy();
        // The message names the stored time, which is the new time if one was sent.
        answer.add("notification", json("notification_type", "notification_set", "subject", "Reminder saved",
                "message", "We will remind you to practise at " + text(push, "time") + "."));
        return answer;
    }

    /** The user's newest unseen notification, or null (the app's "none pending"). */
    private Object nextNotification(Request r) throws ApiError {
        JsonArray notifications = user(r).getAsJsonArray("notifications");
        // Walks from the end of the list, so the notification added most recently wins. Push-only
        // notifications are skipped here; they are reachable only by id.
        for (int i = notifications.size() - 1; i >= 0; i--) {
            JsonObject notification = notifications.get(i).getAsJsonObject();
            if (!flag(notification, "seen") && !flag(notification, "push")) {
                // The offboarding alert comes on each start until the account signs in again.
                notification.addProperty("seen", !"offboarding_island_alert".equals(text(notification, "notification_type")));
                return notificationDto(notification);
            }
        }
        return null;
    }

    private Object notification(Request r) throws ApiError {
        // Looked up only among the caller's own notifications, with the id compared as text. Seen
        // and push notifications are found as well.
        JsonObject notification = find(user(r).getAsJsonArray("notifications"), "id", r.param("id"));
        if (notification == null) {
            throw new ApiError(404, "No such notification.");
        }
        return notificationDto(notification);
    }

    /** The app's numbers of the in-app list's notification types. */
    private static final Map<String, Integer> IN_APP_TYPES = Map.of("friend_started_follow", 13, "new_friend_login", 14,
            "inviter_friend_login", 15, "sales_push", 16, "show_fullscreen_sale", 16, "classroom_assignment", 17);

    /** Every notification that the user holds, newest first; reading the list marks none seen. */
    private Object inAppNotifications(Request r) throws ApiError {
        JsonArray notifications = user(r).getAsJsonArray("notifications");
        JsonArray items = new JsonArray();
        // Newest first, and every notification is listed, including push-only and seen ones.
        for (int i = notifications.size() - 1; i >= 0; i--) {
            JsonObject notification = notifications.get(i).getAsJsonObject();
            items.add(json("title", text(notification, "subject"), "datetime", text(notification, "created_at"),
                    "is_new", !flag(notification, "seen"),
                    "notification_type", IN_APP_TYPES.getOrDefault(String.valueOf(text(notification, "notification_type")), 0)));
        }
        // All items come in one page, so "next" is always null.
        return json("next", null, "notifications", items);
    }

    // ---- islands, thematics and lessons

    private Object islandOfLevel(Request r) throws ApiError {
        JsonObject user = user(r);
        int number = intParam(r, "level");
        // Islands are looked up in the current learned language only.
        JsonObject island = island(text(user, "learned_language_code"), number);
        if (island == null) {
            throw new ApiError(404, "There is no island " + number + ".");
        }
        JsonObject progress = progress(user);
        // Islands up to "opened" can be viewed; a higher number gives 403.
        if (number > number(progress, "opened")) {
            throw new ApiError(403, "Island " + number + " is not open yet.");
        }
        JsonArray thematicDtos = new JsonArray();
        for (JsonElement thematic : island.getAsJsonArray("thematics")) {
            thematicDtos.add(thematicDto(user, thematic.getAsJsonObject()));
        }
        // badge_info counts the words learned in lessons that the word list has not shown yet.
        return json("id", number, "thematics", thematicDtos, "current_stars", number(progress, "stars"),
                "stars_for_change_level", number(island, "stars_for_change_level"),
                "badge_info", json("count", newExpressions(user).size()), "user", userDto(user));
    }

    /** Opens the island after old_island_id when the stars on it are enough, or for pro users. */
    private Object openIsland(Request r) throws ApiError {
        JsonObject user = user(r);
        String language = text(user, "learned_language_code");
        int old = number(r.json(), "old_island_id");
        JsonObject oldIsland = island(language, old);
        JsonObject progress = progress(user);
        // The star check uses the language's total stars in progress. For a free user with 20
        // stars where the old island needs 30, the answer is false. A pro user needs only the
        // islands to exist and the old one to be reached.
        if (oldIsland == null || island(language, old + 1) == null || old > number(progress, "opened")
                || !flag(user, "pro") && number(progress, "stars") < number(oldIsland, "stars_for_change_level")) {
            return false;
        }
        // Moves the user onto the next island. opened never goes down: with 4 opened and old 1,
        // the user lands on 2 and 4 stays opened.
        progress.addProperty("island", old + 1);
        progress.addProperty("opened", Math.max(number(progress, "opened"), old + 1));
        // The app reads a bare JSON true or false, not a DTO.
        return true;
    }

    private Object map(Request r) throws ApiError {
        JsonObject user = user(r);
        JsonArray islands = new JsonArray();
        for (JsonObject island : islands(text(user, "learned_language_code"))) {
            int number = number(island, "number");
            // An island counts as available once its number is at most "opened"; the name is
            // "island_" plus its number.
            islands.add(json("id", number, "name", "island_" + number, "available", number <= number(progress(user), "opened")));
        }
        return json("islands", islands);
    }

    /** One entry per language learned, with a certificate for each island the user has gone past. */
    private Object islandProgression(Request r) throws ApiError {
        JsonObject user = user(r);
        JsonArray answer = new JsonArray();
        // One entry for each language the user has progress in, in the order the progress keys
        // were added.
        for (Entry<String, JsonElement> learned : user.getAsJsonObject("progress").entrySet()) {
            JsonArray items = new JsonArray();
            for (JsonObject island : islands(learned.getKey())) {
                int number = number(island, "number");
                // Only islands below "opened" count as passed; with 3 opened, certificates come
                // for islands 1 and 2.
                if (number < number(learned.getValue().getAsJsonObject(), "opened")) {
                    items.add(json("certification", "Certificate: " + text(island, "name") + " ("
                                    + text(language(learned.getKey()), "name") + ")", "preview", null,
                            "island_hash", Integer.toHexString((text(user, "id") + ":" + learned.getKey() + ":" + number).hashCode())));
                }
            }
            answer.add(json("id", number(language(learned.getKey()), "id"), "items", items));
        }
        return answer;
    }

    /**
     * The lessons of the open islands, those of the island the user is on first, page by page;
     * "next" names the next page while there is one.
     */
    private Object weeklyLessons(Request r) throws ApiError {
        JsonObject user = user(r);
        // The first page is 0; a page that is not a number gives 400.
        int page = r.param("page") != null ? intParam(r, "page") : 0;
        int current = number(progress(user), "island");
        List<JsonObject> islands = new ArrayList<>();
        islands(text(user, "learned_language_code")).forEach(islands::add);
        // The comparator only puts the current island first. List.sort is stable, so the other
        // islands keep their seed order.
        islands.sort((a, b) -> Boolean.compare(number(b, "number") == current, number(a, "number") == current));
        JsonArray open = new JsonArray();
        for (JsonObject island : islands) {
            // Lessons of islands that are not opened yet are left out.
            if (number(island, "number") <= number(progress(user), "opened")) {
                for (JsonElement thematic : island.getAsJsonArray("thematics")) {
                    for (JsonElement lesson : thematic.getAsJsonObject().getAsJsonArray("lessons")) {
                        open.add(lessonDto(user, lesson(number(lesson.getAsJsonObject(), "id"))));
                    }
                }
            }
        }
        JsonArray shown = new JsonArray();
        // The window is [page*5, (page+1)*5) cut at the list's end, so a page past the end is
        // empty.
        for (int i = page * PAGE_SIZE; i < Math.min(open.size(), (page + 1) * PAGE_SIZE); i++) {
            shown.add(open.get(i));
        }
        // With 12 open lessons, page 1 gives next "2" because 10 < 12, and page 2 gives null
        // because 15 >= 12.
        return json("lessons", shown, "next", (page + 1) * PAGE_SIZE < open.size() ? String.valueOf(page + 1) : null);
    }

    /** A grammar topic per island of the learned language: its grammar lessons, and how many are open. */
    private Object grammars(Request r) throws ApiError {
        JsonObject user = user(r);
        JsonArray topics = new JsonArray();
        for (JsonObject island : islands(text(user, "learned_language_code"))) {
            JsonArray lessonDtos = new JsonArray();
            int available = 0;
            for (JsonElement thematic : island.getAsJsonArray("thematics")) {
                for (JsonElement seed : thematic.getAsJsonObject().getAsJsonArray("lessons")) {
                    // Only lessons whose type is GRAMMAR are listed, each with the caller's lock
                    // state.
                    Lesson lesson = lessons.get(number(seed.getAsJsonObject(), "id"));
                    if ("GRAMMAR".equals(lesson.type())) {
                        JsonObject dto = lessonDto(user, lesson);
                        // Counts the lessons the caller can open: free ones, or all of them for a
                        // pro user.
                        available += "AVAILABLE".equals(text(dto, "state")) ? 1 : 0;
                        lessonDtos.add(dto);
                    }
                }
            }
            // The island number serves as both id and level. An island without grammar lessons is
            // still listed, with zero counts.
            topics.add(json("id", number(island, "number"), "level", number(island, "number"), "name", text(island, "name"),
                    "lessons", lessonDtos, "lessons_count", lessonDtos.size(), "available_lessons_count", available));
        }
        return topics;
    }

    /** Every lesson of the course in the learned language, island by island. */
    private Object catalogue(Request r) throws ApiError {
        JsonObject user = user(r);
        JsonArray all = new JsonArray();
        for (JsonObject island : islands(text(user, "learned_language_code"))) {
            for (JsonElement thematic : island.getAsJsonArray("thematics")) {
                for (JsonElement lesson : thematic.getAsJsonObject().getAsJsonArray("lessons")) {
                    // Unlike weeklyLessons, lessons of islands that are not opened yet are listed
                    // too.
                    all.add(lessonDto(user, lesson(number(lesson.getAsJsonObject(), "id"))));
                }
            }
        }
        // Everything comes in one page, so "next" is always null.
        return json("lessons", all, "next", null);
    }

    private Object lessonInfo(Request r) throws ApiError {
        // Works without an Access-Token; an anonymous caller sees pro lessons as LOCKED and best
        // results as 0.
        JsonObject info = lessonDto(userOrNull(r), lesson(intParam(r, "id")));
        // The friend and classmate lists are always empty.
        info.add("friends", new JsonArray());
        info.add("classmates", new JsonArray());
        return info;
    }

    /** The test that opens islandId: the level-up test of the island before it. */
    private Object levelUpTest(Request r) throws ApiError {
        JsonObject user = user(r);
        // For islandId 3 the test is island 2's. Both islands must exist in the learned language,
        // so islandId 1 always gives 404.
        JsonObject island = island(text(user, "learned_language_code"), intParam(r, "islandId") - 1);
        if (island == null || island(text(user, "learned_language_code"), intParam(r, "islandId")) == null) {
            throw new ApiError(404, "There is no such island.");
        }
        return withContent(lessonDto(user, lesson(number(island, "level_up_test_id"))));
    }

    private Object placementTest(Request r) throws ApiError {
        // Needs no Access-Token, so the test can be taken before an account exists.
        JsonObject language = language(r.param("languageCode"));
        if (language == null) {
            throw new ApiError(404, "The language " + r.param("languageCode") + " is not offered.");
        }
        return withContent(lessonDto(userOrNull(r), lesson(number(language, "placement_test_id"))));
    }

    // ---- the user's expressions (words)

    /** The practice of the user's expressions, evaluated as a lesson of this id. */
    private static final int EXPRESSION_PRACTICE_ID = 9001;

    /** The words the user has met, by id: each in its group (passive once met, active once practised). */
    private static JsonObject userExpressions(JsonObject user) {
        // Made on first use; each value is "passive" or "active".
        if (!user.has("expressions")) {
            user.add("expressions", new JsonObject());
        }
        return user.getAsJsonObject("expressions");
    }

    /** The ids of the user's words that the word learner has not listed yet. */
    private static JsonArray newExpressions(JsonObject user) {
        // Made on first use. Ids are added when a lesson first teaches a word and removed when a
        // word list shows it.
        if (!user.has("new_expressions")) {
            user.add("new_expressions", new JsonArray());
        }
        return user.getAsJsonArray("new_expressions");
    }

    /** A played lesson gives the user its words that the user has not met yet, as passive (and new). */
    private void learnExpressions(JsonObject user, int lessonId) {
        // The seed maps a lesson id, as text, to that lesson's words. Lessons without an entry
        // teach no words.
        JsonObject seed = server.state.getAsJsonObject("expressions");
        if (seed == null || !seed.has(String.valueOf(lessonId))) {
            return;
        }
        for (JsonElement word : seed.getAsJsonArray(String.valueOf(lessonId))) {
            String id = text(word.getAsJsonObject(), "id");
            // Words already met keep their state, so replaying a lesson never moves an active word
            // back to passive or lists it as new again.
            if (!userExpressions(user).has(id)) {
                userExpressions(user).addProperty(id, "passive");
                newExpressions(user).add(word.getAsJsonObject().get("id"));
            }
        }
    }

    /**
     * The user's words of a group (optionally of one thematic, the category), with the lesson they
     * come from.
     */
    private java.util.List<JsonObject> userWords(JsonObject user, String group, String categoryId) {
        java.util.List<JsonObject> words = new java.util.ArrayList<>();
        JsonObject seed = server.state.getAsJsonObject("expressions");
        // Without an "expressions" seed the loop runs over an empty set and the user has no words.
        for (Entry<String, JsonElement> lesson : seed == null ? java.util.Set.<Entry<String, JsonElement>>of() : seed.entrySet()) {
            // With a category, only lessons listed in that thematic are used; an empty category
            // counts as none.
            if (categoryId != null && !categoryId.isEmpty() && !inThematic(Integer.parseInt(lesson.getKey()), categoryId)) {
                continue;
            }
            for (JsonElement word : lesson.getValue().getAsJsonArray()) {
                // The user's state for the word, or null for a word not yet met, which is skipped.
                String state = text(userExpressions(user), text(word.getAsJsonObject(), "id"));
                // A null group takes every word the user has met. This class stores only "passive"
                // and "active", so the "unknown" count is 0 unless the state already holds that
                // value.
                if (state != null && (group == null || group.equals(state))) {
                    JsonObject dto = word.getAsJsonObject().deepCopy();
                    // For example, "passive" is shown as "PASSIVE".
                    dto.addProperty("status", state.toUpperCase(Locale.ROOT));
                    words.add(dto);
                }
            }
        }
        return words;
    }

    private boolean inThematic(int lessonId, String thematicId) {
        // The lesson id is compared as text with the ids in the thematic's lesson list.
        JsonObject thematic = thematics.get(Integer.parseInt(thematicId));
        return thematic != null && find(thematic.getAsJsonArray("lessons"), "id", String.valueOf(lessonId)) != null;
    }

    private JsonObject headerInfo(JsonObject user, String categoryId) {
        // Each count runs its own pass over the seed, with the same category as the list.
        return json("unknown_expression_count", userWords(user, "unknown", categoryId).size(),
                "passive_expression_count", userWords(user, "passive", categoryId).size(),
                "active_expression_count", userWords(user, "active", categoryId).size());
    }

    /** The user's words of a group, with the counts of every group. */
    private Object expressions(Request r) throws ApiError {
        JsonObject user = user(r);
        JsonArray words = new JsonArray();
        for (JsonObject word : userWords(user, r.param("expression_group"), r.param("category_id"))) {
            words.add(word);
            // Listing a word clears it from new_expressions, so the badge count in islandOfLevel
            // drops by the words shown.
            newExpressions(user).remove(word.get("id"));
        }
        return json("name", r.param("expression_group"), "expressions", words,
                "header_info", headerInfo(user, r.param("category_id")));
    }

    /**
     * Practice of the user's words of a group: a choose-the-word test a word (its sentence with
     * the word as the gap, two other words of the course to choose from besides).
     */
    private Object expressionTest(Request r) throws ApiError {
        JsonObject user = user(r);
        java.util.List<JsonObject> all = new java.util.ArrayList<>();
        // Every word of the course is a possible wrong answer, not only the user's own words.
        for (Entry<String, JsonElement> lesson : server.state.getAsJsonObject("expressions").entrySet()) {
            for (JsonElement word : lesson.getValue().getAsJsonArray()) {
                all.add(word.getAsJsonObject());
            }
        }
        JsonArray tests = new JsonArray();
        for (JsonObject word : userWords(user, r.param("expression_group"), r.param("categoryId"))) {
            String expression = text(word, "expression");
            String sentence = text(word, "source");
            // A case-blind search of the word in its sentence.
            int at = sentence.toLowerCase(Locale.ROOT).indexOf(expression.toLowerCase(Locale.ROOT));
            String text = at < 0 ? "{1}" : sentence.substring(0, at) + "{1}" + sentence.substring(at + expression.length());
            JsonArray options = new JsonArray();
            options.add(json("gap_id", "1", "answer", at < 0 ? expression : sentence.substring(at, at + expression.length())));
            for (JsonObject other : all) {
                // The first two other words in seed order are used as wrong answers, so most tests
                // offer the same ones.
                if (options.size() < 3 && number(other, "id") != number(word, "id")) {
                    options.add(json("gap_id", "0", "answer", text(other, "expression"), "is_distract", true));
                }
            }
            // The test takes the word's id, which evaluatePractice reads back as test_id to find
            // the word.
            tests.add(json("id", number(word, "id"), "test_type", 21, "description", "Choose the word: " + text(word, "translated_expression") + ".",
                    "text", text, "translation", null, "fill_the_gaps_graduation_test_options", options,
                    "fill_the_gap_answers", Arrays.asList(json("gap_id", "1"))));
        }
        return json("id", EXPRESSION_PRACTICE_ID, "name", "Word practice", "lesson_type", "EXPRESSION_LEARNER", "state", "AVAILABLE",
                "lesson_content_language_id", text(user, "learned_language_code"), "tests", tests, "expression_tests", tests.deepCopy());
    }

    /** The words answered right in a practice become active; 10 points a right word. */
    private Object evaluatePractice(JsonObject user, JsonObject body) {
        // A missing body or missing test_results counts as no answers.
        JsonArray results = body != null && body.has("test_results") ? body.getAsJsonArray("test_results") : new JsonArray();
        int correct = 0;
        for (JsonElement item : results) {
            String id = text(item.getAsJsonObject(), "test_id");
            // Only right answers for words the user has met count, and each makes its word active.
            // Wrong answers and unknown ids still count toward the total.
            if (flag(item.getAsJsonObject(), "correct") && userExpressions(user).has(id)) {
                userExpressions(user).addProperty(id, "active");
                correct++;
            }
        }
        int all = results.size();
        // With 4 answers and 3 right, 9 >= 8 gives 2 stars. No answers gives 0 stars, unlike a
        // lesson with no tests, which gets 3.
        int stars = all == 0 ? 0 : correct == all ? 3 : correct * 3 >= all * 2 ? 2 : correct * 3 >= all ? 1 : 0;
        // 10 points for each right word, added to the user's total at once.
        user.addProperty("points", number(user, "points") + correct * POINTS_PER_RIGHT_TEST);
        return json("id", EXPRESSION_PRACTICE_ID, "result", stars, "success_tests_count", correct, "tests_number", all,
                "points", correct * POINTS_PER_RIGHT_TEST, "passed", stars >= 2, "total_points", number(user, "points"));
    }

    private Object classroomLeague(Request r) throws ApiError {
        JsonObject user = user(r);
        // An unknown class code gives 404 before the membership check.
        JsonObject cls = classByCode(r.param("classCode"));
        JsonObject student = find(list("students"), "external_id", text(user, "id"));
        // Only the class's own students may see its league.
        if (student == null || find(student.getAsJsonArray("classes"), "class_id", text(cls, "id")) == null) {
            throw new ApiError(403, "You are not a member of this class.");
        }
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement item : list("students")) {
            JsonObject classmate = item.getAsJsonObject();
            if (find(classmate.getAsJsonArray("classes"), "class_id", text(cls, "id")) != null) {
                // The student's account supplies the points; number() gives 0 for an account that
                // is not found.
                JsonObject classmateUser = find(list("users"), "id", text(classmate, "external_id"));
                // The name given when joining wins over the account name.
                String name = text(classmate, "name") != null ? text(classmate, "name") : text(classmateUser, "name");
                members.add(json("name", name, "points", number(classmateUser, "points"), "is_me", classmateUser == user));
            }
        }
        // Highest points first. The sort is stable, so students with equal points keep their order
        // in "students".
        members.sort((a, b) -> number(b, "points") - number(a, "points"));
        JsonArray ranked = new JsonArray();
        for (int i = 0; i < members.size(); i++) {
            // Ranks start at 1 and are never shared: two students with 50 points get ranks 1 and
            // 2.
            members.get(i).addProperty("rank", i + 1);
            ranked.add(members.get(i));
        }
        return json("members", ranked);
    }

    private Lesson sampleLesson(Request r) throws ApiError {
        // Any non-empty api_key is taken; it is not compared with a list of keys.
        if (r.param("api_key") == null || r.param("api_key").isEmpty()) {
            throw new ApiError(401, "An api_key is needed.");
        }
        Lesson lesson = lesson(intParam(r, "id"));
        // Only free lessons can be sample lessons.
        if (lesson.pro()) {
            throw new ApiError(403, "This lesson is not a sample lesson.");
        }
        return lesson;
    }

    private Object evaluateSample(Request r) throws ApiError {
        Lesson lesson = sampleLesson(r);
        // Scored without any user, so no points, stars or words are stored.
        JsonObject result = lessonResult(lesson, r.json());
        // The request body is kept as sent, next to the lesson id and the time.
        list("sample_results").add(json("lesson_id", lesson.id(), "result", r.json(), "at", now()));
        return json("response", result);
    }

    // ---- lesson content and results

    private static final int POINTS_PER_RIGHT_TEST = 10;

    /** A lesson the caller may play, with its content; a locked lesson only with its state. */
    private JsonObject lessonWithContent(Request r) throws ApiError {
        JsonObject dto = lessonDto(userOrNull(r), lesson(intParam(r, "id")));
        // A locked lesson comes without contents and tests keys at all, not with empty ones.
        return "LOCKED".equals(text(dto, "state")) ? dto : withContent(dto);
    }

    /** The lesson's content page and tests, from the seed's lesson_contents. */
    private JsonObject withContent(JsonObject lessonDto) {
        // Content is keyed by the lesson id as text; a lesson without an entry gets null contents
        // and no tests.
        JsonObject content = server.state.has("lesson_contents")
                ? server.state.getAsJsonObject("lesson_contents").getAsJsonObject(text(lessonDto, "id")) : null;
        // Copies, so a caller's changes to the answer do not reach the seed content.
        lessonDto.add("contents", content != null && content.has("contents") ? content.get("contents").deepCopy() : null);
        lessonDto.add("tests", content != null && content.has("tests") ? content.get("tests").deepCopy() : new JsonArray());
        return lessonDto;
    }

    /** The best stars of each lesson the user finished, by lesson id. */
    private static JsonObject lessonResults(JsonObject user) {
        // Made on first use; it holds the best stars per lesson id as text.
        if (!user.has("lesson_results")) {
            user.add("lesson_results", new JsonObject());
        }
        return user.getAsJsonObject("lesson_results");
    }

    /**
     * Counts the tests of the lesson answered right: 3 stars for all, 2 for two thirds, 1 for one
     * third; 10 points a right test. Two stars or more pass (a level-up test opens the next
     * island). A placement test recommends a level by the share of right answers.
     */
    private JsonObject lessonResult(Lesson lesson, JsonObject body) {
        // A bare {"id": ...} is enough for withContent, which reads only the id, so the tests here
        // are the same ones the app was served.
        JsonArray tests = withContent(json("id", lesson.id())).getAsJsonArray("tests");
        // A set, so a test reported right twice counts once. Ids that are not among the lesson's
        // tests are ignored.
        java.util.Set<Integer> right = new java.util.HashSet<>();
        JsonArray results = body != null && body.has("test_results") ? body.getAsJsonArray("test_results") : new JsonArray();
        for (JsonElement item : results) {
            if (flag(item.getAsJsonObject(), "correct")) {
                right.add(number(item.getAsJsonObject(), "test_id"));
            }
        }
        int correct = 0;
        for (JsonElement test : tests) {
            if (right.contains(number(test.getAsJsonObject(), "id"))) {
                correct++;
            }
        }
        int all = tests.size();
        // With 6 tests, 4 right gives 2 stars (12 >= 12), 2 right gives 1 (6 >= 6) and 1 right
        // gives 0. A lesson without tests always gives 3 stars.
        int stars = all == 0 ? 3 : correct == all ? 3 : correct * 3 >= all * 2 ? 2 : correct * 3 >= all ? 1 : 0;
        // The number of islands in the lesson's language, used to scale the placement level.
        int levels = 0;
        for (JsonObject ignored : islands(lesson.language())) {
            levels++;
        }
        return json("id", lesson.id(), "result", stars, "success_tests_count", correct, "tests_number", all,
                "points", correct * POINTS_PER_RIGHT_TEST, "passed", stars >= 2,
                "recommended_level", all == 0 ? 0 : correct * (levels - 1) / all);
    }

    /**
     * Adds the lesson's points to the user's, and the stars above the lesson's best to the
     * island's. A placement test taken before the user has an account only gets its result.
     */
    private Object evaluateLesson(Request r) throws ApiError {
        // Word practice is checked before the lesson lookup, since it has no lesson of its own.
        if (intParam(r, "id") == EXPRESSION_PRACTICE_ID) {
            return evaluatePractice(user(r), r.json());
        }
        Lesson lesson = lesson(intParam(r, "id"));
        // Only a placement test may be scored without an Access-Token; any other lesson gives 401
        // without one.
        JsonObject user = "PLACEMENT_TEST".equals(lesson.type()) ? userOrNull(r) : user(r);
        // flag() of a null user is false, so an anonymous caller cannot score a pro lesson.
        if (lesson.pro() && !flag(user, "pro")) {
            throw new ApiError(403, "This lesson is for pro users.");
        }
        JsonObject result = lessonResult(lesson, r.json());
        // An anonymous placement test gets its result only; nothing is stored.
        if (user == null) {
            return result;
        }
        // Points are added on every play, including replays that do not beat the best result.
        user.addProperty("points", number(user, "points") + number(result, "points"));
        String key = String.valueOf(lesson.id());
        int best = number(lessonResults(user), key);
        // Only an improvement adds stars. A best of 1 followed by a 3-star play adds 2 stars and
        // stores 3. Placement tests never add stars.
        if (number(result, "result") > best && !"PLACEMENT_TEST".equals(lesson.type())) {
            JsonObject progress = progress(user);
            progress.addProperty("stars", number(progress, "stars") + number(result, "result") - best);
            lessonResults(user).addProperty(key, number(result, "result"));
        }
        // Runs even when the stars did not improve, so retaking a passed level-up test can still
        // open the next island.
        openIslandAfterLevelUpTest(user, lesson, result);
        // Words are learned on every evaluation, whatever the stars.
        learnExpressions(user, lesson.id());
        result.addProperty("total_points", number(user, "points"));
        return result;
    }

    /** A passed level-up test of an island the user has reached opens the island after it and moves the user there. */
    private void openIslandAfterLevelUpTest(JsonObject user, Lesson lesson, JsonObject result) {
        JsonObject island = island(lesson.language(), lesson.island());
        // The lesson must be its island's level-up test, passed, in the current learned language,
        // and followed by another island. Placement tests belong to island 0, which no island has.
        if (island == null || number(island, "level_up_test_id") != lesson.id() || !flag(result, "passed")
                || !lesson.language().equals(text(user, "learned_language_code")) || island(lesson.language(), lesson.island() + 1) == null) {
            return;
        }
        JsonObject progress = progress(user);
        // Only an island the user has reached counts. Passing island 2's test with 2 opened gives
        // island 3 and opened 3, while a lower "opened" is raised but never lowered.
        if (lesson.island() <= number(progress, "opened")) {
            progress.addProperty("island", lesson.island() + 1);
            progress.addProperty("opened", Math.max(number(progress, "opened"), lesson.island() + 1));
        }
    }

    /** Encrypted content needs the content keys, which stay hidden. */
    private Object encryptedSample(Request r) throws ApiError {
        // The lesson checks still run first, so their errors win over the 501.
        sampleLesson(r);
        throw new ApiError(501, "Encrypted sample lessons are not served here.");
    }

    // ---- shop

    /**
     * The sales flow: a free user whose action is the one a running sale is offered after gets that
     * sale (once) and the notification that opens its popup.
     */
    private void offerSales(JsonObject user, String action) {
        // Pro users are never offered sales.
        if (flag(user, "pro")) {
            return;
        }
        if (!user.has("sales")) {
            user.add("sales", new JsonArray());
        }
        for (JsonElement item : list("sales")) {
            JsonObject sale = item.getAsJsonObject();
            // A sale is offered when it is running, its offered_after equals the action type, and
            // this user has not had it before. Its id is then kept in the user's "sales".
            if (running(sale) && text(sale, "offered_after").equals(action) && !user.getAsJsonArray("sales").contains(sale.get("id"))) {
                user.getAsJsonArray("sales").add(sale.get("id"));
                // The notification type is the sale's "popup", or show_fullscreen_sale by default;
                // it is served by the next GET /notifications.
                user.getAsJsonArray("notifications").add(json("id", nextId("notifications"),
                        "notification_type", sale.has("popup") ? text(sale, "popup") : "show_fullscreen_sale", "subject", text(sale, "title"),
                        "message", text(sale, "message"), "seen", false));
            }
        }
    }

    /** The running sale this user was offered last, or null. */
    private JsonObject offeredSale(JsonObject user) {
        JsonArray offered = user.has("sales") ? user.getAsJsonArray("sales") : new JsonArray();
        // Walks from the most recently offered sale back, skipping sales that ended or are no
        // longer in the list.
        for (int i = offered.size() - 1; i >= 0; i--) {
            JsonObject sale = find(list("sales"), "id", offered.get(i).getAsString());
            if (sale != null && running(sale)) {
                return sale;
            }
        }
        return null;
    }

    /**
     * The store's word on a pro user's subscription, by the clock: a renewal the store could not
     * charge ("payment_failed_at") keeps Pro for GRACE_DAYS and issues the grace period popup once;
     * a subscription that has ended ("pro_until", or the grace period, has passed) leaves the user
     * free and issues the re-subscription popup once.
     */
    private void updateSubscription(JsonObject user) {
        // Only a pro user's subscription is checked; a free user's keys are left as they are.
        if (!flag(user, "pro")) {
            return;
        }
        String failed = text(user, "payment_failed_at");
        String end = text(user, "pro_until");
        if (failed != null) {
            // The grace period ends GRACE_DAYS after the failed charge, at the same time of day.
            String graceEnd = LocalDateTime.parse(failed, DATE_TIME).plusDays(GRACE_DAYS).format(DATE_TIME);
            // The earlier of the grace end and "pro_until" is the end. For example, a cancelled
            // plan whose Pro ends before the grace period does so ends on its own date.
            end = end == null || graceEnd.compareTo(end) < 0 ? graceEnd : end;
        }
        // Both values use the same pattern, so comparing them as text compares times.
        if (end != null && now().compareTo(end) >= 0) {
            // Clearing the failure, end and grace flag means a later subscription starts with none
            // of them. The re-subscription popup is added only here, once per ending.
            user.addProperty("pro", false);
            user.remove("payment_failed_at");
            user.remove("pro_until");
            user.remove("grace_notified");
            user.getAsJsonArray("notifications").add(json("id", nextId("notifications"),
                    "notification_type", "show_re_subscription", "subject", "Your Pro has ended",
                    "message", "Subscribe again to keep every lesson open.", "seen", false));
        } else if (failed != null && !flag(user, "grace_notified")) {
            // The flag keeps the grace period popup to one per failed charge.
            user.addProperty("grace_notified", true);
            user.getAsJsonArray("notifications").add(json("id", nextId("notifications"),
                    "notification_type", "show_grace_period", "subject", "Your payment failed",
                    "message", "Update your payment details in the store to keep Pro.", "seen", false));
        }
    }

    private static boolean running(JsonObject sale) {
        String now = now();
        // starts_at is inclusive and ends_at is exclusive, both compared as text with now().
        return now.compareTo(text(sale, "starts_at")) >= 0 && now.compareTo(text(sale, "ends_at")) < 0;
    }

    /** Billing here is always unpaid: no purchase is ever verified, and the attempt is recorded. */
    private Object verifySubscription(Request r) throws ApiError {
        JsonObject user = user(r);
        // A request without payment_token still records an attempt, with null order and product.
        JsonObject token = r.json().has("payment_token") ? r.json().getAsJsonObject("payment_token") : new JsonObject();
        list("purchases").add(json("user_id", number(user, "id"), "order_id", text(token, "order_id"),
                "product_id", text(token, "product_id"), "at", now(), "verified", false));
        // Error code 610 comes inside a 200 answer, with the unchanged user next to it.
        JsonObject answer = failed(610, "The purchase could not be verified.");
        answer.add("user", userDto(user));
        return answer;
    }

    private Object cancelSubscription(JsonObject user) {
        if (!flag(user, "pro")) {
            // A free user gets error 620 and success false.
            JsonObject answer = failed(620, "There is no subscription to cancel.");
            answer.addProperty("success", false);
            return answer;
        }
        // Only the status text changes; the user stays pro until updateSubscription ends it.
        user.addProperty("subscription_status", "canceled");
        return json("success", true);
    }

    private Object redeemCoupon(Request r) throws ApiError {
        JsonObject user = user(r);
        // Codes are trimmed and uppercased, so " spring " matches a coupon stored as "SPRING".
        String code = field(r, "code") != null ? field(r, "code").trim().toUpperCase(Locale.ROOT) : null;
        JsonObject coupon = find(list("coupons"), "code", code);
        // An ISO date such as yyyy-MM-dd, compared as text with the coupon's dates. The activation
        // day and the expiration day both still count.
        String today = LocalDate.now().toString();
        if (coupon == null) {
            return failed(404, "This coupon code is not valid.");
        } else if (today.compareTo(text(coupon, "activation_date")) < 0) {
            return failed(410, "This coupon can't be redeemed yet.");
        } else if (today.compareTo(text(coupon, "expiration_date")) > 0) {
            return failed(410, "This coupon has expired.");
        } else if (user.getAsJsonArray("coupons").contains(coupon.get("code"))) {
            return failed(409, "You have already redeemed this coupon.");
        }
        user.getAsJsonArray("coupons").add(code);
        // The coupon's value goes to virtual_cash; number() gives 0 when the coupon has no value.
        user.addProperty("virtual_cash", number(user, "virtual_cash") + number(coupon, "value"));
        return json("user", userDto(user));
    }

    // ---- web pages

    /** A page of the data file's "pages", as plain HTML. */
    private Object page(String name) throws ApiError {
        // Pages are matched by their full path, such as "legal/terms" or "help".
        JsonObject page = find(list("pages"), "path", name);
        if (page == null) {
            throw new ApiError(404, "No such page.");
        }
        // The title is escaped for both the title tag and the heading.
        StringBuilder html = new StringBuilder("<html><head><title>").append(escape(text(page, "title")))
                .append("</title></head><body><h1>").append(escape(text(page, "title"))).append("</h1>");
        for (JsonElement paragraph : page.getAsJsonArray("paragraphs")) {
            html.append("<p>").append(escape(paragraph.getAsString())).append("</p>");
        }
        // Answered as UTF-8 HTML bytes, not JSON.
        return new Server.Binary("text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        // "&" is replaced first so that the entities added after it are not escaped again: "a<b&c"
        // becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- classroom

    private Object classesOfStudent(Request r) throws ApiError {
        JsonArray classes = new JsonArray();
        // Needs no token. A membership whose class is missing from "classes" ends the whole call
        // with 404.
        for (JsonElement membership : student(r, false).getAsJsonArray("classes")) {
            classes.add(classDto(classById(text(membership.getAsJsonObject(), "class_id"))));
        }
        return classes;
    }

    private Object leaveClass(Request r) throws ApiError {
        JsonObject student = student(r, true);
        // membership() gives 404 when the student is not in the class, before anything is removed.
        student.getAsJsonArray("classes").remove(membership(student, r.param("classId")));
        // The user's classroom and nexus flags are recomputed from the memberships that are left.
        updateMemberships(student);
        return studentDto(student);
    }

    private Object updateStudentSettings(Request r) throws ApiError {
        JsonObject settings = membership(student(r, true), r.param("classId")).getAsJsonObject("settings");
        for (String key : new String[]{"notification_about_new_assignments", "notification_before_assignment_deadline"}) {
            // Both settings are always written: a key missing from the body turns that setting
            // off.
            settings.addProperty(key, flag(r.json(), key));
        }
        return settings.deepCopy();
    }

    private Object updateInterests(Request r) throws ApiError {
        JsonObject student = student(r, true);
        // The body must be a JSON array; anything else clears the interests.
        student.add("interests", r.body != null && r.body.isJsonArray() ? r.body.deepCopy() : new JsonArray());
        return studentDto(student);
    }

    private Object openAssignments(Request r) throws ApiError {
        JsonArray assignments = new JsonArray();
        // Needs no token. Every assignment of every class the student is in is listed, with closed
        // ones marked.
        for (JsonElement membership : student(r, false).getAsJsonArray("classes")) {
            JsonObject cls = classById(text(membership.getAsJsonObject(), "class_id"));
            for (JsonElement assignment : cls.getAsJsonArray("assignments")) {
                assignments.add(assignmentDto(cls, assignment.getAsJsonObject()));
            }
        }
        return json("assignments", assignments);
    }

    /** The body is the app's Student: the user's id as external_id and the user's access token. */
    private Object join(Request r, boolean withInvitation, boolean nexus) throws ApiError {
        // An unknown code gives 404 before the student is checked.
        JsonObject cls = classByCode(r.param("code"));
        JsonObject body = r.json();
        JsonObject user = find(list("users"), "id", text(body, "external_id"));
        // The body's external_id and token must name an existing account and its own access token.
        if (user == null || !text(user, "access_token").equals(text(body, "token"))) {
            throw new ApiError(401, "The student's token is not valid.");
        }
        // Compared as JSON elements, so the token must be sent with the same type as it is stored
        // in the class.
        if (withInvitation && !cls.getAsJsonArray("invitation_tokens").contains(body.get("invitation_token"))) {
            throw new ApiError(400, "INVITATION_TOKEN_NOT_VALID", "The invitation is not valid.");
        }
        JsonObject student = find(list("students"), "external_id", text(user, "id"));
        // A student record is made on the first join.
        if (student == null) {
            student = json("external_id", number(user, "id"), "classes", new JsonArray());
            list("students").add(student);
        } else if (find(student.getAsJsonArray("classes"), "class_id", text(cls, "id")) != null) {
            // Joining a class the student is already in gives 409 with the type ALREADY_MEMBER.
            throw new ApiError(409, "ALREADY_MEMBER", "You are already a member of this class.");
        }
        // Counts every student holding this class. With a limit of 30 and 30 members, the next
        // join gives 403 STUDENT_LIMIT_EXCEEDED.
        if (members(cls) >= number(cls, "student_limit")) {
            throw new ApiError(403, "STUDENT_LIMIT_EXCEEDED", "The class is full.");
        }
        // Each join overwrites these profile fields with the body's values; a key that is absent
        // becomes JSON null.
        for (String key : new String[]{"name", "email", "profile_image_url", "interests", "provider", "dkt_info"}) {
            student.add(key, body.has(key) ? body.get(key) : null);
        }
        // The membership is marked nexus when it came through the prefixed route, which
        // updateMemberships then uses for the user's flags.
        student.getAsJsonArray("classes").add(json("class_id", text(cls, "id"), "joined_at", now(), "nexus", nexus,
                "settings", json("notification_about_new_assignments", true, "notification_before_assignment_deadline", true)));
        updateMemberships(student);
        return studentDto(student);
    }

    private Object assignmentByDktId(Request r) throws ApiError {
        for (JsonElement cls : list("classes")) {
            // Searches the classes in order and answers the first assignment with this dkt_id;
            // needs no token.
            JsonObject assignment = find(cls.getAsJsonObject().getAsJsonArray("assignments"), "dkt_id", r.param("dktAssignmentId"));
            if (assignment != null) {
                return assignmentDto(cls.getAsJsonObject(), assignment);
            }
        }
        throw new ApiError(404, "No such assignment.");
    }

    /** Messages of the class's room from others that the user has not seen. */
    private Object unseenMessages(Request r) throws ApiError {
        JsonObject user = user(r);
        // The class is found by its chat room id.
        JsonObject cls = find(list("classes"), "chat_room_id", r.param("chatRoomId"));
        if (cls == null) {
            throw new ApiError(404, "No such chat room.");
        }
        JsonObject student = find(list("students"), "external_id", text(user, "id"));
        // Only members of the class may count its messages.
        if (student == null || find(student.getAsJsonArray("classes"), "class_id", text(cls, "id")) == null) {
            throw new ApiError(403, "STUDENT_NOT_FOUND_IN_CLASS", "You are not a member of this class.");
        }
        int total = 0;
        for (JsonElement item : list("messages")) {
            JsonObject message = item.getAsJsonObject();
            boolean seen = message.has("seen_by") && message.getAsJsonArray("seen_by").contains(user.get("id"));
            // A message counts when it is in this room, was not sent by the user, and does not
            // list the user in seen_by; the sender is compared as text.
            if (text(cls, "chat_room_id").equals(text(message, "room")) && !text(user, "id").equals(text(message, "from")) && !seen) {
                total++;
            }
        }
        return json("total", total);
    }

    // ---- finding things

    private JsonObject user(Request r) throws ApiError {
        // The Access-Token header must name an account; otherwise the call ends with 401.
        JsonObject user = userOrNull(r);
        if (user == null) {
            throw new ApiError(401, "The Access-Token is missing or unknown.");
        }
        return user;
    }

    private JsonObject userOrNull(Request r) {
        // A missing header gives null through find().
        JsonObject user = find(list("users"), "access_token", r.header("Access-Token"));
        if (user != null) {
            // Each lookup by token also applies the subscription rules, so Pro can end, and its
            // popups can be added, on any call that names the user.
            updateSubscription(user);
        }
        return user;
    }

    /** The student named by the path; with checkToken, the Access-Token header must be its user's. */
    private JsonObject student(Request r, boolean checkToken) throws ApiError {
        // The student is found by the path's externalId, compared as text.
        JsonObject student = find(list("students"), "external_id", r.param("externalId"));
        if (student == null) {
            throw new ApiError(404, "STUDENT_NOT_FOUND", "No such student.");
        }
        JsonObject user = find(list("users"), "id", text(student, "external_id"));
        // With checkToken, the header must be the access token of the student's own account.
        if (checkToken && !text(user, "access_token").equals(r.header("Access-Token"))) {
            throw new ApiError(401, "The Access-Token is not the student's.");
        }
        return student;
    }

    /** The user is a classroom (or Nexus) member while in a class joined through that API. */
    private void updateMemberships(JsonObject student) {
        boolean classroom = false;
        boolean nexus = false;
        for (JsonElement membership : student.getAsJsonArray("classes")) {
            // One nexus membership and one plain one make both flags true; no memberships leave
            // both false.
            nexus |= flag(membership.getAsJsonObject(), "nexus");
            classroom |= !flag(membership.getAsJsonObject(), "nexus");
        }
        JsonObject user = find(list("users"), "id", text(student, "external_id"));
        user.addProperty("classroom_member", classroom);
        user.addProperty("nexus_member", nexus);
    }

    private JsonObject membership(JsonObject student, String classId) throws ApiError {
        // Memberships are matched by class id as text.
        JsonObject membership = find(student.getAsJsonArray("classes"), "class_id", classId);
        if (membership == null) {
            throw new ApiError(404, "STUDENT_NOT_FOUND_IN_CLASS", "The student is not in this class.");
        }
        return membership;
    }

    private JsonObject membersClass(JsonObject student, String classId) throws ApiError {
        // Called only for its 404 when the student is not in the class.
        membership(student, classId);
        return classById(classId);
    }

    private int members(JsonObject cls) {
        int members = 0;
        for (JsonElement student : list("students")) {
            // Counts students, not memberships; a student holds each class at most once, since
            // join refuses a repeat.
            if (find(student.getAsJsonObject().getAsJsonArray("classes"), "class_id", text(cls, "id")) != null) {
                members++;
            }
        }
        return members;
    }

    private JsonObject classByCode(String code) throws ApiError {
        JsonObject cls = find(list("classes"), "code", code);
        if (cls == null) {
            throw new ApiError(404, "No class has the code " + code + ".");
        }
        return cls;
    }

    private JsonObject classById(String id) throws ApiError {
        JsonObject cls = find(list("classes"), "id", id);
        if (cls == null) {
            throw new ApiError(404, "No such class.");
        }
        return cls;
    }

    private JsonObject language(String code) {
        return find(list("languages"), "code", code);
    }

    private Iterable<JsonObject> islands(String language) {
        // Each call builds a new filtered stream, and the Iterable hands out that one stream's
        // iterator. Loop over the result once, and call islands() again for another pass.
        return list("islands").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(island -> text(island, "language").equals(language))::iterator;
    }

    private JsonObject island(String language, int number) {
        // A linear search in seed order; null when the language has no island with that number.
        for (JsonObject island : islands(language)) {
            if (number(island, "number") == number) {
                return island;
            }
        }
        return null;
    }

    private JsonObject thematic(int id) throws ApiError {
        // An unknown id gives 404 instead of null.
        if (!thematics.containsKey(id)) {
            throw new ApiError(404, "No such thematic.");
        }
        return thematics.get(id);
    }

    private Lesson lesson(int id) throws ApiError {
        // An unknown id gives 404 instead of null, so callers can use the lesson directly.
        if (!lessons.containsKey(id)) {
            throw new ApiError(404, "No such lesson.");
        }
        return lessons.get(id);
    }

    /** The user's progress in the learned language. */
    private JsonObject progress(JsonObject user) {
        // Null when the learned language has never been started; startLanguage makes the entry.
        return user.getAsJsonObject("progress").getAsJsonObject(text(user, "learned_language_code"));
    }

    /**
     * Makes language the learned one. A language new to the user, or a restart (a new level),
     * starts on the island of the user's level (level 0 on the first island), keeping islands
     * already opened open.
     */
    private void startLanguage(JsonObject user, String language, boolean restart) {
        // The language becomes the learned one before progress is read, so progress() reads that
        // language's entry.
        user.addProperty("learned_language_code", language);
        JsonObject progress = progress(user);
        if (progress == null || restart) {
            int count = 0;
            for (JsonObject ignored : islands(language)) {
                count++;
            }
            // The island is user_level + 1, kept between 1 and the island count. With 5 islands,
            // level 2 gives island 3, level 9 gives island 5, and level 0 or no level gives island
            // 1.
            int island = Math.max(1, Math.min(number(user, "user_level") + 1, count));
            // A restart keeps islands already opened: restarting on island 2 with 4 opened keeps
            // 4.
            int opened = progress == null ? island : Math.max(island, number(progress, "opened"));
            // Stars collected so far survive a restart.
            int stars = progress == null ? 0 : number(progress, "stars");
            user.getAsJsonObject("progress").add(language, json("island", island, "opened", opened, "stars", stars));
        }
    }

    private void befriend(JsonObject user, JsonObject friend) {
        // Friendship is added on both sides at once, and only when it is not there yet.
        if (!user.getAsJsonArray("friends").contains(friend.get("id"))) {
            user.getAsJsonArray("friends").add(friend.get("id"));
            friend.getAsJsonArray("friends").add(user.get("id"));
        }
    }

    // ---- DTO-shaped answers

    private JsonObject userDto(JsonObject user) {
        JsonObject progress = progress(user);
        int points = number(user, "points");
        // Every 100 points is a level. For example, 250 points is level 3 with max_points 300.
        int level = points / 100 + 1;
        boolean pro = flag(user, "pro");
        String name = text(user, "name");
        // A pro user whose charge failed gets the grace period banner. The product loop below only
        // sets a banner for free users.
        JsonObject promotion = pro && text(user, "payment_failed_at") != null
                ? json("banner_type", "grace_period", "product_cta_type", "grace_period") : null;
        for (JsonElement product : list("products")) {
            // For a free user each best_deal product replaces the banner, so the last such product
            // in seed order is the one shown.
            if (!pro && flag(product.getAsJsonObject(), "best_deal")) {
                // The trial banner applies only when the product has a trial and the user's store
                // trial is not used up.
                boolean trial = flag(product.getAsJsonObject(), "has_trial_period") && !flag(user, "play_trial_consumed");
                String type = trial ? "product_with_trial" : "product_without_trial";
                promotion = json("banner_type", type, "product_cta_type", type, "best_deal_product", product.deepCopy(),
                        "analytics_label", text(product.getAsJsonObject(), "analytic_key"));
                JsonObject sale = offeredSale(user);
                if (sale != null) {
                    promotion.add("sale_info", json("title", text(sale, "title"), "message", text(sale, "message")));
                    // ends_at is read as a local time in the JVM's zone and sent as epoch seconds.
                    promotion.addProperty("sales_end_date", LocalDateTime.parse(text(sale, "ends_at").replace(' ', 'T'))
                            .atZone(ZoneId.systemDefault()).toEpochSecond());
                }
            }
        }
        // planText and renewalDate are shown only for pro users; a free user gets the fixed texts.
        return json("id", number(user, "id"), "name", name, "email", text(user, "email"),
                "access_token", text(user, "access_token"), "invitation_code", text(user, "invitation_code"),
                "language_code", text(user, "language_code"), "learned_language_code", text(user, "learned_language_code"),
                "registration_date", text(user, "registration_date"), "provider", text(user, "provider"),
                "profile_image_url", text(user, "profile_image") == null ? null
                        : server.baseUrl() + "users/" + number(user, "id") + "/image?v=" + number(user, "profile_image_version"),
                "is_registered", flag(user, "registered"), "goal", user.get("goal"), "user_level", user.get("user_level"),
                "level", json("id", level, "points", points, "max_points", level * 100),
                "points", points, "stars", number(progress, "stars"), "virtual_cash", number(user, "virtual_cash"),
                "current_island", number(progress, "island"),
                "has_time_in_lessons_limit", !pro && flag(user, "time_in_lessons_limit"),
                "is_classroom_member", flag(user, "classroom_member"), "is_nexus_member", flag(user, "nexus_member"),
                "is_dkt_member", flag(user, "dkt_member"), "dkt_info", user.get("dkt_info"),
                "classroom_info", json("need_to_show_change_name_screen", name == null || name.isEmpty()),
                "ab_info", json("optional_adaptive_testing", false), "skill_points", skillPoints(user),
                "active_expression_count", userWords(user, "active", null).size(),
                "passive_expression_count", userWords(user, "passive", null).size(),
                "state", json("payment", json("pro_status", pro, "is_charged", pro, "status_text", pro ? "Pro" : "Free",
                                "subscription_status", text(user, "subscription_status"), "plan_text", pro && planText(user) != null ? planText(user) : "No subscription",
                                "renewal_date_text", pro && renewalDate(user) != null ? renewalDate(user) : "No renewal",
                                "extra_day_for_invitation_text", invitationExtraDays(user) + " days"),
                        "promotion", promotion),
                "user_settings", options(user));
    }

    /**
     * The user's points in each skill (the seed's "skill" of a lesson) of the learned language:
     * SKILL_POINTS_PER_STAR for each star of the best result of a played lesson of that skill, of
     * the stars that all its lessons give.
     */
    private JsonObject skillPoints(JsonObject user) {
        JsonObject skills = new JsonObject();
        for (JsonObject island : islands(text(user, "learned_language_code"))) {
            for (JsonElement thematic : island.getAsJsonArray("thematics")) {
                for (JsonElement item : thematic.getAsJsonObject().getAsJsonArray("lessons")) {
                    String skill = text(item.getAsJsonObject(), "skill");
                    if (skill != null) {
                        JsonObject level = skills.has(skill) ? skills.getAsJsonObject(skill) : json("points", 0, "max_points", 0);
                        // Each lesson with a skill adds 10 points per star of its best result and
                        // 30 to max_points. Two reading lessons with bests of 2 and none give 20
                        // of 60.
                        level.addProperty("points", number(level, "points")
                                + SKILL_POINTS_PER_STAR * number(lessonResults(user), text(item.getAsJsonObject(), "id")));
                        level.addProperty("max_points", number(level, "max_points") + SKILL_POINTS_PER_STAR * STARS_PER_LESSON);
                        skills.add(skill, level);
                    }
                }
            }
        }
        return skills;
    }

    /** The name of the product that the user subscribed to ("product_id"). */
    private String planText(JsonObject user) {
        // Null when the user has no product_id or it names no product.
        JsonObject product = find(list("products"), "id", text(user, "product_id"));
        return product == null ? null : text(product, "name");
    }

    /**
     * The day a subscription renews: the first whole plan period after "subscribed_at" that is
     * still ahead; for a cancelled one, the day its Pro ends ("pro_until").
     */
    private String renewalDate(JsonObject user) {
        if (text(user, "pro_until") != null) {
            // The first 10 characters are the date part of "pro_until".
            return text(user, "pro_until").substring(0, 10);
        }
        JsonObject product = find(list("products"), "id", text(user, "product_id"));
        if (product == null || text(user, "subscribed_at") == null) {
            return null;
        }
        LocalDateTime renewal = LocalDateTime.parse(text(user, "subscribed_at"), DATE_TIME);
        // Steps forward one plan period at a time until the date is after now. A monthly plan
        // therefore shows its next monthly date still ahead.
        while (renewal.format(DATE_TIME).compareTo(now()) <= 0) {
            renewal = renewal.plusMonths(number(product, "renew_month_period"));
        }
        return renewal.toLocalDate().toString();
    }

    /** Each user who joined with the user's invitation code gives the user extra days of Pro. */
    private int invitationExtraDays(JsonObject user) {
        int invited = 0;
        for (JsonElement other : list("users")) {
            // Counts accounts whose "inviter" is this user; 3 such accounts give 21 days.
            if (number(other.getAsJsonObject(), "inviter") == number(user, "id")) {
                invited++;
            }
        }
        return invited * INVITATION_EXTRA_DAYS;
    }

    /** scopes is the app's comma separated list: "user" and/or "language_progress". */
    private JsonObject profileDto(JsonObject user, String scopes) {
        JsonObject profile = json("id", number(user, "id"), "user", userDto(user));
        // The scopes are split on commas with no trimming, so "user, language_progress" does not
        // match the second scope.
        if (scopes != null && Arrays.asList(scopes.split(",")).contains("language_progress")) {
            JsonArray progress = new JsonArray();
            for (JsonElement item : list("languages")) {
                JsonObject language = item.getAsJsonObject();
                // Each language of the course is listed, even one the user has never started,
                // which shows 0 stars and is_new_profile true.
                JsonObject learned = user.getAsJsonObject("progress").getAsJsonObject(text(language, "code"));
                int lessonCount = 0;
                for (JsonObject island : islands(text(language, "code"))) {
                    for (JsonElement thematic : island.getAsJsonArray("thematics")) {
                        lessonCount += thematic.getAsJsonObject().getAsJsonArray("lessons").size();
                    }
                }
                progress.add(json("learned_language_id", number(language, "id"),
                        "collected_stars", learned != null ? number(learned, "stars") : 0,
                        "max_stars", lessonCount * STARS_PER_LESSON, "is_new_profile", learned == null));
            }
            profile.add("language_progress", progress);
        }
        // An inviter of 0 finds nobody, since ids made by nextId start at 1.
        JsonObject inviter = find(list("users"), "id", text(user, "inviter"));
        if (inviter != null) {
            profile.addProperty("inviter_user_id", number(inviter, "id"));
            String name = text(inviter, "name");
            // An inviter without a name is sent as null rather than "".
            profile.addProperty("inviter_user_name", name == null || name.isEmpty() ? null : name);
        }
        return profile;
    }

    private JsonObject options(JsonObject user) {
        JsonArray options = new JsonArray();
        for (Entry<String, JsonElement> option : user.getAsJsonObject("options").entrySet()) {
            // One entry per stored option, each with its JSON boolean value.
            options.add(json("option", option.getKey(), "value", option.getValue()));
        }
        return json("options", options);
    }

    private static JsonObject notificationDto(JsonObject notification) {
        // seen and push are kept inside this class only, so the app never receives them.
        JsonObject dto = notification.deepCopy();
        dto.remove("seen");
        dto.remove("push");
        return dto;
    }

    private JsonObject thematicDto(JsonObject user, JsonObject thematic) {
        JsonArray lessonDtos = new JsonArray();
        for (JsonElement lesson : thematic.getAsJsonArray("lessons")) {
            // Uses the same lock and best-result rules as every other lesson list.
            lessonDtos.add(lessonDto(user, lessons.get(number(lesson.getAsJsonObject(), "id"))));
        }
        return json("id", number(thematic, "id"), "name", text(thematic, "name"),
                "max_stars", lessonDtos.size() * STARS_PER_LESSON,
                "lesson_groups", Arrays.asList(json("name", text(thematic, "name"), "lessons", lessonDtos)));
    }

    /** Pro lessons are locked for users who are not pro (and for anonymous callers). */
    private JsonObject lessonDto(JsonObject user, Lesson lesson) {
        boolean locked = lesson.pro() && (user == null || !flag(user, "pro"));
        return json("id", lesson.id(), "name", lesson.name(), "lesson_type", lesson.type(),
                "state", locked ? "LOCKED" : "AVAILABLE", "state_without_user_pro_state", lesson.pro() ? "LOCKED" : "AVAILABLE",
                "level", lesson.island(), "lesson_content_language_id", lesson.language(),
                "best_result", user == null ? 0 : number(lessonResults(user), String.valueOf(lesson.id())));
    }

    private JsonObject classDto(JsonObject cls) {
        JsonObject dto = cls.deepCopy();
        // The limit, invitation tokens and assignments stay on the server side.
        for (String key : new String[]{"student_limit", "invitation_tokens", "assignments"}) {
            dto.remove(key);
        }
        return dto;
    }

    private JsonObject studentDto(JsonObject student) {
        JsonObject user = find(list("users"), "id", text(student, "external_id"));
        // joined_at is that of the student's first membership, or null with no classes.
        JsonObject first = student.getAsJsonArray("classes").isEmpty() ? null
                : student.getAsJsonArray("classes").get(0).getAsJsonObject();
        // The student answer carries the account's access token, and is_pro is sent as 1 or 0.
        return json("external_id", number(student, "external_id"), "name", student.get("name"), "token", text(user, "access_token"),
                "email", student.get("email"), "profile_image_url", student.get("profile_image_url"),
                "is_pro", flag(user, "pro") ? 1 : 0, "points", number(user, "points"),
                "joined_at", first != null ? text(first, "joined_at") : null, "interests", student.get("interests"),
                "provider", student.get("provider"), "dkt_info", student.get("dkt_info"));
    }

    /** Closed once its deadline has passed. */
    private JsonObject assignmentDto(JsonObject cls, JsonObject assignment) {
        Lesson lesson = lessons.get(number(assignment, "lesson_id"));
        String deadline = assignment.has("deadline") ? text(assignment, "deadline") : null;
        return json("id", text(assignment, "id"), "belongs_to_class", text(cls, "id"), "lesson_id", number(assignment, "lesson_id"),
                "lesson_name", lesson != null ? lesson.name() : null, "deadline", deadline,
                "closed", deadline != null && LocalDate.now().toString().compareTo(deadline) > 0);
    }

    /** A DTO that only carries an error, as the app reads it from a successful answer. */
    private static JsonObject failed(int code, String message) {
        // Code and message go in an "errors" list, which the handlers return as a normal answer
        // rather than an HTTP error.
        return json("errors", Arrays.asList(json("code", code, "message", message)));
    }

    // ---- JSON and request helpers

    /** A JSON object of key, value pairs; values are JSON elements or anything Gson can write. */
    private static JsonObject json(Object... pairs) {
        JsonObject object = new JsonObject();
        // Arguments alternate key and value, so an odd count would leave the last key without a
        // value. A Java null becomes JSON null, and a List becomes a JSON array.
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            object.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return object;
    }

    private JsonArray list(String name) {
        // A list missing from the state is added empty, so even a read leaves the key in the
        // state.
        if (!server.state.has(name)) {
            server.state.add(name, new JsonArray());
        }
        return server.state.getAsJsonArray(name);
    }

    /** The first object of items whose key has the given value (compared as text), or null. */
    private static JsonObject find(JsonArray items, String key, String value) {
        // A null value never matches, so a missing code, token or id gives null without a search.
        if (value == null) {
            return null;
        }
        for (JsonElement item : items) {
            // Compared as text, so the number 12 and the string "12" both match "12".
            if (value.equals(text(item.getAsJsonObject(), key))) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        // A missing key and JSON null both give null.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int number(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        // A missing key and JSON null both give 0; a numeric string such as "5" also reads as 5.
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private static boolean flag(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        // Missing or null is false; a JSON string "true" reads as true.
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static void setIfGiven(JsonObject object, String key, String value) {
        if (value != null) {
            object.addProperty(key, value);
        }
    }

    private static String field(Request r, String name) {
        // A body key read as text.
        return text(r.json(), name);
    }

    private static Integer intField(Request r, String name) throws ApiError {
        // Null when the key is absent; 400 when it is present but not a number.
        return field(r, name) == null ? null : parse(field(r, name), name);
    }

    private static int intParam(Request r, String name) throws ApiError {
        return parse(r.param(name), name);
    }

    private static int parse(String text, String name) throws ApiError {
        try {
            // Integer.parseInt(null) also throws NumberFormatException, so a missing path or query
            // value gives 400 too.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new ApiError(400, name + " must be a number.");
        }
    }

    private int nextId(String counter) {
        if (!server.state.has("counters")) {
            server.state.add("counters", new JsonObject());
        }
        JsonObject counters = server.state.getAsJsonObject("counters");
        // Each counter counts on its own from 1: with "users" at 41, the next id is 42. The
        // counters live in the state.
        int next = number(counters, counter) + 1;
        counters.addProperty(counter, next);
        return next;
    }

    private static String token() {
        // 20 random bytes give a 40-digit hex token.
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            // "%02x" prints a negative byte as its unsigned value, such as ff, so each byte gives
            // exactly two digits.
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private String invitationCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            code.append(CODE_LETTERS.charAt(RANDOM.nextInt(CODE_LETTERS.length())));
        }
        // Draws again until no account holds the code, so invitation codes stay unique.
        return find(list("users"), "invitation_code", code.toString()) == null ? code.toString() : invitationCode();
    }

    /** "en_US" or "en-US" gives "en". */
    private static String languageOf(String locale) {
        // "pt_BR" and "pt-BR" give "pt", and a locale without a separator is kept whole.
        return locale == null ? null : locale.split("[_-]")[0];
    }

    private static String now() {
        // The JVM's local time in the same pattern as DATE_TIME, so every stored time compares
        // with it as text.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
