/*
 * Record of a name, id and count; name starts empty and numbers at zero.
 */
package com.jallevia.laisim.silver.entity;

public class TwoLineItem {
	
	public String name = "";
	public int id;
	public int count;
	
	public TwoLineItem () {
		
	}
}
