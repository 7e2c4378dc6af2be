/*
 * One cart row: id is the product id copied when the item is added, and dbid is the storage row
 * used to delete it and load its extras.
 */
package com.misano.ebs.adopters;

public class CartItem{
	 public int id;
	 public int dbid;//Database id
	 public String title;
	 public String amount;
	
    public CartItem(int dbid,int id, String title,String amount) {
        this.dbid=dbid;
        this.id = id;
        this.title = title;
        this.amount = amount;
    }

}
