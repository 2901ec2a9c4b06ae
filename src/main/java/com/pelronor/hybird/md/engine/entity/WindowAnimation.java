/*
 * Parcelable holder for how a window animates: type, subtype, duration and style. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so a new field must
 * be added to both at the same position. The no-argument constructor leaves the strings null and
 * duration and style at 0.
 */
package com.pelronor.hybird.md.engine.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 窗口动画：type(push|fade|movein|none)、subType(from_right|from_left|from_top|from_bottom)、duration(ms)
 */
public class WindowAnimation implements Parcelable {

    private String type;
    private String subType;
    /**
     * In milliseconds; 0 when never set.
     */
    private long duration;
    //1..4 打开进入、打开退出、关闭进入、关闭退出
    private int animationStyle;

    public WindowAnimation() {
    }

    /**
     * Reads string, string, long and int in that order, matching writeToParcel; any mismatch
     * shifts every later field.
     */
    protected WindowAnimation(Parcel in) {
        type = in.readString();
        subType = in.readString();
        duration = in.readLong();
        animationStyle = in.readInt();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getAnimationStyle() {
        return animationStyle;
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout that the constructor reads back.
        dest.writeString(type);
        dest.writeString(subType);
        dest.writeLong(duration);
        dest.writeInt(animationStyle);
    }

    /**
     * Android finds this public static field named CREATOR when it unmarshals the class; newArray
     * lets Parcel build typed arrays.
     */
    public static final Creator<WindowAnimation> CREATOR = new Creator<WindowAnimation>() {
        @Override
        public WindowAnimation createFromParcel(Parcel in) {
            return new WindowAnimation(in);
        }

        @Override
        public WindowAnimation[] newArray(int size) {
            return new WindowAnimation[size];
        }
    };
}
