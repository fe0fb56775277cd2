/*
 * Carries in-app-billing request parameters (productId, extra, standAlone and gameId) between
 * Android components as a Parcelable. The public constructor plus setters build it. writeToParcel
 * flattens the four strings, and the protected Parcel constructor, reached through CREATOR, reads
 * them back.
 */
package com.fenranix.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * IAB 帶入參數model
 *
 */
public class IabModel implements Parcelable {

    private String productId;
    private String extra;
    private String standAlone;
    private String gameId;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; reordering either
        // side shifts every value into the wrong field.
        dest.writeString(productId);
        dest.writeString(extra);
        dest.writeString(standAlone);
        dest.writeString(gameId);
    }

    public IabModel() {
    }

    protected IabModel(Parcel in) {
        productId = in.readString();
        extra = in.readString();
        standAlone = in.readString();
        gameId = in.readString();
    }

    public static final Creator<IabModel> CREATOR = new Creator<IabModel>() {
        @Override
        public IabModel createFromParcel(Parcel source) {
            return new IabModel(source);
        }

        @Override
        public IabModel[] newArray(int size) {
            return new IabModel[size];
        }
    };

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setStandAlone(String standAlone) {
        this.standAlone = standAlone;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Null becomes an empty string here, although toString still prints null for extra.
     */
    public String getExtra() {
        return extra == null ? "" : extra;
    }

    public String getStandAlone() {
        return standAlone;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public String toString() {
        return "IabModel{" +
                "productId='" + productId + '\'' +
                ", extra='" + extra + '\'' +
                ", standAlone='" + standAlone + '\'' +
                ", gameId='" + gameId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }
}
