/*
 * Stands in for the game servers' floating menu endpoints: river_sdk/execute (EventTracker:
 * action get_sdk_param and clear_red_point), the riverSdk section of the sdkInit/enterServer answer
 * (FloatViewBusinessService), the ps.gif reports (EventTracker.reportClick) and the menu's icons.
 */
package com.lanrato.riversdk.host;

import static com.lanrato.riversdk.host.StandInServer.json;

import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.host.StandInServer.Game;
import com.lanrato.riversdk.host.StandInServer.Request;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the floating menu endpoints keep: each game's menu (its state, images and functions, in
 * order), the red points each user has cleared, and the ps.gif reports received.
 */
public class FunctionEndpoints {

    /** One function of a menu (a MenuFunctionInfo of the answers). */
    public static class Function {
        public final String configId;
        public final String type;
        /** "webview" or "browser". */
        public final String open;
        public final String name;
        public final String link;
        /** True while the function has news: a red point for every user who has not cleared it. */
        public volatile boolean news;

        public Function(String configId, String type, String open, String name, String link, boolean news) {
            this.configId = configId;
            this.type = type;
            this.open = open;
            this.name = name;
            this.link = link;
            this.news = news;
        }
    }

    /** A game's menu: "0" as state switches the ball off. */
    public static class Menu {
        public volatile String state = "1";
        public final List<Function> functions = new CopyOnWriteArrayList<>();

        public Function function(String configId) {
            for (Function f : functions) {
                if (f.configId.equals(configId)) {
                    return f;
                }
            }
            return null;
        }
    }

    public static final String ICONS = "/floatview/icon/";

    private final StandInServer server;
    /** Menus by gameId. */
    public final Map<String, Menu> menus = new ConcurrentHashMap<>();
    /** Red points cleared, as gameId/user/configId. */
    public final Set<String> cleared = ConcurrentHashMap.newKeySet();
    /** The params of every ps.gif report, oldest first. */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    FunctionEndpoints(StandInServer server) {
        this.server = server;
        server.on("geventsapi", "/river_sdk/execute", this::execute);
        server.on("gcollectdata", "/ps.gif", this::report);
        server.putFile("gabres", ICONS + "ball.png", png(0x3366cc));
        menus.put(SDKConfig.PRODUCTID, defaultMenu());
    }

    /** The sample game's menu: user center, FAQ and a news page with news. */
    public Menu defaultMenu() {
        Menu menu = new Menu();
        menu.functions.add(new Function("101", "user_center", "webview", "User center", "platform/passport.html#/home", false));
        menu.functions.add(new Function("102", "support", "webview", "FAQ", "platform/support.html#/mylist", false));
        menu.functions.add(new Function("103", "custom", "browser", "News", "https://gabres.sdkportal.example/news/index.html", true));
        return menu;
    }

    /** The riverSdk section of an enterServer answer for the user in its params, or null. */
    public JSONObject riverSdk(Game game, Request r) throws Exception {
        Menu menu = menus.get(game.id);
        if (menu == null) {
            return null;
        }
        String user = params(r).optString("user");
        return json("result", 1, "code", 1, "msg", "success", "data", functionInfo(game.id, menu, user));
    }

    /** action=get_sdk_param answers the menu for params.user; clear_red_point clears params.config_id. */
    private void execute(Request r) throws Exception {
        String gameId = r.param("game_id");
        Menu menu = server.game(gameId) == null ? null : menus.get(gameId);
        JSONObject params = params(r);
        String user = params.optString("user");
        if (menu == null || user.isEmpty()) {
            r.reply(json("result", 0, "code", 0, "msg", menu == null ? "unknown game_id " + gameId : "user is required"));
            return;
        }
        switch (r.param("action")) {
            case "get_sdk_param":
                r.reply(json("result", 1, "code", 1, "msg", "success", "data", functionInfo(gameId, menu, user)));
                break;
            case "clear_red_point":
                String configId = params.optString("config_id");
                if (menu.function(configId) == null) {
                    r.reply(json("result", 0, "code", 0, "msg", "unknown config_id " + configId));
                    return;
                }
                cleared.add(gameId + "/" + user + "/" + configId);
                r.reply(json("result", 1, "code", 1, "msg", "success"));
                break;
            default:
                r.reply(json("result", 0, "code", 0, "msg", "unknown action " + r.param("action")));
        }
    }

    /** The request's "params" JSON (device, user, role_id, config_id), empty when absent or not JSON. */
    private static JSONObject params(Request r) {
        try {
            return new JSONObject(r.param("params"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Keeps a report of a known game; e1 (the event or function type) is required. */
    private void report(Request r) throws Exception {
        if (server.game(r.param("gid")) == null || r.param("e1").isEmpty()) {
            r.reply(json("result", 0, "code", 0, "msg", server.game(r.param("gid")) == null ? "unknown gid" : "e1 is required"));
            return;
        }
        reports.add(r.params);
        if (System.getProperty("start.calls") != null) {
            // The start (StartProgram) shows each report as it arrives.
            System.out.println("  event " + r.param("e1") + "/" + r.param("e2") + " " + r.param("ext"));
        }
        r.reply(json("result", 1, "code", 1, "msg", "success"));
    }

    /** FunctionInfo's JSON: the menu with the user's red points and an icon served per function. */
    private JSONObject functionInfo(String gameId, Menu menu, String user) throws Exception {
        String icons = "https://" + StandInServer.hostName("gabres") + ICONS;
        JSONArray list = new JSONArray();
        for (Function f : menu.functions) {
            server.putFile("gabres", ICONS + f.configId + ".png", png(f.configId.hashCode() & 0xffffff));
            boolean red = f.news && !cleared.contains(gameId + "/" + user + "/" + f.configId);
            list.put(json("FUNCTION_CONFIG_ID", f.configId, "FUNCTION_TYPE", f.type, "FUNCTION_OPEN", f.open,
                    "FUNCTION_NAME", f.name, "FUNCTION_LANG_NAME_CHOOSE", f.name, "FUNCTION_ICON", icons + f.configId + ".png",
                    "FORWARD_LINK", f.link, "HAS_RED_POINT", red ? "1" : "0"));
        }
        return json("sdk_state", menu.state, "sdk_icon", icons + "ball.png", "sdk_bg_url", "",
                "sdk_url", "platform/passport.html#/home", "function_lists", list);
    }

    /** A 1x1 PNG of the colour (0xRRGGBB). */
    static byte[] png(int rgb) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0});
            Deflater deflater = new Deflater();
            deflater.setInput(new byte[]{0, (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            deflater.finish();
            byte[] buffer = new byte[64];
            int length = deflater.deflate(buffer);
            deflater.end();
            chunk(out, "IDAT", java.util.Arrays.copyOf(buffer, length));
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        DataOutputStream chunk = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        chunk.writeInt(data.length);
        chunk.write(name);
        chunk.write(data);
        chunk.writeInt((int) crc.getValue());
    }
}
