package com.misano.ebs.adopters;

/**
 * One price entry of a menu item. A setid of 0 means the entry has no extras to choose.
 */
public class SubMenuItem {
	int setid;
	int id;
	String title = "";
	String price;

	public SubMenuItem(int setid, int id, String title, String price) {
		this.setid = setid;
		this.id = id;
		this.title = title;
		this.price = price;
	}
}
