/*
 * Holds a content string and a modal flag that defaults to false.
 */
package com.pelronor.hybird.md.engine.entity;

public class UIProgressParam {
	public String content;
	public boolean modal;
	

}
