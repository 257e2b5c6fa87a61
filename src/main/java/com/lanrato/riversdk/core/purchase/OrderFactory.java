package com.lanrato.riversdk.core.purchase;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Builds SDK orders and trans ids, fills a purchase with the logged-in user before it is ordered,
 * and tells which store and which pre-registration product the game uses.
 */
public class OrderFactory {
    public static final String TAG = "OrderFactory";

    /**
     * Trans ids the SDK makes: "SDK", the time in milliseconds and 8 hex digits, e.g.
     * "SDK17000000000001a2b3c4d".
     */
    private static final Pattern TRANS_ID = Pattern.compile("^SDK\\d{13}[0-9a-f]{8}$");

    private OrderFactory() {
    }

    /**
     * The store the game is published on, from the RiverSDK.PublishPlatform meta-data.
     */
    public static PlatformInfo.Platform getPlatform() {
        return SdkInformation.getInstance().getPlatform();
    }

    /**
     * The store new orders are made on; the same as getPlatform.
     */
    public static PlatformInfo.Platform create() {
        return getPlatform();
    }

    /**
     * The order for a purchase. orderId is the SDK order id the server issued ("" while it is not
     * known yet); the trans id is the purchase's own one when the flow made one, else the order
     * id, so the store purchase can always be matched to the order.
     */
    public static OrderInfo createOrderInfo(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setPlatform(getPlatform());
        orderInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
        // Both ids start as the order id. A null order id becomes "", so the order never holds a
        // null id.
        orderInfo.setOrderId(orderId == null ? "" : orderId);
        orderInfo.setTransId(orderId == null ? "" : orderId);
        if (purchaseInfo != null) {
            // A trans id the flow made wins, since the store purchase carries it back. An empty
            // one keeps the order id.
            if (!TextUtils.isEmpty(purchaseInfo.getTransId())) {
                orderInfo.setTransId(purchaseInfo.getTransId());
            }
            orderInfo.setUserId(purchaseInfo.getUserId());
            orderInfo.setLoginAccount(purchaseInfo.getLoginAccount());
            orderInfo.setRoleId(purchaseInfo.getRoleId());
            orderInfo.setRoleName(purchaseInfo.getRoleName());
            orderInfo.setRoleLevel(purchaseInfo.getRoleLevel());
            orderInfo.setServerId(purchaseInfo.getServerId());
            orderInfo.setCpOrderId(purchaseInfo.getCpOrderId());
            orderInfo.setCpProductId(purchaseInfo.getCpProductId());
            orderInfo.setTagCurrency(purchaseInfo.getTagCurrency());
            orderInfo.setTagMoney(purchaseInfo.getTagMoney());
            orderInfo.setProductDesc(purchaseInfo.getProductDesc());
            orderInfo.setRemark(purchaseInfo.getRemark());
            orderInfo.setProductId(purchaseInfo.getProductId());
            orderInfo.setPurchaseType(purchaseInfo.getPurchaseType());
            orderInfo.setPurchaseMode(purchaseInfo.getPurchaseMode());
            orderInfo.setReward(purchaseInfo.isReward());
            // The purchase's own store wins over the game's default store set above.
            if (purchaseInfo.getPlatform() != null) {
                orderInfo.setPlatform(purchaseInfo.getPlatform());
            }
        }
        if (productDetails != null) {
            orderInfo.setProductDetails(productDetails);
            // Runs after the purchase fields, so a non-empty product id from the store details
            // replaces the purchase's one.
            if (!TextUtils.isEmpty(productDetails.getProductId())) {
                orderInfo.setProductId(productDetails.getProductId());
            }
        }
        LogHelper.d(TAG, "createOrderInfo " + orderInfo);
        return orderInfo;
    }

    /**
     * The purchase an order was placed for, as far as the order keeps it.
     */
    public static PurchaseInfo toPurchaseInfo(OrderInfo orderInfo) {
        if (orderInfo == null) {
            return null;
        }
        // The trans id, order id, status and product details are not carried back to the purchase.
        PurchaseInfo purchaseInfo = new PurchaseInfo(orderInfo.getPurchaseType(), orderInfo.getRoleId(),
                orderInfo.getRoleName(), orderInfo.getRoleLevel(), orderInfo.getServerId(), orderInfo.getProductId(),
                orderInfo.getCpOrderId(), orderInfo.getCpProductId(), orderInfo.getTagCurrency(),
                orderInfo.getTagMoney(), orderInfo.getProductDesc(), orderInfo.getRemark());
        purchaseInfo.setUserId(orderInfo.getUserId());
        purchaseInfo.setLoginAccount(orderInfo.getLoginAccount());
        purchaseInfo.setPurchaseMode(orderInfo.getPurchaseMode());
        purchaseInfo.setPlatform(orderInfo.getPlatform());
        purchaseInfo.setReward(orderInfo.isReward());
        return purchaseInfo;
    }

    /**
     * A new SDK trans id for a purchase of the asynchronous flow.
     */
    public static String createTransId(PurchaseInfo purchaseInfo) {
        // 24 characters: "SDK", the current time in milliseconds as 13 digits, then the first 8
        // lowercase hex digits of a random UUID with its dashes removed, so it matches TRANS_ID.
        // Time 1700000000000 and a UUID starting 1a2b3c4d give the example above.
        String transId = "SDK" + System.currentTimeMillis() + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        LogHelper.d(TAG, "createTransId " + transId + " productId=" + (purchaseInfo == null ? "" : purchaseInfo.getProductId()));
        return transId;
    }

    /**
     * Whether the text is a trans id made by createTransId.
     */
    public static boolean isValid(String transId) {
        // null is not a trans id and gives false.
        return transId != null && TRANS_ID.matcher(transId).matches();
    }

    /**
     * Fills in who buys: the logged-in user id and account, the store when none is set, and marks
     * the pre-registration product as a reward.
     */
    public static void preparePurchaseInfo(PurchaseInfo purchaseInfo) {
        if (purchaseInfo == null) {
            return;
        }
        UserInformation user = UserInformation.getInstance();
        // User id and account are always overwritten with the logged-in user's, even when the
        // purchase already has them.
        purchaseInfo.setUserId(user.getUserId());
        purchaseInfo.setLoginAccount(user.getLoginAccount());
        if (purchaseInfo.getPlatform() == null) {
            purchaseInfo.setPlatform(getPlatform());
        }
        String preRegisterId = getPreRegisterProductId(user.getContext());
        // An empty resource marks nothing. A product that does not match keeps whatever reward
        // value it had.
        if (!TextUtils.isEmpty(preRegisterId) && preRegisterId.equals(purchaseInfo.getProductId())) {
            purchaseInfo.setReward("1");
        }
    }

    /**
     * The same preparation as preparePurchaseInfo, before an order request is built.
     */
    public static void prepareOrder(PurchaseInfo purchaseInfo) {
        preparePurchaseInfo(purchaseInfo);
    }

    /**
     * The Play product that pre-registered players get, from the string resource
     * "r1_pre_register_product_id"; "" when the game has none.
     */
    public static String getPreRegisterProductId(Context context) {
        if (context == null) {
            return "";
        }
        return ResourceUtils.getString(context.getApplicationContext(), "r1_pre_register_product_id");
    }

    /**
     * The product the store grants by default, the pre-registration reward: its purchases are
     * claimed by the pre-registration flow, never resupplied.
     */
    public static String getDefaultProductId(Context context) {
        return getPreRegisterProductId(context);
    }
}
