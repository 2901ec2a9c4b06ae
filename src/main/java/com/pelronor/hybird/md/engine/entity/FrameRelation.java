/*
 * Pairs a relation type string with a name string.
 */
package com.pelronor.hybird.md.engine.entity;

public class FrameRelation {
	public String type;
	public String name;
}
