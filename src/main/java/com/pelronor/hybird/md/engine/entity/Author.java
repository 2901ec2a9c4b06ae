/*
 * Holds four string fields: name, email, url and company.
 */
package com.pelronor.hybird.md.engine.entity;

public class Author {
	public String name;
	public String email;
	public String url;
	public String company;

}
