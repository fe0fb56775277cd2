/*
 * Gson model of the product list from JSON key "data".
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 商品列表的回應
 */
public class ProductListResponse extends CommonResponse {
    @SerializedName("data")
    private List<ProductItem> productItemList;

    public List<ProductItem> getProductItemList() {
        return productItemList;
    }
}
