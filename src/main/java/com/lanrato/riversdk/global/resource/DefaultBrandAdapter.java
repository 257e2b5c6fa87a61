/*
 * Supplies brand information: a fixed brand name, plus a helper that prefers the SDK's recorded
 * build model and falls back to the device brand when that model is null or empty.
 */
package com.lanrato.riversdk.global.resource;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.DeviceInfoUtils;
import com.lanrato.riversdk.core.model.SdkInformation;

public class DefaultBrandAdapter extends BrandAdapter {
    protected String getBrandOrDefault() {
        String brand = SdkInformation.getInstance().getBuildModel();
        if (TextUtils.isEmpty(brand)) {
            brand = DeviceInfoUtils.getDeviceBrand();
        }
        return brand;
    }

    @Override
    public String getBrandName() {
        return "37games";
    }
}
