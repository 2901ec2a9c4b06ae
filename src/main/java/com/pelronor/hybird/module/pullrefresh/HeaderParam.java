/*
 * Holds header settings as five public String fields, each null until assigned.
 */
package com.pelronor.hybird.module.pullrefresh;

public class HeaderParam {
    public String type;
    public String bgColor;
    public String stateColor;
    public String stateHidden;
    public String stateLabels;
}
