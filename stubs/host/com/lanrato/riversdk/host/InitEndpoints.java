/*
 * Stands in for the game servers' start endpoints: sdkInit and sdkInit/enterServer
 * (GlobalApiUnionManager), sdkInit/createUpload (LogRequestUtils) and the log center's
 * sdkLog/uploadPart and sdkLog/resumeUpload (BaseUploadHandler, LogStrategy).
 */
package com.lanrato.riversdk.host;

import static com.lanrato.riversdk.host.StandInServer.json;

import com.lanrato.riversdk.host.StandInServer.Game;
import com.lanrato.riversdk.host.StandInServer.Request;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * What the start endpoints keep: the roles that entered a server, the devices whose logs the
 * server asks for, and the log uploads with the parts received.
 */
public class InitEndpoints {

    /** Answer code of a part sent with a token that is not the upload's current one. */
    public static final int TOKEN_INVALID = -10001;

    /** A log upload: its token (renewed by createUpload) and the parts received, by number. */
    public static class Upload {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public final String gameId;
        public final String deviceId;
        public final int sliceKb;
        public volatile String token = newToken();
        public final Map<Integer, byte[]> parts = new TreeMap<>();
        /** The whole file once the last part came and none is missing. */
        public volatile byte[] file;

        Upload(String gameId, String deviceId, int sliceKb) {
            this.gameId = gameId;
            this.deviceId = deviceId;
            this.sliceKb = sliceKb;
        }
    }

    private final StandInServer server;
    /** Roles by gameId/serverId/roleId, with the params of their last enterServer. */
    public final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();
    /** Devices (or "*" for all) whose logs the server asks for, with the part size in KB. */
    public final Map<String, Integer> logRequests = new ConcurrentHashMap<>();
    public final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    /** Newest published version code and store link of each package name the server knows. */
    public final Map<String, Object[]> releases = new ConcurrentHashMap<>();

    InitEndpoints(StandInServer server) {
        this.server = server;
        releases.put("com.xm5.myapplication", new Object[]{1, "https://play.google.com/store/apps/details?id=com.xm5.myapplication"});
        server.on("geventsapi", "/sdkInit", this::sdkInit);
        server.on("geventsapi", "/sdkInit/enterServer", this::enterServer);
        server.on("geventsapi", "/sdkInit/createUpload", this::createUpload);
        server.on(StandInServer.LOGCENTER, "/sdkLog/uploadPart", this::uploadPart);
        server.on(StandInServer.LOGCENTER, "/sdkLog/resumeUpload", this::resumeUpload);
        server.on("gpassport", "/startup_login_cv", this::updateCheck);
    }

    /** Whether the caller's version code is older than the newest release of its package. */
    private void updateCheck(Request r) throws Exception {
        Object[] release = releases.get(r.param("packageName"));
        if (release == null) {
            r.reply(json("result", 0, "msg", "unknown package"));
            return;
        }
        boolean old = Integer.parseInt(r.param("versionCode")) < (Integer) release[0];
        r.reply(json("result", 1, "data", json("needUpdate", old ? 1 : 0, "forceUpdate", 0, "url", release[1])));
    }

    private static String newToken() {
        return UUID.randomUUID().toString();
    }

    /** The game's config sections, plus SDK_LOG (a new upload) when the device's logs are asked for. */
    private void sdkInit(Request r) throws Exception {
        Game game = server.game(r.param("gameId"));
        if (game == null) {
            r.reply(json("result", 0, "msg", "unknown gameId " + r.param("gameId")));
            return;
        }
        JSONObject data = new JSONObject(game.config.toString());
        Upload upload = openUpload(game, r.param("deviceId"));
        if (upload != null) {
            data.put("SDK_LOG", uploadAnswer(upload, r));
        }
        r.reply(json("result", 1, "msg", "success", "data", data));
    }

    /** Keeps the role that entered the server; answers the game's config sections and its menu (riverSdk). */
    private void enterServer(Request r) throws Exception {
        Game game = server.game(r.param("gameId"));
        String serverId = r.params.containsKey("serverId") ? r.param("serverId") : r.param("serverCode");
        if (game == null || serverId.isEmpty() || r.param("roleId").isEmpty()) {
            r.reply(json("result", 0, "msg", game == null ? "unknown gameId" : "serverId and roleId are required"));
            return;
        }
        boolean known = roles.put(game.id + "/" + serverId + "/" + r.param("roleId"), r.params) != null;
        JSONObject data = new JSONObject(game.config.toString());
        data.put("newRole", known ? 0 : 1);
        data.put("riverSdk", server.functions.riverSdk(game, r));
        r.reply(json("result", 1, "msg", "success", "data", data));
    }

    /** A new upload for a device whose logs are asked for, or a new token for a known upload. */
    private void createUpload(Request r) throws Exception {
        Game game = server.game(r.param("gameId"));
        Upload upload = uploads.get(r.param("uploadId"));
        if (game == null || (!r.param("uploadId").isEmpty() && upload == null)) {
            r.reply(json("code", 0, "result", 0, "msg", game == null ? "unknown gameId" : "unknown uploadId"));
            return;
        }
        if (upload != null) {
            upload.token = newToken();
        } else {
            upload = openUpload(game, r.param("deviceId"));
        }
        r.reply(uploadAnswer(upload, r));
    }

    /** Keeps the part; the last one (isLast=1) joins the parts into the file. */
    private void uploadPart(Request r) throws Exception {
        Upload upload = uploads.get(r.param("uploadId"));
        byte[] body = r.files.get("body");
        if (upload == null || !upload.token.equals(r.param("token"))) {
            r.reply(json("code", upload == null ? -1 : TOKEN_INVALID, "result", 0,
                    "msg", upload == null ? "unknown uploadId" : "token invalid"));
            return;
        }
        int part = r.param("partNumber").matches("\\d+") ? Integer.parseInt(r.param("partNumber")) : 0;
        if (body == null || part < 1 || (!r.param("size").isEmpty() && !r.param("size").equals(String.valueOf(body.length)))) {
            r.reply(json("code", -1, "result", 0, "msg", "part " + r.param("partNumber") + " missing or of another size"));
            return;
        }
        synchronized (upload) {
            upload.parts.put(part, body);
            if ("1".equals(r.param("isLast"))) {
                if (upload.parts.size() != part || !upload.parts.containsKey(1)) {
                    r.reply(json("code", -1, "result", 0, "msg", "parts missing before " + part));
                    return;
                }
                ByteArrayOutputStream file = new ByteArrayOutputStream();
                for (byte[] bytes : upload.parts.values()) {
                    file.write(bytes);
                }
                upload.file = file.toByteArray();
            }
        }
        r.reply(json("code", 1, "result", 1, "msg", "success", "data", json("part", part, "uploadId", upload.id)));
    }

    /** The part numbers received, in order, e.g. "1,2,3" ("" when none). */
    private void resumeUpload(Request r) throws Exception {
        Upload upload = uploads.get(r.param("uploadId"));
        if (upload == null) {
            r.reply(json("code", 0, "result", 0, "msg", "unknown uploadId"));
            return;
        }
        StringBuilder parts = new StringBuilder();
        synchronized (upload) {
            for (Integer part : upload.parts.keySet()) {
                parts.append(parts.length() == 0 ? "" : ",").append(part);
            }
        }
        r.reply(json("code", 1, "result", 1, "msg", "success", "data", json("uploadId", upload.id, "parts", parts.toString())));
    }

    private Upload openUpload(Game game, String deviceId) {
        Integer sliceKb = deviceId.isEmpty() ? null : logRequests.get(deviceId);
        sliceKb = sliceKb == null ? logRequests.get("*") : sliceKb;
        if (sliceKb == null) {
            return null;
        }
        Upload upload = new Upload(game.id, deviceId, sliceKb);
        uploads.put(upload.id, upload);
        return upload;
    }

    /**
     * The createUpload answer LogRequestUtils.parseCreateUploadResult reads: isAllowed, and for an
     * allowed upload its id, token and config (UploadConfig's JSON; sign as LogZipHandler checks it).
     */
    private JSONObject uploadAnswer(Upload upload, Request r) {
        if (upload == null) {
            return json("code", 1, "result", 1, "msg", "no log requested", "data", json("isAllowed", 0));
        }
        String level = "1", model = "0", path = "";
        String sign = StandInServer.md5(upload.gameId + r.param("packageName") + model + level + path);
        JSONObject config = json("level", level, "model", model, "slice", String.valueOf(upload.sliceKb), "path", path, "sign", sign);
        return json("code", 1, "result", 1, "msg", "success", "data",
                json("isAllowed", 1, "uploadId", upload.id, "token", upload.token, "config", config.toString()));
    }
}
