/*
 * Holds a message, an integer duration defaulting to 0, and a location string.
 */
package com.pelronor.hybird.md.engine.entity;

public class UIToastParam {
	public String msg;
	public int duration;
    public String location;
	
	

}
