package com.misano.ebs.adopters;

/**
 * One sub-category of a category, as listed in the sub-category dialog.
 */
public class SubCategoriesItem {
	int id;
	String title = "";
	String description = "";

	public SubCategoriesItem(int id, String title, String description) {
		this.id = id;
		this.title = title;
		this.description = description;
	}
}
