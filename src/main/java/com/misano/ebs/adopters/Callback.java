/*
 * Plain holder grouping an item's price, id and title with an optional Dialog.
 */
package com.misano.ebs.adopters;

import android.app.Dialog;

public class Callback {
	public String itemPrice;
	public int itemId;
	public String itemTitle;
	public Dialog d=null;
	
}
