/*
 * Result object handed to SuperSDKCallback.onSuccess. It is a mutable holder for a callback type
 * plus whichever of account, session, debug whitelist, product info and product list the call
 * produced. The constructors fill only the type, account and session; the other fields stay null
 * unless set through setters.
 */
package com.fenranix.auth.model.callback;

import com.fenranix.auth.api.response.ProductItem;

import java.util.List;

public class Info {
    /**
     * Set by every constructor except the no-argument one.
     */
    private String callbackType;
    /**
     * 返回的账号
     */
    private String decryptAccount;
    /**
     * 返回的session
     */
    private String session;
    /**
     * debug白名单
     */
    private String debugWhitelist;
    /**
     * 商品資訊
     */
    private ProductInfo productInfo;
    /**
     * 商品清單
     */
    private List<ProductItem> data;

    public Info() {
    }

    public Info(String callbackType) {
        this.callbackType = callbackType;
    }

    public Info(String callbackType, String decryptAccount) {
        this.callbackType = callbackType;
        this.decryptAccount = decryptAccount;
    }

    /**
     * Session comes before account here, while the two-argument form takes account second; both
     * are Strings, so swapping them still compiles.
     */
    public Info(String callbackType, String session, String decryptAccount) {
        this.callbackType = callbackType;
        this.session = session;
        this.decryptAccount = decryptAccount;
    }

    public String getDecryptAccount() {
        return decryptAccount;
    }

    public void setDecryptAccount(String decryptAccount) {
        this.decryptAccount = decryptAccount;
    }

    public String getCallbackType() {
        return callbackType;
    }

    public void setCallbackType(String callbackType) {
        this.callbackType = callbackType;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getDebugWhitelist() {
        return debugWhitelist;
    }

    public void setDebugWhitelist(String debugWhitelist) {
        this.debugWhitelist = debugWhitelist;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }


    /**
     * May be null when no product list was set.
     */
    public List<ProductItem> getData() {
        return data;
    }

    public void setData(List<ProductItem> data) {
        this.data = data;
    }
}
