/*
 * Public-field record for one skin; isSelected is an int, not a boolean.
 */
package com.jallevia.laisim.silver.entity;

public class SkinItem {
	
	public int id;
	public String name;
	public String author;
	public String address;
	public int isSelected;
}
