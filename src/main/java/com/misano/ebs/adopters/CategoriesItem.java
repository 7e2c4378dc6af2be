/*
 * Holds one category row: its id, its display texts, and subCat, a JSON array string of
 * sub-entries or "[]".
 */
package com.misano.ebs.adopters;

public class CategoriesItem {
	int id;
	String title = "";
	String amount = "";
	String description = "";
	String subCat = "";

	public CategoriesItem(int id, String title, String amount, String description, String subCat) {
		this.id = id;
		this.title = title;
		this.amount = amount;
		this.description = description;
		this.subCat = subCat;
	}
}
