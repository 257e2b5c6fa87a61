package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonProvider;
import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Product details by product id, in memory for the running app and in a preferences file that
 * outlives it. The file copy is the fallback when the store cannot be asked.
 */
public class ProductCache {
    public static final String TAG = "ProductCache";
    private static final String CACHE_SP_NAME = "RIVERSDK_PRODUCT_CACHE";

    /**
     * ConcurrentHashMap allows concurrent reads and writes, but it throws on a null key or value.
     * That is why every put and get checks the id and details first.
     */
    private static final Map<String, PurchaseProductDetails> MEMORY = new ConcurrentHashMap<>();

    private ProductCache() {
    }

    public static PurchaseProductDetails getFromMemory(String productId) {
        // Also guards get, which would throw on a null key.
        if (TextUtils.isEmpty(productId)) {
            return null;
        }
        return MEMORY.get(productId);
    }

    /**
     * Keeps each product of a list query in memory under its own id.
     */
    public static void saveToMemory(List<PurchaseProductDetails> productDetailsList) {
        if (productDetailsList == null) {
            return;
        }
        for (PurchaseProductDetails details : productDetailsList) {
            if (details != null && !TextUtils.isEmpty(details.getProductId())) {
                // A later entry with the same id replaces the earlier one. Entries with a null or
                // empty id are skipped.
                MEMORY.put(details.getProductId(), details);
            }
        }
    }

    public static PurchaseProductDetails getFromFile(Context context, String productId) {
        if (context == null || TextUtils.isEmpty(productId)) {
            return null;
        }
        // One preference entry per product id. The "" default means nothing is stored.
        String json = PrefsUtils.getString(context, CACHE_SP_NAME, productId, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // A stored value that no longer parses is logged and treated as absent rather than thrown.
        try {
            return GsonProvider.getGson().fromJson(json, PurchaseProductDetails.class);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            return null;
        }
    }

    public static void saveToFile(Context context, String productId, PurchaseProductDetails productDetails) {
        if (context == null || TextUtils.isEmpty(productId) || productDetails == null) {
            return;
        }
        PrefsUtils.putString(context, CACHE_SP_NAME, productId, GsonProvider.getGson().toJson(productDetails));
    }

    /**
     * The memory copy; same as getFromMemory.
     */
    public static PurchaseProductDetails get(String productId) {
        return getFromMemory(productId);
    }

    /**
     * The file copy; same as getFromFile.
     */
    public static PurchaseProductDetails get(Context context, String productId) {
        return getFromFile(context, productId);
    }

    /**
     * Keeps the details both in memory and in the file.
     */
    public static void put(Context context, String productId, PurchaseProductDetails productDetails) {
        // Memory is updated even when the context is null. saveToFile repeats the checks and then
        // skips the file.
        if (!TextUtils.isEmpty(productId) && productDetails != null) {
            MEMORY.put(productId, productDetails);
        }
        saveToFile(context, productId, productDetails);
    }
}
