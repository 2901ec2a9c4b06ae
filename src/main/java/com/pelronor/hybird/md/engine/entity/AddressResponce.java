/*
 * Holds a long name, a short name and a list of type strings; toString prints all three, with null
 * for unset ones.
 */
package com.pelronor.hybird.md.engine.entity;

import java.util.List;

public class AddressResponce {

	public String long_name;
	public String short_name;
	public List<String> types;
	@Override
	public String toString() {
		return "AddressResponce [long_name=" + long_name + ", short_name="
				+ short_name + ", types=" + types + "]";
	}
	
	
}
