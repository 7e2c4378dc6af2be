/*
 * Holds one menu row. price and pfand are numeric text, prices is a JSON array string of price
 * entries, and a showLtrPrice above zero turns on the per-litre line.
 */
package com.misano.ebs.adopters;

public class MenuItem {
	int id;
	String title = "";
	String description = "";
	String price;
	String prices;
	String ltrPrice;
	int showLtrPrice;
	String pfand;
	
	public MenuItem(int id, String title, String description, String price, String prices, String ltrPrice, String pfand, int showLtrPrice) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.price = price;
		this.prices = prices;
		this.ltrPrice = ltrPrice;
		this.pfand = pfand;
		this.showLtrPrice = showLtrPrice;
	}
}
