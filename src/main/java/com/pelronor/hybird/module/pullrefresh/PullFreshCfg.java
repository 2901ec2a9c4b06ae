/*
 * Holds a type, a background color and a list of image strings, all null until assigned.
 */
package com.pelronor.hybird.module.pullrefresh;

import java.util.ArrayList;

public class PullFreshCfg {
    public String type;
    public String bgColor;
    public ArrayList<String> images;
}
