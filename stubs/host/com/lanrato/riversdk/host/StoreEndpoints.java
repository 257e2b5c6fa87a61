/*
 * Stands in for the game servers' Google Play purchase endpoints: isMobileOpen2 (third-party
 * payment switch, GlobalPurchaseRequestUtils), google_play/submit and google_play/callback
 * (DefaultPurchaseRequestUtils), google_play/submitAsync and google_play/callbackAsync
 * (AsyncGooglePlayRequestParams); the callback endpoints also take the resupply deliveries
 * (DeliverTask).
 */
package com.lanrato.riversdk.host;

import static com.lanrato.riversdk.host.StandInServer.json;
import static com.lanrato.riversdk.host.StandInServer.md5;

import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.host.StandInServer.Game;
import com.lanrato.riversdk.host.StandInServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * What the purchase endpoints keep: the orders made by submit or by a reward delivery, each
 * delivered at most once, and the Play purchase tokens already used. A delivery is checked against
 * its order: the request sign, Play's signature over the purchase JSON (SDKConfig.GOOGLE_API_KEY),
 * the product, the order id (async: the sdkOrderId) the purchase carries, and that neither the
 * order nor the purchase was delivered before.
 */
public class StoreEndpoints {
    /**
     * The game's pre-registration product (the app's r1_pre_register_product_id): Play grants its
     * purchase with no order, so its delivery (isReward 1) makes the order, once per purchase.
     */
    public static final String PRE_REGISTER_PRODUCT = "pre_register_reward";

    /** An order made by submit (or submitAsync) for a user, role and product. */
    public static class Order {
        public final String id;
        public final String gameId;
        public final Map<String, String> params;
        /** The purchase JSON delivered for it, null while undelivered. */
        public volatile String deliveredPurchase;
        public final AtomicInteger deliveries = new AtomicInteger();

        Order(String id, String gameId, Map<String, String> params) {
            this.id = id;
            this.gameId = gameId;
            this.params = params;
        }

        public boolean isDelivered() {
            return deliveredPurchase != null;
        }
    }

    private final StandInServer server;
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** Play purchase tokens already delivered. */
    public final Set<String> usedTokens = ConcurrentHashMap.newKeySet();
    /** Games whose players are offered the web payment (isMobileOpen2 answers open). */
    public final Set<String> thirdPaymentGames = ConcurrentHashMap.newKeySet();
    /** Test hook: while set, the callback endpoints answer HTTP 503 (the server is down). */
    public volatile boolean deliveryDown;

    StoreEndpoints(StandInServer server) {
        this.server = server;
        server.on("geventsapi", "/isMobileOpen2", this::isMobileOpen);
        server.on("geventsapi", "/google_play/submit", r -> submit(r, false));
        server.on("geventsapi", "/google_play/submitAsync", r -> submit(r, true));
        server.on("geventsapi", "/google_play/callback", r -> callback(r, false));
        server.on("geventsapi", "/google_play/callbackAsync", r -> callback(r, true));
    }

    /** The order submitAsync made for an SDK trans id (sdkOrderId), or null. */
    public Order asyncOrder(String sdkOrderId) {
        return orders.values().stream().filter(o -> sdkOrderId.equals(o.params.get("sdkOrderId"))).findFirst().orElse(null);
    }

    /** Open (result 1) only for the games in thirdPaymentGames. */
    private void isMobileOpen(Request r) throws Exception {
        Game game = server.game(r.param("gameId"));
        if (game == null || r.param("productId").isEmpty()) {
            r.reply(json("result", 0, "code", 0, "msg", game == null ? "unknown gameId" : "productId is required"));
            return;
        }
        boolean open = thirdPaymentGames.contains(game.id);
        r.reply(json("result", open ? 1 : 0, "code", open ? 1 : 0, "msg", open ? "success" : "third payment closed",
                "data", json("isOpen", open ? 1 : 0)));
    }

    /**
     * A new order; the sign is md5(secret, gameId, serverId, loginAccount, productId, cpOrderId,
     * localMoney, localCurrency, timeStamp). The async form also brings the SDK's trans id
     * (sdkOrderId), which its store purchase carries, once per order.
     */
    private void submit(Request r, boolean async) throws Exception {
        Game game = server.game(r.param("gameId"));
        if (game == null) {
            r.reply(json("result", 0, "code", 0, "msg", "unknown gameId " + r.param("gameId")));
            return;
        }
        String sign = md5(game.secret + game.id + r.param("serverId") + r.param("loginAccount") + r.param("productId")
                + r.param("cpOrderId") + r.param("localMoney") + r.param("localCurrency") + r.param("timeStamp"));
        String refusal = !sign.equals(r.param("sign")) ? "sign error"
                : r.param("userId").isEmpty() || r.param("loginAccount").isEmpty() ? "user not logged in"
                : r.param("productId").isEmpty() || r.param("serverId").isEmpty() || r.param("roleId").isEmpty()
                ? "productId, serverId and roleId are required"
                : async && r.param("sdkOrderId").isEmpty() ? "sdkOrderId is required"
                : async && asyncOrder(r.param("sdkOrderId")) != null ? "sdkOrderId already used" : null;
        if (refusal != null) {
            r.reply(json("result", 0, "code", 0, "msg", refusal));
            return;
        }
        String id = "GP" + System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 8);
        orders.put(id, new Order(id, game.id, new ConcurrentHashMap<>(r.params)));
        r.reply(json("result", 1, "code", 1, "msg", "success", "data", json("orderId", id)));
    }

    /**
     * Delivers an order once. The sign is md5(secret, purchaseData, dataSignature, payload[,
     * localMoney, localCurrency], timeStamp); the payload, which names the order, is the orderId,
     * and in the async form the sdkOrderId, whose orderId (the server's, sent once the SDK has it)
     * must then be the order's. The purchase must be signed by Play's key, paid, of the order's
     * product and carry the payload (obfuscatedProfileId), except a pre-registration reward,
     * whose order is the one its payload names.
     */
    private void callback(Request r, boolean async) throws Exception {
        if (deliveryDown) {
            r.reply(503, "service unavailable".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        Game game = server.game(r.param("gameId"));
        if (game == null) {
            r.reply(json("result", 0, "code", 0, "msg", "unknown gameId " + r.param("gameId")));
            return;
        }
        String payload = async ? r.param("sdkOrderId") : r.param("orderId");
        String sign = md5(game.secret + r.param("purchaseData") + r.param("dataSignature") + payload
                + (async ? r.param("localMoney") + r.param("localCurrency") : "") + r.param("timeStamp"));
        JSONObject purchase;
        try {
            purchase = new JSONObject(r.param("purchaseData"));
        } catch (Exception e) {
            purchase = new JSONObject();
        }
        boolean reward = !async && "1".equals(r.param("isReward")) && PRE_REGISTER_PRODUCT.equals(purchase.optString("productId"));
        Order order = reward ? new Order(payload, game.id, new ConcurrentHashMap<>(r.params))
                : async ? asyncOrder(payload) : orders.get(payload);
        String refusal = !sign.equals(r.param("sign")) ? "sign error"
                : !verified(r.param("purchaseData"), r.param("dataSignature")) ? "purchase signature invalid"
                : order == null || !order.gameId.equals(game.id) ? "unknown order " + payload
                : async && !r.param("orderId").isEmpty() && !r.param("orderId").equals(order.id) ? "orderId is not this order's"
                : purchase.optInt("purchaseState", -1) != 0 ? "purchase not paid"
                : !purchase.optString("productId").equals(order.params.get("productId")) ? "product does not match the order"
                : !reward && !payload.equals(purchase.optString("obfuscatedProfileId")) ? "purchase is not for this order"
                : null;
        if (refusal == null) {
            synchronized (this) {
                if (order.isDelivered() || !usedTokens.add(purchase.optString("purchaseToken"))) {
                    refusal = "order already delivered";
                } else {
                    order.deliveredPurchase = r.param("purchaseData");
                    orders.put(order.id, order);
                }
            }
        }
        if (refusal != null) {
            r.reply(json("result", 0, "code", 0, "msg", refusal));
            return;
        }
        order.deliveries.incrementAndGet();
        String micros = async ? r.param("localMoney") : order.params.get("localMoney");
        String money = micros == null || !micros.matches("\\d+") ? "" : String.valueOf(Long.parseLong(micros) / 1e6);
        r.reply(json("result", 1, "code", 1, "msg", "success", "data",
                json("orderId", order.id, "productId", purchase.optString("productId"), "money", money)));
    }

    /** Play's SHA1withRSA signature over the purchase JSON, checked with the game's public key. */
    static boolean verified(String purchaseJson, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(SDKConfig.GOOGLE_API_KEY)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseJson.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }
}
