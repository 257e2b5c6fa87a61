/*
 * Stands in for the social app server on gfbapps that the shares with award and the Facebook
 * invites call (BaseShare, FacebookShareManager, AltSocialShareManager, KakaoShareManager,
 * FbSocialClient): common/time, ingame/get_fb_reward, ingame/get_twitter_content and
 * ingame/get_twitter_reward, ingame/get_kakao_content and ingame/get_kakao_reward, ingame/fb_invite.
 */
package com.lanrato.riversdk.host;

import static com.lanrato.riversdk.host.StandInServer.json;

import com.lanrato.riversdk.host.StandInServer.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * What the social app server keeps: the awards granted (one per share: a Facebook post id, or the
 * token of a Twitter or Kakao share content), the share contents handed out, and the invites sent.
 * Every request is signed (md5 of the params sorted by key as k=v joined by '&', then the share
 * secret) and carries a timestamp in server time.
 */
public class ShareEndpoints {

    /** The share app's secret, as the game's ShareConfig gives it. */
    public static final String SECRET = "YOUR_SHARE_SECRET_KEY";
    /** How far a request's timestamp may be from the server's clock, in seconds. */
    public static final long MAX_SKEW = 300;

    /** A granted award: the params of the request that earned it. */
    public final Map<String, Map<String, String>> awards = new ConcurrentHashMap<>();
    /** Share contents handed out by token, with the params of the request that asked for them. */
    public final Map<String, Map<String, String>> contents = new ConcurrentHashMap<>();
    /** Invites sent, oldest first: the params of each fb_invite. */
    public final List<Map<String, String>> invites = new CopyOnWriteArrayList<>();

    private final StandInServer server;

    ShareEndpoints(StandInServer server) {
        this.server = server;
        server.on("gfbapps", "/common/time", this::time);
        server.on("gfbapps", "/ingame/get_fb_reward", this::fbReward);
        server.on("gfbapps", "/ingame/get_twitter_content", r -> content(r, "twitter"));
        server.on("gfbapps", "/ingame/get_twitter_reward", r -> tokenReward(r, "twitter"));
        server.on("gfbapps", "/ingame/get_kakao_content", r -> content(r, "kakao"));
        server.on("gfbapps", "/ingame/get_kakao_reward", r -> tokenReward(r, "kakao"));
        server.on("gfbapps", "/ingame/fb_invite", this::invite);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The md5 sign of the params (sign left out) as SignUtils builds it. */
    public static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return StandInServer.md5(text + SECRET);
    }

    /**
     * Refuses (and answers) a request whose sign, game or timestamp is wrong; true when it is good.
     * timed: false checks no timestamp, null checks no game (an invite names none).
     */
    private boolean checked(Request r, Boolean timed) throws Exception {
        String refusal = null;
        if (!sign(r.params).equals(r.param("sign"))) {
            refusal = "sign error";
        } else if (timed != null && server.game(r.param("gameId")) == null) {
            refusal = "unknown gameId " + r.param("gameId");
        } else if (timed != Boolean.FALSE && !r.param("timestamp").matches("\\d{1,18}")) {
            refusal = "timestamp missing";
        } else if (timed != Boolean.FALSE && Math.abs(Long.parseLong(r.param("timestamp")) - now()) > MAX_SKEW) {
            refusal = "timestamp expired";
        }
        if (refusal != null) {
            r.reply(json("result", 0, "msg", refusal));
        }
        return refusal == null;
    }

    /** Refuses a request that names no logged-in account, award and role. */
    private boolean forRole(Request r) throws Exception {
        for (String key : new String[]{"loginAccount", "achievementId", "serverId", "roleId"}) {
            if (r.param(key).isEmpty()) {
                r.reply(json("result", 0, "msg", key + " is empty"));
                return false;
            }
        }
        return true;
    }

    private void time(Request r) throws Exception {
        if (checked(r, false)) {
            r.reply(json("result", 1, "msg", "success", "data", json("time", now())));
        }
    }

    /** Grants the award of a Facebook share once per post id. */
    private void fbReward(Request r) throws Exception {
        if (!checked(r, true) || !forRole(r)) {
            return;
        }
        if (r.param("postId").isEmpty()) {
            r.reply(json("result", 0, "msg", "postId is empty"));
            return;
        }
        grant(r, "facebook/" + r.param("gameId") + "/" + r.param("postId"));
    }

    private void grant(Request r, String key) throws Exception {
        if (awards.putIfAbsent(key, new HashMap<>(r.params)) != null) {
            r.reply(json("result", 0, "msg", "the award of this share was already granted"));
        } else {
            r.reply(json("result", 1, "msg", "award " + r.param("achievementId") + " granted to " + r.param("roleName")));
        }
    }

    /** Hands out a share content with a new token: what to post, and a link to the game's page. */
    private void content(Request r, String social) throws Exception {
        if (!checked(r, true) || !forRole(r)) {
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        Map<String, String> kept = new HashMap<>(r.params);
        kept.put("social", social);
        contents.put(token, kept);
        String link = "https://" + StandInServer.hostName("gfbapps") + "/share/" + r.param("gameId") + "/" + token;
        r.reply(json("result", 1, "msg", "success", "data", json(
                "TITLE", r.param("roleName") + " plays game " + r.param("gameId"),
                "DESCRIPTION", "Server " + r.param("serverId"),
                "LINK", link,
                "THUMB", link + ".png",
                "TOKEN", token)));
    }

    /** Grants the award of a share whose content was handed out to this role, once per token. */
    private void tokenReward(Request r, String social) throws Exception {
        if (!checked(r, true) || !forRole(r)) {
            return;
        }
        Map<String, String> content = contents.get(r.param("token"));
        if (content == null || !social.equals(content.get("social"))
                || !content.get("roleId").equals(r.param("roleId")) || !content.get("gameId").equals(r.param("gameId"))) {
            r.reply(json("result", 0, "msg", "unknown token"));
            return;
        }
        grant(r, social + "/" + r.param("token"));
    }

    /** Keeps a sent invite: its request id and the ids invited; a request id counts once. */
    private void invite(Request r) throws Exception {
        if (!checked(r, null)) {
            return;
        }
        if (r.param("requestId").isEmpty() || r.param("to").isEmpty()) {
            r.reply(json("result", 0, "msg", "requestId or to is empty"));
            return;
        }
        for (Map<String, String> invite : invites) {
            if (invite.get("requestId").equals(r.param("requestId"))) {
                r.reply(json("result", 0, "msg", "invite already reported"));
                return;
            }
        }
        invites.add(new HashMap<>(r.params));
        JSONObject data = json("requestId", r.param("requestId"), "count", r.param("to").split(",").length);
        r.reply(json("result", 1, "msg", "success", "data", data));
    }
}
