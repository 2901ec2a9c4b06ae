/*
 * Holds three strings, date, type and title, each null until set.
 */
package com.pelronor.hybird.md.engine.entity;

public class UIDatePickerParam {
	public String date;
	public String type;
	public String title;
	

}
