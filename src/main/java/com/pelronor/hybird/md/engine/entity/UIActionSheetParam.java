/*
 * Holds a title, cancel and destructive titles, and a list of button labels.
 */
package com.pelronor.hybird.md.engine.entity;

import java.util.ArrayList;

public class UIActionSheetParam {
	public String title;
	public String cancelTitle;
	public String destructiveTitle;
	public ArrayList<String> buttons;
}
