/*
 * Stands in for the game servers' passport endpoints (gpassport): account register and login
 * (NormalLoginManager), guest, auto, Facebook and Google login (BaseLoginManager), and binding and
 * unbinding a Facebook or Google account (AccountBindManager). Twitter, Line, Naver and Huawei
 * have no endpoint here.
 */
package com.lanrato.riversdk.host;

import static com.lanrato.riversdk.host.StandInServer.json;
import static com.lanrato.riversdk.host.StandInServer.md5;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.host.StandInServer.Game;
import com.lanrato.riversdk.host.StandInServer.Request;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import thirdparty.facebook.sdk.wrapper.core.FacebookSdkWrapper;

/**
 * What the passport keeps: accounts (name, password hash, user id, the Facebook and Google
 * accounts bound to it), the sessions (login and game tokens) handed out, and which account each
 * device's guest id and auto-login id last logged in as. Each request's sign is checked as the
 * client computes it; a refusal answers result 0 with the msg the client shows.
 */
public class PassportEndpoints {

    public static final String WRONG_PASSWORD = "Incorrect account or password.";
    public static final String UNKNOWN_ACCOUNT = "This account does not exist.";
    public static final String ACCOUNT_EXISTS = "This account already exists.";
    public static final String SIGN_ERROR = "sign error";
    public static final String NOT_LOGGED_IN = "Your login has expired. Please log in again.";

    /** A platform account bound to a game account: its id on the platform and its name there. */
    public static class PlatformAccount {
        public final String id;
        public final String name;

        PlatformAccount(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A game account. */
    public static class Account {
        public final String userId;
        /** The account name (register/login), or a generated one for guest and platform accounts. */
        public final String name;
        /** md5(salt + password); null for an account without a password. */
        final String passwordHash;
        final String salt = UUID.randomUUID().toString();
        public final String userType;
        public volatile PlatformAccount facebook;
        public volatile PlatformAccount google;

        Account(String userId, String name, String password, String userType) {
            this.userId = userId;
            this.name = name;
            this.passwordHash = password == null ? null : md5(salt + password);
            this.userType = userType;
        }

        boolean passwordIs(String password) {
            return passwordHash != null && passwordHash.equals(md5(salt + password));
        }
    }

    private final StandInServer server;
    private final AtomicLong nextUserId = new AtomicLong(10000001);
    /** Accounts by user id. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** User ids by lower-case account name. */
    private final Map<String, String> byName = new ConcurrentHashMap<>();
    /** User ids by guest login id (the device's advertising or Android id). */
    private final Map<String, String> byGuestId = new ConcurrentHashMap<>();
    /** User ids by Facebook and Google account id ("fb:ID", "gp:ID"). */
    private final Map<String, String> byPlatformId = new ConcurrentHashMap<>();
    /** User ids by the auto-login id their last platform login came with. */
    private final Map<String, String> byAutoLoginId = new ConcurrentHashMap<>();
    /** User ids by login token. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** User ids by the game token each session was handed (the web pages' sign-in). */
    public final Map<String, String> gameTokens = new ConcurrentHashMap<>();

    PassportEndpoints(StandInServer server) {
        this.server = server;
        server.on("gpassport", "/register/sdk_register", this::register);
        server.on("gpassport", "/login/sdk_login", this::login);
        server.on("gpassport", "/direct_login", this::directLogin);
        server.on("gpassport", "/auto_login_v2/sdk_login", this::autoLogin);
        server.on("gpassport", "/facebook/sdk_login", this::facebookLogin);
        server.on("gpassport", "/google/sdk_login", this::googleLogin);
        server.on("gpassport", "/facebook/sdk_bind", r -> bind(r, "fb"));
        server.on("gpassport", "/google/sdk_bind", r -> bind(r, "gp"));
        server.on("gpassport", "/facebook/sdk_unbind", r -> unbind(r, "fb"));
        server.on("gpassport", "/google/sdk_unbind", r -> unbind(r, "gp"));
        server.on("gpassport", "/add_server", this::addServer);
    }

    /** The account of that name, or null. */
    public Account account(String name) {
        String userId = name == null ? null : byName.get(name.toLowerCase());
        return userId == null ? null : accounts.get(userId);
    }

    /** Creates an account with a password (as register/sdk_register does). */
    public Account addAccount(String name, String password) {
        return create(name, password, "NORMAL_TYPE");
    }

    private synchronized Account create(String name, String password, String userType) {
        String userId = String.valueOf(nextUserId.getAndIncrement());
        Account account = new Account(userId, name == null ? "guest" + userId : name, password, userType);
        accounts.put(userId, account);
        byName.put(account.name.toLowerCase(), userId);
        return account;
    }

    private Game game(Request r) {
        return server.game(r.param("gameId"));
    }

    /** True when the request's sign is md5 of the parts and the game's secret where the parts say. */
    private static boolean signed(Request r, String expected) {
        return !r.param("sign").isEmpty() && r.param("sign").equals(md5(expected));
    }

    private static void refuse(Request r, String msg) throws Exception {
        r.reply(json("result", 0, "code", 0, "msg", msg));
    }

    private void register(Request r) throws Exception {
        Game game = game(r);
        String name = r.param("loginName"), password = r.param("loginPwd");
        if (game == null || !signed(r, name + password + r.param("gameCode") + r.param("timeStamp") + game.secret)) {
            refuse(r, SIGN_ERROR);
        } else if (name.isEmpty() || password.isEmpty()) {
            refuse(r, UNKNOWN_ACCOUNT);
        } else if (account(name) != null) {
            refuse(r, ACCOUNT_EXISTS);
        } else {
            r.reply(loggedIn(game, create(name, password, "NORMAL_TYPE"), true));
        }
    }

    private void login(Request r) throws Exception {
        Game game = game(r);
        String name = r.param("loginName"), password = r.param("loginPwd");
        Account account = account(name);
        if (game == null || !signed(r, name + password + r.param("gameCode") + r.param("timeStamp") + game.secret)) {
            refuse(r, SIGN_ERROR);
        } else if (account == null) {
            refuse(r, UNKNOWN_ACCOUNT);
        } else if (!account.passwordIs(password)) {
            refuse(r, WRONG_PASSWORD);
        } else {
            r.reply(loggedIn(game, account, false));
        }
    }

    /** Guest login: one account per guest login id (the device). */
    private void directLogin(Request r) throws Exception {
        Game game = game(r);
        String loginId = r.param("loginId");
        if (game == null || loginId.isEmpty() || !signed(r, r.param("gpid") + r.param("gameCode") + r.param("timeStamp") + game.secret)) {
            refuse(r, SIGN_ERROR);
            return;
        }
        boolean first = false;
        Account account;
        synchronized (this) {
            account = accounts.get(String.valueOf(byGuestId.get(loginId)));
            if (account == null) {
                account = create(null, null, "ANYNOMOUS_TYPE");
                byGuestId.put(loginId, account.userId);
                first = true;
            }
        }
        r.reply(loggedIn(game, account, first));
    }

    /** Logs in again as the account whose platform login last came with this auto-login id. */
    private void autoLogin(Request r) throws Exception {
        Game game = game(r);
        String autoLoginId = r.param("autoLoginId");
        if (game == null || !signed(r, r.param("gameId") + r.param("gameCode") + r.param("timeStamp") + game.secret + autoLoginId)) {
            refuse(r, SIGN_ERROR);
            return;
        }
        Account account = accounts.get(String.valueOf(byAutoLoginId.get(autoLoginId)));
        if (account == null) {
            refuse(r, NOT_LOGGED_IN);
        } else {
            r.reply(loggedIn(game, account, false));
        }
    }

    /** The Facebook account of the token as Facebook tells it, or null for a token it never issued. */
    private static PlatformAccount facebookAccount(Request r) {
        Bundle user = FacebookSdkWrapper.debugToken(r.param("accessToken"));
        return user == null ? null : new PlatformAccount(user.getString("userId"), user.getString("name"));
    }

    /** The Google account of the id token as Google tells it, or null for a token it never issued. */
    private static PlatformAccount googleAccount(Request r) {
        GoogleSignInAccount user = GoogleSignInApi.verifyIdToken(r.param("idToken"));
        return user == null || !user.getServerAuthCode().equals(r.param("code")) ? null
                : new PlatformAccount(user.getId(), user.getDisplayName());
    }

    private void facebookLogin(Request r) throws Exception {
        Game game = game(r);
        if (game == null || !signed(r, r.param("appId") + r.param("businessToken") + r.param("accessToken")
                + r.param("gameCode") + r.param("timeStamp") + game.secret + r.param("autoLoginId"))) {
            refuse(r, SIGN_ERROR);
        } else if (!SDKConfig.FACEBOOK_APP_ID.equals(r.param("appId"))) {
            refuse(r, "unknown Facebook app " + r.param("appId"));
        } else {
            platformLogin(r, game, "fb", facebookAccount(r));
        }
    }

    private void googleLogin(Request r) throws Exception {
        Game game = game(r);
        if (game == null || !signed(r, r.param("code") + r.param("idToken") + r.param("gameCode")
                + r.param("timeStamp") + game.secret + r.param("autoLoginId"))) {
            refuse(r, SIGN_ERROR);
        } else {
            platformLogin(r, game, "gp", googleAccount(r));
        }
    }

    /** Logs in as the game account bound to the platform account, making one on its first login. */
    private void platformLogin(Request r, Game game, String platform, PlatformAccount user) throws Exception {
        if (user == null) {
            refuse(r, "The " + platformName(platform) + " login has expired. Please log in again.");
            return;
        }
        boolean first = false;
        Account account;
        synchronized (this) {
            account = accounts.get(String.valueOf(byPlatformId.get(platform + ":" + user.id)));
            if (account == null) {
                account = create(null, null, "fb".equals(platform) ? "FACEBOOK_TYPE" : "GOOGLE_TYPE");
                setBind(account, platform, user);
                first = true;
            }
        }
        if (!r.param("autoLoginId").isEmpty()) {
            byAutoLoginId.put(r.param("autoLoginId"), account.userId);
        }
        r.reply(loggedIn(game, account, first));
    }

    private void setBind(Account account, String platform, PlatformAccount user) {
        if ("fb".equals(platform)) {
            account.facebook = user;
        } else {
            account.google = user;
        }
        if (user != null) {
            byPlatformId.put(platform + ":" + user.id, account.userId);
        }
    }

    private static String platformName(String platform) {
        return "fb".equals(platform) ? "Facebook" : "Google";
    }

    /** The logged-in account of a bind or unbind request whose sign holds the given platform part. */
    /** Roles by user id, then game server id and role id, with their last reported fields. */
    public final Map<String, Map<String, Map<String, String>>> roles = new ConcurrentHashMap<>();

    /** A role of a logged-in account entering a game server (the SDK's report of the role). */
    private void addServer(Request r) throws Exception {
        Game game = game(r);
        Account account = accounts.get(r.param("uid"));
        if (game == null || !signed(r, r.param("loginName") + r.param("uid") + r.param("gameCode") + r.param("timeStamp") + game.secret)) {
            refuse(r, SIGN_ERROR);
        } else if (account == null || !account.name.equals(r.param("loginName"))) {
            refuse(r, NOT_LOGGED_IN);
        } else if (r.param("gameServerId").isEmpty() || r.param("roleId").isEmpty()) {
            refuse(r, "gameServerId and roleId are required");
        } else {
            boolean created = roles.computeIfAbsent(account.userId, k -> new ConcurrentHashMap<>())
                    .put(r.param("gameServerId") + "/" + r.param("roleId"), new java.util.HashMap<>(r.params)) == null;
            r.reply(json("result", 1, "msg", "success", "data", json("newRole", created ? 1 : 0)));
        }
    }

    private Account session(Request r, String platformSignPart) throws Exception {
        Game game = game(r);
        String userId = r.param("userId");
        if (game == null || !signed(r, platformSignPart + userId + r.param("gameCode") + r.param("timeStamp") + game.secret)) {
            refuse(r, SIGN_ERROR);
            return null;
        }
        if (!userId.equals(sessions.get(r.param("loginToken")))) {
            refuse(r, NOT_LOGGED_IN);
            return null;
        }
        return accounts.get(userId);
    }

    private void bind(Request r, String platform) throws Exception {
        boolean fb = "fb".equals(platform);
        Account account = session(r, fb ? r.param("accessToken") + r.param("appId") + r.param("businessToken")
                : r.param("code") + r.param("idToken"));
        if (account == null) {
            return;
        }
        PlatformAccount user = fb ? facebookAccount(r) : googleAccount(r);
        String boundTo = user == null ? null : byPlatformId.get(platform + ":" + user.id);
        if (user == null) {
            refuse(r, "The " + platformName(platform) + " login has expired. Please log in again.");
        } else if (boundTo != null && !boundTo.equals(account.userId)) {
            refuse(r, "This " + platformName(platform) + " account is already bound to another account.");
        } else if ((fb ? account.facebook : account.google) != null && boundTo == null) {
            refuse(r, "This account is already bound to another " + platformName(platform) + " account.");
        } else {
            synchronized (this) {
                setBind(account, platform, user);
            }
            r.reply(json("result", 1, "code", 1, "msg", "success", "data", bindInfo(account)));
        }
    }

    private void unbind(Request r, String platform) throws Exception {
        Account account = session(r, "");
        if (account == null) {
            return;
        }
        PlatformAccount user = "fb".equals(platform) ? account.facebook : account.google;
        if (user == null) {
            refuse(r, "This account is not bound to " + platformName(platform) + ".");
            return;
        }
        synchronized (this) {
            byPlatformId.remove(platform + ":" + user.id);
            if ("fb".equals(platform)) {
                account.facebook = null;
            } else {
                account.google = null;
            }
        }
        r.reply(json("result", 1, "code", 1, "msg", "success", "data", bindInfo(account)));
    }

    /** The bind fields AccountCacheManager.saveBindInfo reads. */
    private static JSONObject bindInfo(Account account) throws Exception {
        PlatformAccount fb = account.facebook, gp = account.google;
        return json("IS_BIND_FB", fb == null ? "0" : "1", "FB_NAME", fb == null ? "" : fb.name, "FB_ACCOUNT", fb == null ? "" : fb.id,
                "IS_BIND_GP", gp == null ? "0" : "1", "GP_NAME", gp == null ? "" : gp.name, "GP_ACCOUNT", gp == null ? "" : gp.id,
                "IS_BIND_TW", "0", "TW_NAME", "", "IS_BIND_LINE", "0", "LINE_NAME", "",
                "IS_BIND_NAVER", "0", "NAVER_NAME", "", "IS_BIND_HW", "0", "HUAWEI_NAME", "");
    }

    /**
     * A login answer: a new session (LOGIN_TOKEN), and GAME_TOKEN = md5(gameId + UID + TIMESTAMP +
     * secret), the sign the game's own server checks the user id with.
     */
    private JSONObject loggedIn(Game game, Account account, boolean first) throws Exception {
        String loginToken = UUID.randomUUID().toString().replace("-", "");
        sessions.put(loginToken, account.userId);
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String gameToken = md5(game.id + account.userId + timeStamp + game.secret);
        gameTokens.put(gameToken, account.userId);
        JSONObject data = bindInfo(account);
        data.put("UID", account.userId).put("ID", account.userId)
                .put("LOGIN_ACCOUNT", account.name).put("DISPLAY_NAME", account.name)
                .put("USER_TYPE", "NORMAL_TYPE".equals(account.userType) ? 0 : 1)
                .put("IS_BINDING", 0).put("BINDING_USER", "")
                .put("LOGIN_TOKEN", loginToken).put("TIMESTAMP", timeStamp)
                .put("GAME_TOKEN", gameToken)
                .put("FIRST_PLAY", first ? "1" : "0").put("NEED_COMPLETE", "0");
        return json("result", 1, "code", 1, "msg", "success", "data", data);
    }
}
