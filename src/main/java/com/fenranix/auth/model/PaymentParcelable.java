/*
 * Wraps a list of payment items so it can pass through a Parcel, for example in an Intent or
 * Bundle. Each item is flattened by PaymentItem's own Parcelable code.
 */
package com.fenranix.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenranix.auth.api.response.PaymentItem;

import java.util.List;

/**
 * 支付项目列表的序列化model
 *
 */
public class PaymentParcelable implements Parcelable {
    private List<PaymentItem> paymentItemList;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list round-trips as null; otherwise the items come back in a new ArrayList, not
        // in the original list instance.
        dest.writeTypedList(paymentItemList);
    }

    public PaymentParcelable() {
    }

    protected PaymentParcelable(Parcel in) {
        // Needs PaymentItem.CREATOR to rebuild each element.
        paymentItemList = in.createTypedArrayList(PaymentItem.CREATOR);
    }

    public static final Creator<PaymentParcelable> CREATOR = new Creator<PaymentParcelable>() {
        @Override
        public PaymentParcelable createFromParcel(Parcel source) {
            return new PaymentParcelable(source);
        }

        @Override
        public PaymentParcelable[] newArray(int size) {
            return new PaymentParcelable[size];
        }
    };

    public List<PaymentItem> getPaymentItemList() {
        return paymentItemList;
    }

    public void setPaymentItemList(List<PaymentItem> paymentItemList) {
        this.paymentItemList = paymentItemList;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
