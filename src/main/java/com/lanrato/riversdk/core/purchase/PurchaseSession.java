package com.lanrato.riversdk.core.purchase;

/**
 *  内购回调监听会话
 */
public class PurchaseSession {
}
