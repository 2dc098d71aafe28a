/*
 * Public-field record for one theme, with the same fields as SkinItem.
 */
package com.jallevia.laisim.silver.entity;

public class ThemeItem {
	
	public int id;
	public String name;
	public String author;
	public String address;
	public int isSelected;
}
