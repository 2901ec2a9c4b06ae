/*
 * Location options: an auto-stop flag, an integer filter and an accuracy string.
 */
package com.pelronor.hybird.md.engine.entity;

public class DeviceLocationParam {

	public boolean autoStop;
	public int filter;
	public String accuracy;

}
