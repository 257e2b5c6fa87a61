package com.lanrato.riversdk.core.purchase.model;

import android.text.TextUtils;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;

/**
 * A product as the store describes it: id, type, title, description, the display price, the price
 * in micros (millionths of the currency unit) with its currency code, and the store's raw JSON so
 * the store object can be rebuilt for the purchase flow.
 */
public class PurchaseProductDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private PlatformInfo.Platform platform;
    /** 1 one-time product, 2 subscription. */
    private int purchaseType = 1;
    private String productId;
    /** The store's own type name, e.g. "inapp" or "subs". */
    private String type;
    private String price;
    private String title;
    private String description;
    private String jsonData;
    private String currencyCode;
    private String priceMicros;

    /**
     * The price, currency and other store fields stay null here. The PurchaseInfo constructor sets
     * priceMicros and currencyCode to "" instead.
     */
    public PurchaseProductDetails(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    /**
     * Details known before the store was asked: the product id, type and platform of the
     * purchase. The price and currency come from the store later; until then they are empty, as
     * the SDK sends and signs a price not known yet.
     */
    public PurchaseProductDetails(PurchaseInfo purchaseInfo) {
        // These are set before the null check, so even with a null purchaseInfo they are "" and
        // not null. Platform and productId then stay null.
        this.currencyCode = "";
        this.priceMicros = "";
        if (purchaseInfo != null) {
            this.platform = purchaseInfo.getPlatform();
            this.purchaseType = purchaseInfo.getPurchaseType();
            this.productId = purchaseInfo.getProductId();
        }
    }

    /**
     * Valid once the store gave the product's id and its price in micros with the currency.
     */
    public boolean isVaild() {
        // An object built only from a PurchaseInfo is never valid, because its priceMicros and
        // currencyCode are "" until the store's values are set.
        return !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(priceMicros) && !TextUtils.isEmpty(currencyCode);
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getPriceMicros() {
        return priceMicros;
    }

    public void setPriceMicros(String priceMicros) {
        this.priceMicros = priceMicros;
    }

    @Override
    public String toString() {
        // description and jsonData are left out, which keeps the raw store JSON out of the log.
        return "PurchaseProductDetails{platform=" + platform + ", purchaseType=" + purchaseType + ", productId='"
                + productId + "', type='" + type + "', price='" + price + "', title='" + title
                + "', currencyCode='" + currencyCode + "', priceMicros='" + priceMicros + "'}";
    }
}
