/*
 * Holds one selectable row for CheckboxListAdopter; its checkbox listener reads and updates
 * isChecked.
 */
package com.misano.ebs.adopters;

public class CheckboxListItem {
	public int id = 0;
	public String title = "";
	public String amount = "";
	public Boolean isChecked = false;

	public CheckboxListItem(int id, String title, String amount, Boolean isChecked) {
		this.id = id;
		this.title = title;
		this.amount = amount;
		this.isChecked = isChecked;
	}
}
