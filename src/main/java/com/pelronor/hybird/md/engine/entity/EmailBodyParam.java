/*
 * Email request whose recipient and attachment lists start empty and whose subject and body start
 * as empty strings.
 */
package com.pelronor.hybird.md.engine.entity;

import java.util.ArrayList;
import java.util.List;

public class EmailBodyParam {
	
	public List<String> recipients = new ArrayList<String>();
	
	public String subject = "";
	
	public String body = "";
	
	public List<String> attachments = new ArrayList<String>();
	
}
