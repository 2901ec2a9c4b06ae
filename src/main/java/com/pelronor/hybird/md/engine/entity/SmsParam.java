/*
 * SMS request with an empty number list, empty text and silent off by default.
 */
package com.pelronor.hybird.md.engine.entity;

import java.util.ArrayList;
import java.util.List;

public class SmsParam {
	
	public List<String> numbers = new ArrayList<String>();
	
	public String text = "";
	
	public boolean silent = false;
}
