/*
 * Holds one option with its id and price, keeping the option and the price as text.
 */
package com.misano.ebs.adopters;

public class DressingItem {
	public String option="";
	public String price="";
	public int id=0;

	public DressingItem(int id, String option,  String price) {
		this.id = id;
		this.option = option;
		this.price = price;
	}

}
