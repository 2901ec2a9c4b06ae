/*
 * Describes a page to open: its name and URLs, scroll, bounce and scale flags, layout, animation,
 * navigation bar, parameters, headers, nested frames and progress style. It is Parcelable, but
 * only name, url, animation, mdpageParams and realUrl are written. After a round trip through a
 * Parcel, every other field comes back at its declared default.
 */
package com.pelronor.hybird.md.engine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

public class WindowParam implements Parcelable{
    public String name;
    public String url;
    /**
     * bounces, scrollEnabled and slidBackEnabled start true; all other flags start false, and
     * delay starts at 0.
     */
    public boolean bounces = true;
    public boolean reload;
    public boolean scrollEnabled = true;
    /**
     * 背景颜色
     */
    public String bgColor;
    public int index;
    public int preload;
    public int delay = 0;

    public String background;
    public String realUrl;

    public boolean scroll;

    public boolean vScrollBarEnabled;
    public boolean hScrollBarEnabled;
    public boolean scaleEnabled;
    public boolean hidden;
    public boolean slidBackEnabled = true;

    public boolean windowBounces;
    /**
     * 页面Rect
     */
    public Rect rect;
    public WindowAnimation animation;
    /**
     * 定制导航条
     */
    public NavigationBar navigationBar;
    /**
     * 自定义参数
     */
    public JsonObject pageParam;
    /**
     * 请求头参数
     */
    public Map<String,String> header;

    /**
     * 自定义参数
     */
    public String mdpageParams;
    /**
     * 框架关系
     */
    public FrameRelation frameRelation;
    /**
     * 多层页面
     */
    public ArrayList<WindowParam> frames;

    /**
     * 加载动画
     */
    public MDProgress progress;

    /**
     * 是否可编辑
     */
    public boolean allowEdit;

    public WindowParam() {
    }

    /**
     * Reads the values in the same order writeToParcel writes them. Changing the order on one side
     * only would shift every later value.
     */
    public WindowParam(Parcel parcel) {
        this.name = parcel.readString();
        this.url = parcel.readString();
        // Uses WindowAnimation's class loader to recreate the nested Parcelable; a null animation
        // that was written comes back as null.
        this.animation = parcel.readParcelable(WindowAnimation.class.getClassLoader());
        this.mdpageParams = parcel.readString();
        this.realUrl = parcel.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeParcelable(animation,flags);
        dest.writeString(mdpageParams);
        dest.writeString(realUrl);
    }

    /**
     * Static creator that the Parcel machinery looks up; it delegates to the Parcel constructor
     * and to plain array allocation.
     */
    public static final Parcelable.Creator<WindowParam> CREATOR = new Parcelable.Creator<WindowParam>() {
        @Override
        public WindowParam createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }
        @Override
        public WindowParam[] newArray(int size) {
            return newWindowParams(size);
        }

        public WindowParam readFromParcel(Parcel parcel){
            return new WindowParam(parcel);
        }

        public WindowParam[] newWindowParams(int size){
            return new WindowParam[size];
        }
    };

    @Override
    public String toString() {
        // Omits realUrl, windowBounces, navigationBar, header and progress. rect and frameRelation
        // have no toString of their own here, so they print as class name and hash.
        return "WindowParam [name=" + name + ", url=" + url + ", bounces=" + bounces + ", bgColor=" + bgColor
                + ", vScrollBarEnabled=" + vScrollBarEnabled + ", hScrollBarEnabled=" + hScrollBarEnabled
                + ", scaleEnabled=" + scaleEnabled + ", slidBackEnabled=" + slidBackEnabled
                + ", " + "animation=" + animation
                + ", pageParam=" + pageParam + ", mdpageParams=" + mdpageParams + ", rect=" + rect + ", reload="
                + reload + ", allowEdit=" + allowEdit + ", frameRelation=" + frameRelation
                + ", frames=" + frames + ", index=" + index + ", preload=" + preload + ", background="
                + background + ", scroll=" + scroll
                + ", scrollEnabled=" + scrollEnabled + ", hidden=" + hidden + ",delay=" + delay
                + "]";
    }



}
