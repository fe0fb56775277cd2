/*
 * A payment choice that can be passed in an Intent or Bundle as a Parcelable. Gson fills name and
 * link. iabModel has no @SerializedName and is usually set through setIabModel. The parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.fenranix.auth.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenranix.auth.model.IabModel;
import com.google.gson.annotations.SerializedName;

/**
 * 支付方式：網頁支付帶連結，Google Play 帶 IabModel
 */
public class PaymentItem implements Parcelable {
    @SerializedName("name")
    private String paymentName;
    @SerializedName("link")
    private String paymentLink;
    private IabModel iabModel;

    /**
     * Empty constructor for Gson and for items built in code and then filled through the setters.
     */
    public PaymentItem() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: name, link, then model. Changing
     * one order without the other mixes up the fields. The IabModel class loader is needed to
     * rebuild that nested Parcelable.
     */
    protected PaymentItem(Parcel in) {
        paymentName = in.readString();
        paymentLink = in.readString();
        iabModel = in.readParcelable(IabModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentName);
        dest.writeString(paymentLink);
        dest.writeParcelable(iabModel, flags);
    }

    /**
     * Android requires a public static CREATOR to rebuild PaymentItem objects and arrays from a
     * Parcel.
     */
    public static final Creator<PaymentItem> CREATOR = new Creator<PaymentItem>() {
        @Override
        public PaymentItem createFromParcel(Parcel source) {
            return new PaymentItem(source);
        }

        @Override
        public PaymentItem[] newArray(int size) {
            return new PaymentItem[size];
        }
    };

    public String getPaymentName() {
        return paymentName;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public String getPaymentLink() {
        return paymentLink;
    }

    public IabModel getIabModel() {
        return iabModel;
    }

    public void setIabModel(IabModel iabModel) {
        this.iabModel = iabModel;
    }

    /**
     * 0 means no file descriptors are packed into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
