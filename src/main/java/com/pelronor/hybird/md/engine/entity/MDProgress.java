/*
 * Holds a type, a text and a color string defaulting to #167EFB.
 */
package com.pelronor.hybird.md.engine.entity;

public class MDProgress {
	public String type;
	public String text;
	public String color="#167EFB";
}
