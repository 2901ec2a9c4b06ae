/*
 * Holds eight integer fields, four margins and four short-named ones, all zero by default.
 */
package com.pelronor.hybird.md.engine.entity;

public class Rect {
	public int marginTop;
	public int marginBottom;
	public int marginLeft;
	public int marginRight;
	public int x;
	public int y;
	public int w;
	public int h;
}
