/*
 * Holds a latitude and longitude pair as doubles, both 0.0 by default.
 */
package com.pelronor.hybird.md.engine.entity;

public class AddressLatAndLon {
	public double latitude;
	public double longitude;
}
