/*
 * Media request whose four string options default to album, png, pic and url; sizes and quality
 * start at 0.
 */
package com.pelronor.hybird.md.engine.entity;

public class MDMedia {
	public String sourceType ="album";
	public String encodingType ="png";
	public String mediaType = "pic";
	public String destinationType ="url";
	public int targetWidth;
	public int targetHeight;
	public boolean allowEdit;
	public int quality;
	public boolean saveToPhotoAlbum;
	

}
