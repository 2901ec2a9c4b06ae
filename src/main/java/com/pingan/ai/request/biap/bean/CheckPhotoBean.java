/*
 * Holds the fields of a photo check request (eleven strings plus an int faceType) so they can be
 * passed between Android components as a Parcelable. writeToParcel writes every field in a fixed
 * order, and the protected Parcel constructor reads them back in that same order. CREATOR connects
 * the Parcel back to that constructor. Callers fill an instance through the setters, and the
 * getters return the stored values without changing them.
 */
package com.pingan.ai.request.biap.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckPhotoBean implements Parcelable {

    private  String channelNo;//渠道号
    private  String aab301;
    private  String aac002;
    private  String aac003;
    private  String signSeq;
    private  String aac201;
    private  String aae586;
    private  String aac067;
    private  String responUrl;
    private  String signNo;
    private  String token;
    /**
     * Defaults to 1 only for instances made with the no-arg constructor; an instance rebuilt from
     * a Parcel takes whatever int was written there instead.
     */
    private int faceType=1;

    /**
     * Leaves every string field null; nulls survive a round trip because Parcel.writeString and
     * readString both carry null.
     */
    public CheckPhotoBean() {
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getAab301() {
        return aab301;
    }

    public void setAab301(String aab301) {
        this.aab301 = aab301;
    }

    public String getAac002() {
        return aac002;
    }

    public void setAac002(String aac002) {
        this.aac002 = aac002;
    }

    public String getAac003() {
        return aac003;
    }

    public void setAac003(String aac003) {
        this.aac003 = aac003;
    }

    public String getSignSeq() {
        return signSeq;
    }

    public void setSignSeq(String signSeq) {
        this.signSeq = signSeq;
    }

    public String getAac201() {
        return aac201;
    }

    public void setAac201(String aac201) {
        this.aac201 = aac201;
    }

    public String getAae586() {
        return aae586;
    }

    public void setAae586(String aae586) {
        this.aae586 = aae586;
    }

    public String getResponUrl() {
        return responUrl;
    }

    public void setResponUrl(String responUrl) {
        this.responUrl = responUrl;
    }

    public String getSignNo() {
        return signNo;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }

    public int getFaceType() {
        return faceType;
    }

    public void setFaceType(int faceType) {
        this.faceType = faceType;
    }

    public String getAac067() {
        return aac067;
    }

    public void setAac067(String aac067) {
        this.aac067 = aac067;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances;
     * createFromParcel hands the Parcel to the protected constructor, and newArray returns an
     * array whose slots are all null.
     */
    public static final Parcelable.Creator<CheckPhotoBean> CREATOR = new Parcelable.Creator<CheckPhotoBean>() {
        @Override
        public CheckPhotoBean createFromParcel(Parcel source) {
            return new CheckPhotoBean(source);
        }

        @Override
        public CheckPhotoBean[] newArray(int size) {
            return new CheckPhotoBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the format of the Parcel, and the constructor below must
        // read in exactly this sequence. A new field must be appended in both places. If one side
        // were reordered, every later value would shift; for example, swapping token and faceType
        // on only one side would make readInt consume string data.
        dest.writeString(this.channelNo);
        dest.writeString(this.aab301);
        dest.writeString(this.aac002);
        dest.writeString(this.aac003);
        dest.writeString(this.signSeq);
        dest.writeString(this.aac201);
        dest.writeString(this.aae586);
        dest.writeString(this.aac067);
        dest.writeString(this.responUrl);
        dest.writeString(this.signNo);
        dest.writeString(this.token);
        dest.writeInt(this.faceType);
    }

    /**
     * Mirrors writeToParcel field by field, so faceType is read last and replaces the default of 1
     * with the written value.
     */
    protected CheckPhotoBean(Parcel in) {
        this.channelNo = in.readString();
        this.aab301 = in.readString();
        this.aac002 = in.readString();
        this.aac003 = in.readString();
        this.signSeq = in.readString();
        this.aac201 = in.readString();
        this.aae586 = in.readString();
        this.aac067 = in.readString();
        this.responUrl = in.readString();
        this.signNo = in.readString();
        this.token = in.readString();
        this.faceType = in.readInt();
    }
}
