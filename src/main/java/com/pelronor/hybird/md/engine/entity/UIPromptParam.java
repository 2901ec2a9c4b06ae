/*
 * Prompt description whose four strings start empty and whose button list starts as an empty
 * ArrayList.
 */
package com.pelronor.hybird.md.engine.entity;

import java.util.ArrayList;
import java.util.List;

public class UIPromptParam {
	public String title = "";
	
	public String msg = "";
	
	public String text = "";
	
	public String type = "";
	
	public List<String> buttons = new ArrayList<String>();
}
