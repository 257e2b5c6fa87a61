package com.lanrato.riversdk.core.purchase.model;

import android.text.TextUtils;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;

/**
 * An SDK order: the purchase it was placed for (role, product, game order fields), the SDK order id
 * the server issued (also called sdkOrderId), the SDK trans id that the store purchase carries back
 * as its developer payload, the product details with the local price, and the delivery status
 * (1 delivered, 0 pending, 2 delivered by resupply, -1 failed). Orders sort newest first.
 */
public class OrderInfo implements Serializable, Comparable<OrderInfo> {
    /**
     * Orders are Serializable; changing this id makes orders serialized before unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String userId = "";
    private String loginAccount = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String serverId = "";
    private String cpOrderId = "";
    private String cpProductId = "";
    private String tagCurrency = "";
    private String tagMoney = "";
    private String productDesc = "";
    private String remark = "";
    private String productId = "";
    /**
     * Defaults are Google Play as store, purchase type 1 and reward "0". preparePurchaseInfo sets
     * "1" for the pre-registration product.
     */
    private PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;
    private int purchaseType = 1;
    private String purchaseMode = "";
    private String reward = "0";
    /** SDK order id issued by the server. */
    private String orderId = "";
    /** SDK trans id; the store purchase carries it back as developer payload. */
    private String transId = "";
    private PurchaseProductDetails productDetails;
    /**
     * 0 until set, which reads as pending.
     */
    private int status;
    /** "2" for orders placed by the asynchronous Google Play flow. */
    private String orderSource = "";
    /** Local time in milliseconds when the order was made, as text. */
    private String timestamp = "";
    /** Local time in milliseconds when the server answered with the order id, as text. */
    private String resultTime = "";

    /**
     * An order has to carry its trans id, the key that links it to the store purchase.
     */
    public boolean isValid() {
        // The order id may still be empty; only the trans id is required.
        return !TextUtils.isEmpty(transId);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public void setTagCurrency(String tagCurrency) {
        this.tagCurrency = tagCurrency;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public void setTagMoney(String tagMoney) {
        this.tagMoney = tagMoney;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }

    /**
     * Returns the reward flag as text, "0" by default.
     */
    public String isReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The SDK order id; the same value as getOrderId.
     */
    public String getSdkOrderId() {
        // getSdkOrderId and setSdkOrderId read and write the same field as getOrderId.
        return orderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.orderId = sdkOrderId;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    /**
     * The payload the store purchase carries: the trans id.
     */
    public String getDeveloperPayload() {
        // The developer payload and the profile id are both the trans id. The store purchase is
        // matched back to its order by it, so the two have to stay equal.
        return transId;
    }

    /**
     * Sent to the store as the purchase's profile id, and read back as its developer payload.
     */
    public String getObfuscatedProfileId() {
        return transId;
    }

    /**
     * Sent to the store as the purchase's account id: the SDK user id.
     */
    public String getObfuscatedAccountId() {
        return userId;
    }

    public PurchaseProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(PurchaseProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The delivery status; the same value as getStatus.
     */
    public int getPurchaseStatus() {
        return status;
    }

    public void setPurchaseStatus(int purchaseStatus) {
        this.status = purchaseStatus;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * resultTime has no getter; it is only shown by toString.
     */
    public void setResultTime(String resultTime) {
        this.resultTime = resultTime;
    }

    @Override
    public int compareTo(OrderInfo other) {
        // The other order's time comes first, so newer orders sort first. Example: this at 1000
        // and the other at 2000 give 1, putting this after the other.
        return Long.compare(toLong(other.timestamp), toLong(timestamp));
    }

    private static long toLong(String value) {
        try {
            // Empty, null or non-numeric times count as 0 and sort after any order with a positive
            // time.
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0L;
        }
    }

    @Override
    public String toString() {
        return "OrderInfo{orderId='" + orderId + "', transId='" + transId + "', productId='" + productId
                + "', cpOrderId='" + cpOrderId + "', cpProductId='" + cpProductId + "', serverId='" + serverId
                + "', roleId='" + roleId + "', platform=" + platform + ", purchaseType=" + purchaseType
                + ", purchaseMode='" + purchaseMode + "', status=" + status + ", orderSource='" + orderSource
                + "', timestamp='" + timestamp + "', resultTime='" + resultTime + "', productDetails=" + productDetails + "}";
    }
}
