/*
 * Describes an animation's name, curve, timing and repeat, with MDPoint translation, scale and
 * rotation plus an alpha.
 */
package com.pelronor.hybird.md.engine.entity;

public class FrameAnimation {
	public String name;
	public String curve;
	public long duration;
	public int delay;
	public int repeatCount;
	public boolean autoreverse;
	public MDPoint translation;
	public MDPoint scale;
	public float alpha;
	public MDPoint rotation;
}
