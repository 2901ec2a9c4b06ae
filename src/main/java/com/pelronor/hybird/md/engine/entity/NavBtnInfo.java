/*
 * Button description defaulting to type img, imgType back and the text 返回.
 */
package com.pelronor.hybird.md.engine.entity;

public class NavBtnInfo {
	public String type = "img";
	public String imgType = "back";
	public String text = "返回";
}
