/*
 * Stands in for the game servers' event endpoints: the collect-data host's ps.gif (the data
 * monitor's reports, TrackEventHandler), and the events API's install_info (AdLaunchTracker),
 * game_message/collect_token (the push token, BusinessCallUtil.uploadTokenToServer) and
 * game_message/open_times (a tapped notification, BusinessCallUtil.statisticNotificationClick).
 */
package com.lanrato.riversdk.host;

import static com.lanrato.riversdk.host.StandInServer.json;

import com.lanrato.riversdk.host.StandInServer.Game;
import com.lanrato.riversdk.host.StandInServer.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * What the event endpoints keep: every report received (in order), the installs reported with
 * their launches, the push tokens by user and the notification opens by send id.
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
    public final List<Report> reports = new CopyOnWriteArrayList<>();
    /** Launches reported by install_info, by install id (apps). */
    public final Map<String, Integer> launches = new ConcurrentHashMap<>();
    /** Push tokens by gameId/userId. */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    /** Opens by notification send id. */
    public final Map<String, Integer> opens = new ConcurrentHashMap<>();

    EventEndpoints(StandInServer server) {
        this.server = server;
        server.on("gcollectdata", "/ps.gif", this::report);
        server.on("geventsapi", "/install_info", this::installInfo);
        server.on("geventsapi", "/game_message/collect_token", this::collectToken);
        server.on("geventsapi", "/game_message/open_times", this::openTimes);
    }

    /** The reports received so far of type e1 and name e2, oldest first. */
    public List<Report> reports(String type, String name) {
        List<Report> found = new ArrayList<>();
        for (Report report : reports) {
            if (report.type.equals(type) && report.name.equals(name)) {
                found.add(report);
            }
        }
        return found;
    }

    /** Keeps a report of a known game that names its type and carries its params as JSON. */
    private void report(Request r) throws Exception {
        JSONObject ext;
        try {
            ext = new JSONObject(r.params.containsKey("ext") ? r.param("ext") : "{}");
        } catch (Exception e) {
            r.reply(json("result", 0, "msg", "ext is not JSON"));
            return;
        }
        if (server.game(r.param("gid")) == null || r.param("e1").isEmpty()) {
            r.reply(json("result", 0, "msg", r.param("e1").isEmpty() ? "e1 is required" : "unknown gid " + r.param("gid")));
            return;
        }
        reports.add(new Report(r.params, ext));
        if (System.getProperty("start.calls") != null) {
            // The start (StartProgram) shows each report as it arrives.
            System.out.println("  event " + r.param("e1") + "/" + r.param("e2") + " " + ext);
        }
        r.reply(json("result", 1, "msg", "success", "data", json("count", reports.size())));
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
