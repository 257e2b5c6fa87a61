package com.lanrato.riversdk.core.purchase.model;

/**
 * What the game server confirmed it delivered: the product and the store purchase it was for.
 */
public class DeliverInfo {
    private String productId;
    private StorePurchaseData purchaseData;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseData(StorePurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }

    @Override
    public String toString() {
        // The class has no getters; its fields are read out only through this text.
        return "DeliverInfo{productId='" + productId + "', purchaseData=" + purchaseData + "}";
    }
}
