/*
 * Stands in for the game servers' event endpoints: the events API's install_info
 * (AdLaunchTracker), game_message/collect_token (the push token, BusinessCallUtil.uploadTokenToServer)
 * and game_message/open_times (a tapped notification, BusinessCallUtil.statisticNotificationClick).
 * The data monitor's reports (TrackEventHandler) go to the collect-data host's ps.gif, which
 * FunctionEndpoints keeps; reports() reads them by type and name.
 */
package com.lanrato.riversdk.host;

import static com.lanrato.riversdk.host.StandInServer.json;

import com.lanrato.riversdk.host.StandInServer.Game;
import com.lanrato.riversdk.host.StandInServer.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * What the event endpoints keep: the installs reported with their launches, the push tokens by
 * user and the notification opens by send id.
 */
public class EventEndpoints {

    /** One data monitor report: its e1 (type), e2 (name), ext params and the other fields sent. */
    public static class Report {
        public final String type;
        public final String name;
        public final JSONObject ext;
        public final Map<String, String> fields;

        Report(Map<String, String> fields, JSONObject ext) {
            this.type = fields.get("e1");
            this.name = fields.get("e2");
            this.ext = ext;
            this.fields = fields;
        }

        @Override
        public String toString() {
            return type + "/" + name + " " + ext + " " + fields;
        }
    }

    private final StandInServer server;
    /** Launches reported by install_info, by install id (apps). */
    public final Map<String, Integer> launches = new ConcurrentHashMap<>();
    /** Push tokens by gameId/userId. */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    /** Opens by notification send id. */
    public final Map<String, Integer> opens = new ConcurrentHashMap<>();

    EventEndpoints(StandInServer server) {
        this.server = server;
        server.on("geventsapi", "/install_info", this::installInfo);
        server.on("geventsapi", "/game_message/collect_token", this::collectToken);
        server.on("geventsapi", "/game_message/open_times", this::openTimes);
    }

    /** The ps.gif reports received so far of type e1 and name e2, oldest first. */
    public List<Report> reports(String type, String name) throws Exception {
        List<Report> found = new ArrayList<>();
        for (Map<String, String> params : server.functions.reports) {
            if (type.equals(params.get("e1")) && name.equals(params.get("e2"))) {
                found.add(new Report(params, new JSONObject(params.containsKey("ext") ? params.get("ext") : "{}")));
            }
        }
        return found;
    }

    /** A launch of an install, signed md5(gameId + gameCode + timeStamp + secret). */
    private void installInfo(Request r) throws Exception {
        Game game = server.game(r.param("gameId"));
        if (game == null) {
            r.reply(json("result", 0, "msg", "unknown gameId " + r.param("gameId")));
            return;
        }
        String sign = StandInServer.md5(game.id + r.param("gameCode") + r.param("timeStamp") + game.secret);
        if (!sign.equals(r.param("sign")) || r.param("apps").isEmpty()) {
            r.reply(json("result", 0, "msg", r.param("apps").isEmpty() ? "apps is required" : "sign error"));
            return;
        }
        int count = launches.merge(r.param("apps"), 1, Integer::sum);
        r.reply(json("result", 1, "msg", "success", "data", json("launches", count, "firstLaunch", count == 1 ? 1 : 0)));
    }

    /** Keeps the push token of a known game's user. */
    private void collectToken(Request r) throws Exception {
        if (server.game(r.param("gameId")) == null || r.param("firebaseToken").isEmpty()) {
            r.reply(json("result", 0, "msg", r.param("firebaseToken").isEmpty() ? "firebaseToken is required" : "unknown gameId"));
            return;
        }
        pushTokens.put(r.param("gameId") + "/" + r.param("userId"), r.param("firebaseToken"));
        r.reply(json("result", 1, "msg", "success", "data", json("userId", r.param("userId"))));
    }

    /** Counts the opens of a notification. */
    private void openTimes(Request r) throws Exception {
        if (r.param("SEND_ID").isEmpty()) {
            r.reply(json("result", 0, "msg", "SEND_ID is required"));
            return;
        }
        int count = opens.merge(r.param("SEND_ID"), 1, Integer::sum);
        r.reply(json("result", 1, "msg", "success", "data", json("openTimes", count)));
    }
}
