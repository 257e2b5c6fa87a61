package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.core.purchase.ActionChain;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

/**
 * 行为链配置
 */
public interface ChainConfig {
    /**
     * 无配置
     */
    int MODE_NONE = 0;
    /**
     * 使用第一套配置
     */
    int MODE_FIRST = 1;
    /**
     * 使用第二套配置
     */
    int MODE_SECOND = 2;

    /**
     * 决定本次链配置
     *
     * @return 配置模式，MODE_NONE、MODE_FIRST、MODE_SECOND
     */
    int decideMode(PurchaseInfo productId, List<StorePurchaseData> storePurchases);

    /**
     * 配置行为链
     *
     * @param mode   模式，MODE_NONE、MODE_FIRST、MODE_SECOND
     * @param chain  行为链
     * @param skus   商品购买数据
     */
    void execute(int mode, ActionChain chain, List<StorePurchaseData> skus);
}
