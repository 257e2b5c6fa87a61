package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonProvider;
import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.core.model.PrefKeys;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * Purchase state kept in shared preferences: the last purchase's order fields, whether third-party
 * (web) payment is open, and the pre-registration state (whether the user came from
 * pre-registration, the store purchase of the reward, whether the reward was received).
 */
public class PurchaseDao {
    public static final String TAG = "PurchaseDao";
    /**
     * Every value of this class lives in this one preferences file; renaming it loses what was
     * stored.
     */
    private static final String PURCHASE_SP_NAME = "RIVERSDK_PURCHASE_SP_STORAGE";

    /**
     * Stores the given order fields (PREF_PRODUCTID, PREF_ROLE_ID...) as they are.
     */
    public void setBundle(Context context, Bundle bundle) {
        PrefsUtils.putBundle(context, PURCHASE_SP_NAME, bundle);
    }

    public void setThirdPaymentOpen(Context context, boolean open) {
        PrefsUtils.putBoolean(context, PURCHASE_SP_NAME, PrefKeys.THIRDPAYMENT_STATUS, open);
    }

    public boolean isThirdPaymentOpen(Context context) {
        // false until it is first set.
        return PrefsUtils.getBoolean(context, PURCHASE_SP_NAME, PrefKeys.THIRDPAYMENT_STATUS, false);
    }

    public void saveFromPreRegister(Context context, boolean fromPreRegister) {
        PrefsUtils.putBoolean(context, PURCHASE_SP_NAME, PrefKeys.IS_FROM_PRE_REGISTER, fromPreRegister);
    }

    public boolean isFromPreRegister(Context context) {
        return PrefsUtils.getBoolean(context, PURCHASE_SP_NAME, PrefKeys.IS_FROM_PRE_REGISTER, false);
    }

    public void savePreRegisterRewardReceived(Context context) {
        // Only ever set to true; nothing in this class clears it.
        PrefsUtils.putBoolean(context, PURCHASE_SP_NAME, PrefKeys.IS_GET_PRE_REGISTER_REWARD, true);
    }

    public boolean hasPreRegisterReward(Context context) {
        return PrefsUtils.getBoolean(context, PURCHASE_SP_NAME, PrefKeys.IS_GET_PRE_REGISTER_REWARD, false);
    }

    /**
     * Keeps the store purchase of the pre-registration reward until the reward is claimed.
     */
    public void savePrePurchaseData(Context context, StorePurchaseData purchaseData) {
        // A null purchase clears the stored one rather than being stored.
        if (purchaseData == null) {
            clearPrePurchaseData(context);
            return;
        }
        PrefsUtils.putString(context, PURCHASE_SP_NAME, PrefKeys.PRE_STORE_PURCHASE_DATA,
                GsonProvider.getGson().toJson(purchaseData));
    }

    public StorePurchaseData getPrePurchaseData(Context context) {
        String json = PrefsUtils.getString(context, PURCHASE_SP_NAME, PrefKeys.PRE_STORE_PURCHASE_DATA, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Text that no longer parses gives null after logging but stays stored, so
        // hasUnfinishedPurchase still reports it.
        try {
            return GsonProvider.getGson().fromJson(json, StorePurchaseData.class);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            return null;
        }
    }

    public void clearPrePurchaseData(Context context) {
        PrefsUtils.remove(context, PURCHASE_SP_NAME, PrefKeys.PRE_STORE_PURCHASE_DATA);
    }

    /**
     * Whether a reward purchase is still waiting to be claimed.
     */
    public boolean hasUnfinishedPurchase(Context context) {
        return !TextUtils.isEmpty(PrefsUtils.getString(context, PURCHASE_SP_NAME, PrefKeys.PRE_STORE_PURCHASE_DATA, ""));
    }
}
