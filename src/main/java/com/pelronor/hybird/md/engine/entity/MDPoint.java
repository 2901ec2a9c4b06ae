/*
 * Holds three float fields, x, y and z, and an integer degree, all zero by default.
 */
package com.pelronor.hybird.md.engine.entity;

public class MDPoint {
	public float x;
	public float y;
	public float z;
	public int degree;
}
