/*
 * Holds one purchase request as a serializable value. The game fills the product, role and order
 * fields through a constructor, and those fields have no setters. The fields the SDK adds later
 * each have a setter: mode, platform, trans id, limit flag, source, user, account and reward.
 * Every field starts with a default, so an instance begins with empty strings, a one-time type,
 * the normal mode, the Google Play platform and no reward until something replaces them. isVaild
 * checks the three fields an order cannot go without.
 */
package com.lanrato.riversdk.core.purchase.model;

import android.text.TextUtils;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;

/**
 * One purchase request from the game: the product, the role that buys it and the game's own order
 * fields, plus what the SDK adds before the order is placed (user, store platform, purchase mode
 * and the SDK trans id of the asynchronous flow).
 */
public class PurchaseInfo implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable after compatible field changes, since
     * the JVM would otherwise derive one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /** 1 for a one-time product, 2 for a subscription. */
    private int purchaseType = 1;
    /**
     * The game's fields start as "" rather than null, so getters return empty text unless a
     * constructor was handed null.
     */
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String serverId = "";
    private String productId = "";
    private String cpOrderId = "";
    private String cpProductId = "";
    private String tagCurrency = "";
    private String tagMoney = "";
    private String productDesc = "";
    private String remark = "";
    /** "1" normal flow, "2" asynchronous Google Play flow. */
    private String purchaseMode = "1";
    /**
     * Stays Google Play unless the SDK calls setPlatform before the order is placed.
     */
    private PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;
    private String transId = "";
    /**
     * False until setOpenLimited is called.
     */
    private boolean openLimited;
    /** Where the purchase was started from, e.g. "thirdPage" for the web recharge page. */
    private String channelSource = "";
    private String userId = "";
    private String loginAccount = "";
    /** "1" when the purchase is a reward (pre-registration), else "0". */
    private String reward = "0";

    /**
     * Leaves every field at the defaults above. The game's fields have no setters, so they stay
     * empty and isVaild returns false.
     */
    public PurchaseInfo() {
    }

    /**
     * Copies each argument as given, null included. purchaseMode, platform and reward keep their
     * defaults "1", GOOGLEPLAY and "0".
     */
    public PurchaseInfo(int purchaseType, String roleId, String roleName, String roleLevel,
                        String serverId, String productId, String cpOrderId, String cpProductId,
                        String tagCurrency, String tagMoney, String productDesc, String remark) {
        this.purchaseType = purchaseType;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpProductId = cpProductId;
        this.tagCurrency = tagCurrency;
        this.tagMoney = tagMoney;
        this.productDesc = productDesc;
        this.remark = remark;
    }

    /**
     * A one-time product order built by the SDK itself, as for the pre-registration reward.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId,
                        String productId, String cpOrderId, String remark, String purchaseMode) {
        // purchaseType stays 1 (one-time), and cpProductId, tagCurrency, tagMoney and productDesc
        // stay empty.
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        // This constructor is the only one that sets the mode; for example "2" selects the
        // asynchronous Google Play flow.
        this.purchaseMode = purchaseMode;
    }

    /**
     * A purchase needs a product id and the server and role that receive it.
     */
    public boolean isVaild() {
        // TextUtils.isEmpty is true for both null and "". So productId "gem_100", serverId "s1"
        // and roleId "" gives false. Role name, level, order and price fields are not checked.
        return !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(roleId);
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getRemark() {
        return remark;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public boolean isOpenLimited() {
        return openLimited;
    }

    public void setOpenLimited(boolean openLimited) {
        this.openLimited = openLimited;
    }

    public String getChannelSource() {
        return channelSource;
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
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

    /**
     * Returns the flag as text, "1" or "0", not a boolean despite the is prefix.
     */
    public String isReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    @Override
    public String toString() {
        // productDesc and loginAccount are left out of this text.
        return "PurchaseInfo{purchaseType=" + purchaseType + ", roleId='" + roleId + "', roleName='" + roleName
                + "', roleLevel='" + roleLevel + "', serverId='" + serverId + "', productId='" + productId
                + "', cpOrderId='" + cpOrderId + "', cpProductId='" + cpProductId + "', tagCurrency='" + tagCurrency
                + "', tagMoney='" + tagMoney + "', remark='" + remark + "', purchaseMode='" + purchaseMode
                + "', platform=" + platform + ", transId='" + transId + "', openLimited=" + openLimited
                + ", channelSource='" + channelSource + "', userId='" + userId + "', reward='" + reward + "'}";
    }
}
