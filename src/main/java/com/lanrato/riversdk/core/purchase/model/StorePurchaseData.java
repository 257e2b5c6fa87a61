package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;
import java.util.Objects;

/**
 * A purchase as the store reports it: the store order id and token, the raw purchase JSON with its
 * signature, and the developer payload that links it to the SDK order (the SDK trans id). The SDK
 * adds the purchase type, whether it has been consumed or acknowledged, and when it was recorded.
 * Two records are the same purchase when their store order id and purchase token match.
 */
public class StorePurchaseData implements Serializable {
    /**
     * Fixed at 1 so stored records written before a field was added still deserialize.
     */
    private static final long serialVersionUID = 1L;

    private PlatformInfo.Platform platform;
    private String orderId;
    private String packageName;
    private String productId;
    /** Milliseconds since the epoch, as text. */
    private String purchaseTime;
    /**
     * Stays 0 until set.
     */
    private int purchaseState;
    private String developerPayload;
    private String purchaseToken;
    private String signature;
    private String originPurchaseData;
    /** 1 one-time product, 2 subscription. */
    private int purchaseType = 1;
    /** 1 once consumed (or acknowledged), else 0. */
    private int consumeStatus;
    /** Local time in milliseconds when the SDK got the purchase, as text. */
    private String timestamp;

    /**
     * Leaves platform null until setPlatform is called.
     */
    public StorePurchaseData() {
    }

    public StorePurchaseData(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public void setOriginPurchaseData(String originPurchaseData) {
        this.originPurchaseData = originPurchaseData;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public int getConsumeStatus() {
        return consumeStatus;
    }

    public void setConsumeStatus(int consumeStatus) {
        this.consumeStatus = consumeStatus;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses, which compare by the same two fields.
        if (!(o instanceof StorePurchaseData)) {
            return false;
        }
        StorePurchaseData other = (StorePurchaseData) o;
        // Only orderId and purchaseToken count. Changing consumeStatus, payload or product does
        // not change identity. Objects.equals makes two records with both fields null equal.
        return Objects.equals(orderId, other.orderId) && Objects.equals(purchaseToken, other.purchaseToken);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals so equal records hash alike. Changing orderId
        // or the token of a record already in a hash set or map loses it there.
        return Objects.hash(orderId, purchaseToken);
    }

    @Override
    public String toString() {
        // The token, signature, package name and raw purchase JSON are left out of this text.
        return "StorePurchaseData{platform=" + platform + ", orderId='" + orderId + "', productId='" + productId
                + "', purchaseTime='" + purchaseTime + "', purchaseState=" + purchaseState
                + ", developerPayload='" + developerPayload + "', purchaseType=" + purchaseType
                + ", consumeStatus=" + consumeStatus + ", timestamp='" + timestamp + "'}";
    }
}
