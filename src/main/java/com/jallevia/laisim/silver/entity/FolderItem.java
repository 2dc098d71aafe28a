/*
 * Pairs a folder name with a selection flag; the no-argument constructor leaves the name null.
 */
package com.jallevia.laisim.silver.entity;

public class FolderItem {
	
	public String folderName;
	public boolean isSelected;
	
	public FolderItem() {
		
	}
	
	public FolderItem (String name, boolean isSelect) {
		folderName = name;
		isSelected = isSelect;
	}

}
