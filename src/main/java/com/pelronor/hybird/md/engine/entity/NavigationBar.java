/*
 * Bar description with #FFFFFF text on a #03a9f4 background by default, optional left and right
 * buttons, and a title.
 */
package com.pelronor.hybird.md.engine.entity;

public class NavigationBar {
	public String textColor = "#FFFFFF";
	public String background = "#03a9f4";
	public NavBtnInfo leftBtn;
	public NavBtnInfo rightBtn;
	public String title;
}
