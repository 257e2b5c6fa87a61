/*
 * Stands in for the game servers' web side: the pages the SDK opens in its web views or the
 * browser (platform/support.html, platform/passport.html, platform/store.html, the terms and
 * privacy pages under center/servicePrivicy, and the passport's login/dirLogin), served on the web
 * base host (gabres) and on the support, passport and store hosts; and the events API's web data
 * endpoints: webview_op/pull (the web cache config, GlobalWebviewInterceptor) and custom_dialog
 * (CustomDialogUtils).
 */
package com.lanrato.riversdk.host;

import static com.lanrato.riversdk.host.StandInServer.json;

import com.lanrato.riversdk.host.StandInServer.Game;
import com.lanrato.riversdk.host.StandInServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the web side keeps: per game, the web cache config it hands out and the custom dialog it
 * shows. Pages show the parameters they were opened with, so a test or a person sees what the SDK
 * sent.
 */
public class WebEndpoints {

    /** The hosts that serve the pages: the web base (gabres) and the support, passport and store hosts. */
    public static final String[] PAGE_HOSTS = {"gabres", "gsupport", "gpassport", "gstore"};
    /** The page paths the SDK builds (WebUrlUtils, ServerUrls), without fragment. */
    public static final String[] PAGE_PATHS = {"/platform/support.html", "/platform/passport.html",
            "/platform/store.html", "/center/servicePrivicy/service", "/center/servicePrivicy/privicy"};

    /** A game's web cache config: preload on or off, its version, pages and static resources. */
    public static class CacheConfig {
        public volatile int preload;
        public volatile String version = "1";
        public final List<String> htmls = new CopyOnWriteArrayList<>();
        public final List<String> resources = new CopyOnWriteArrayList<>();
    }

    private final StandInServer server;
    /** Web cache configs by gameId (a game without one gets preload 0). */
    public final Map<String, CacheConfig> cacheConfigs = new ConcurrentHashMap<>();
    /** Custom dialogs by gameId (title, content, btnText, link, action, needLogin, appendParams). */
    public final Map<String, JSONObject> customDialogs = new ConcurrentHashMap<>();

    WebEndpoints(StandInServer server) {
        this.server = server;
        for (String host : PAGE_HOSTS) {
            for (String path : PAGE_PATHS) {
                server.on(host, path, this::page);
            }
        }
        server.on("gpassport", "/login/dirLogin", this::dirLogin);
        server.on("geventsapi", "/webview_op/pull", this::pull);
        server.on("geventsapi", "/custom_dialog", this::customDialog);
    }

    /** The config of the game, made (preload 0) on first use. */
    public CacheConfig cacheConfig(String gameId) {
        return cacheConfigs.computeIfAbsent(gameId, id -> new CacheConfig());
    }

    /**
     * A page naming its path and listing the parameters it got; a page for an unknown gameId is a
     * 404 (the bare page, as the web cache preloads it, has none). The player counts as signed in
     * when the gameToken is one the passport handed to a session of userId.
     */
    private void page(Request r) {
        if (r.params.containsKey("gameId") && server.game(r.param("gameId")) == null) {
            html(r, 404, "Unknown game", "<p>unknown gameId " + escape(r.param("gameId")) + "</p>");
            return;
        }
        boolean signedIn = signedIn(r);
        StringBuilder body = new StringBuilder();
        body.append("<p id=\"session\">").append(signedIn ? "signed in as " + escape(r.param("userId")) : "not signed in").append("</p>\n");
        body.append("<dl>\n");
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            body.append("<dt>").append(escape(e.getKey())).append("</dt><dd>").append(escape(e.getValue())).append("</dd>\n");
        }
        body.append("</dl>");
        html(r, 200, r.host + r.path + " (" + r.param("language") + ")", body.toString());
    }

    /**
     * Signs the player in on the web and sends the browser on to "redirect"; userId and the
     * gameToken of one of its sessions are needed.
     */
    private void dirLogin(Request r) {
        String redirect = r.param("redirect");
        if (!signedIn(r) || !redirect.startsWith("http")) {
            html(r, 401, "Not signed in", "<p>userId, the gameToken of its session and an http(s) redirect are required</p>");
            return;
        }
        html(r, 200, "Signing in", "<meta http-equiv=\"refresh\" content=\"0;url=" + escape(redirect) + "\">"
                + "<p>signed in as " + escape(r.param("userId")) + "</p>");
    }

    /** Whether gameToken is one the passport handed to a session of userId. */
    private boolean signedIn(Request r) {
        String userId = r.param("userId");
        return !userId.isEmpty() && userId.equals(server.passport.gameTokens.get(r.param("gameToken")));
    }

    /** The game's web cache config as CacheEntryData reads it. */
    private void pull(Request r) throws Exception {
        Game game = server.game(r.param("gameId"));
        if (game == null) {
            r.reply(json("result", 0, "code", 0, "msg", "unknown gameId " + r.param("gameId")));
            return;
        }
        CacheConfig config = cacheConfig(game.id);
        JSONArray lists = new JSONArray();
        for (String url : config.resources) {
            lists.put(json("url", url));
        }
        JSONObject data = json("preload", config.preload, "version", config.version,
                "htmls", new JSONArray(config.htmls), "lists", lists);
        r.reply(json("result", 1, "code", 1, "msg", "success", "data", data));
    }

    /** The game's custom dialog ({} when it has none). */
    private void customDialog(Request r) throws Exception {
        Game game = server.game(r.param("gameId"));
        if (game == null) {
            r.reply(json("result", 0, "code", 0, "msg", "unknown gameId " + r.param("gameId")));
            return;
        }
        JSONObject dialog = customDialogs.get(game.id);
        r.reply(json("result", 1, "code", 1, "msg", "success", "data", dialog == null ? new JSONObject() : dialog));
    }

    private static void html(Request r, int status, String title, String body) {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head>\n<body>\n<h1>" + escape(title) + "</h1>\n" + body + "\n</body></html>\n";
        r.reply(status, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
