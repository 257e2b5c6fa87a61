/*
 * Order manager for the async flow that adjusts orders built from the server response and picks
 * the parameter provider per store. Google Play orders get the purchase's transId and order source
 * "2", while other platforms keep the parent's order unchanged.
 */
package com.lanrato.riversdk.global;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseParamProvider;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.global.GlobalPurchaseRequestUtils;

public class AsyncGooglePurchaseOrderManager extends GlobalPurchaseRequestUtils {

    public AsyncGooglePurchaseOrderManager(PurchaseDao purchaseChannel) {
        super(purchaseChannel);
    }

    @Override
    public OrderInfo createOrderInfo(String response, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails){
        OrderInfo orderInfo =  super.createOrderInfo(response,purchaseInfo,productDetails);

        // productDetails must be non-null, since its platform is read without a check.
        PlatformInfo.Platform platform = productDetails.getPlatform();
        if (platform != PlatformInfo.Platform.GOOGLEPLAY) {
            return orderInfo;
        }

        orderInfo.setTransId(purchaseInfo.getTransId());//设置TransId
        orderInfo.setOrderSource("2");        //设置 google的下单来源标识为2


        return orderInfo;
    }

    @Override
    protected PurchaseParamProvider getRequestUtils(PlatformInfo.Platform platform) {
        // The provider is created once and cached in paramProvider, so the first call's platform
        // decides it: after a ONESTORE call, later GOOGLEPLAY calls still get
        // AsyncOneStoreRequestParams.
        if (paramProvider == null) {
            if (platform == PlatformInfo.Platform.ONESTORE) {
                paramProvider = new AsyncOneStoreRequestParams();
            } else {
                paramProvider = new AsyncGooglePlayRequestParams();
            }
        }

        return paramProvider;
    }
}
