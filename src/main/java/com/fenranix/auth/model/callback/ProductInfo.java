package com.fenranix.auth.model.callback;

/**
 * 商品資訊 (Info 的欄位)
 */
public class ProductInfo {
}
