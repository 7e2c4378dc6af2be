/*
 * Wraps the local database tables "cart" and "dressing". Cart rows hold id, itemid, itemname and
 * price. Dressing rows are extras tied to a cart row: their itemid column holds that cart row's
 * id, which is how deleteItem, getExtras and getExtra match them. Each method opens its own DB,
 * queries it and closes it, so an instance holds only the Context. Totals add up the price strings
 * of both tables, and getOrder builds a text payload of item ids with their extra ids.
 */
package com.misano.ebs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.misano.ebs.adopters.CartItem;
import com.misano.ebs.adopters.DressingItem;

import java.util.ArrayList;

public class CartLocalStorage {

	Context context;

	public CartLocalStorage(Context c) {
		context = c;
	}

	/**
	 * Returns true without checking the result of insertData.
	 */
	public boolean addItem(int id, String name, String price)
	{
		DB myDB = new DB(context);
		ContentValues newValues = new ContentValues();
		newValues.put("itemid", id);
		newValues.put("itemname",name );
		newValues.put("price", price);		
		myDB.insertData("cart", newValues);
		myDB.closeDB();
		return true;
	}

	public  ArrayList<CartItem> getItems()
	{
		ArrayList<CartItem> results = new ArrayList<CartItem>();

		DB myDB = new DB(context);
		String[] columns = {"id","itemid","itemname","price"};
		Cursor c = myDB.viewall("cart", columns);
		CartItem item;
		if (c.moveToFirst()) {
			do {
				item= new CartItem(
						c.getInt(c.getColumnIndex("id")),
						c.getInt(c.getColumnIndex("itemid")),
						c.getString(c.getColumnIndex("itemname")),
						c.getString(c.getColumnIndex("price")));
				results.add(item);
				log(c.getInt(c.getColumnIndex("id"))+"");
			} while (c.moveToNext());
		}
		c.close();
		myDB.closeDB();
		getTotalAmount();
		return results;
	}

	public boolean deleteItem(int dbid)
	{
		DB myDB = new DB(context);
		// The cart row's extras are deleted with the same id, because dressing.itemid stores the
		// cart row id.
		boolean resp =  myDB.delete("cart", "id", '=', ""+dbid);
		myDB.closeDB();
		deleteExtras(dbid);
		return resp;
	}

	/**
	 * Every price is stored as a string and parsed here, so a non-numeric price throws
	 * NumberFormatException. For example, cart prices "5.50" and "3" plus a dressing price "0.50"
	 * give 9.0. Every dressing row counts, whichever cart row it belongs to.
	 */
	public double getTotalAmount()
	{
		double sum=0;
		DB myDB = new DB(context);
		String[] columns = {"price"};
		Cursor c = myDB.viewall("cart", columns);
		if (c.moveToFirst()) {
			do {
				sum +=Double.parseDouble(c.getString(c.getColumnIndex("price")));
				log(c.getString(c.getColumnIndex("price"))+"string<<<>>>double"+Double.parseDouble(c.getString(c.getColumnIndex("price"))));
			} while (c.moveToNext());
		}

		String[] columns1 = {"price"};
		Cursor c1 = myDB.viewall("dressing", columns1);
		if (c1.moveToFirst()) {
			do {
				sum +=Double.parseDouble(c1.getString(c1.getColumnIndex("price")));
				log(c1.getString(c1.getColumnIndex("price"))+"string<<<<<<<<<<<<<<>>>>>>>>>>>>double"+Double.parseDouble(c1.getString(c1.getColumnIndex("price"))));
			} while (c1.moveToNext());
		}

		c.close();
		c1.close();
		myDB.closeDB();
		log("summmmmmmmmmmmmmm is "+sum);
		return sum;
	}

	/**
	 * Counts cart rows only; extras are not included in the count.
	 */
	public int getCountItems()
	{
		DB myDB = new DB(context);
		String[] columns = {"id","itemid","itemname","price"};
		Cursor c = myDB.viewall("cart", columns);
		int count = c.getCount();
		c.close();
		myDB.closeDB();
		return count;
	}

	/**
	 * Empties both tables, so no extras are left behind.
	 */
	public void clearCart()
	{
		DB myDB = new DB(context);
		myDB.executeQuery("delete from cart");
		myDB.executeQuery("delete from dressing");
		myDB.closeDB();
	}
	//===============================================Dressing=========================================
	public boolean addExtras(int itemid, int id, String option, String price)
	{
		DB myDB = new DB(context);
		ContentValues newValues = new ContentValues();
		newValues.put("itemid", itemid);
		// This id is the extra's own id, supplied by the caller; getExtras and getExtra return it
		// later.
		newValues.put("id",id );
		newValues.put("option", option);
		newValues.put("price", price);
		myDB.insertData("dressing", newValues);
		myDB.closeDB();
		return true;
	}
	public  int lastItemID() {
		DB myDB = new DB(context);
		String[] columns = {"id","itemid","itemname","price"};
		Cursor c = myDB.viewall("cart", columns);
		// Takes the id of the last row in the cursor, so the cart must have at least one row for
		// getInt to succeed.
		c.moveToLast();
		int lastid =c.getInt(c.getColumnIndex("id"));
		c.close();
		myDB.closeDB();
		Log.d("out","cart:---------------lastid" +lastid);
		return lastid;

	}

	public  ArrayList<DressingItem> getExtras(int id)
	{
		Log.d("out","cart:---------------" +id);
		ArrayList<DressingItem> results = new ArrayList<DressingItem>();
		DB myDB = new DB(context);
		String[] columns = {"itemid","id","option","price"};
		Cursor c = myDB.viewall("dressing", columns);
		DressingItem item;
		if (c.moveToFirst()) {
			do {
				// Rows are filtered in Java by comparing itemid with the cart row id, so the whole
				// dressing table is scanned.
				if(c.getInt(c.getColumnIndex("itemid"))==id)
				{
					item= new DressingItem(
							c.getInt(c.getColumnIndex("id")),
							c.getString(c.getColumnIndex("option")),
							c.getString(c.getColumnIndex("price")));
					results.add(item);
					log(c.getInt(c.getColumnIndex("id"))+"");
				}
			} while (c.moveToNext());
		}
		c.close();
		myDB.closeDB();
		return results;
	}

	public boolean deleteExtras(int dbid)
	{
		DB myDB = new DB(context);
		boolean resp =  myDB.delete("dressing", "itemid", '=', ""+dbid);
		myDB.closeDB();
		return resp;
	}

	/**
	 * Writes one entry per cart row as "itemid": followed by its extra ids and a semicolon. For
	 * example, itemid 12 with extras 3 and 5 gives "12":"3","5"; and an empty cart returns null.
	 */
	public String getOrder()
	{
		boolean first =true;
		String result = null;
		DB myDB = new DB(context);	
		String[] columns = {"id","itemid"};
		Cursor c = myDB.viewall("cart", columns);
		if (c.moveToFirst()) {
			do {
				if(first)
				{
					result =	
							"\""
									+c.getInt(c.getColumnIndex("itemid"))
									+"\":"
									+getExtra(c.getInt(c.getColumnIndex("id")))
									+";";
					first=false;
				}
				else
					result +=	
							"\""
									+c.getInt(c.getColumnIndex("itemid"))
									+"\":"
									+getExtra(c.getInt(c.getColumnIndex("id")))
									+";";

			} while (c.moveToNext());

		}
		c.close();
		myDB.closeDB();
		log(".............."+result);
		return result;
	}

	private String getExtra(int id)
	{
		boolean first =true;
		// This default means a cart row with no extras is written as "".
		String result = "\"\"";
		DB myDB = new DB(context);
		String[] columns = {"itemid","id"};
		Cursor c = myDB.viewall("dressing", columns);
		if (c.moveToFirst()) {
			do {
				if(c.getInt(c.getColumnIndex("itemid"))==id)
				{
					if(first)
					{
						result ="\""+c.getInt(c.getColumnIndex("id"))+"\"";
						first = false;
					}
					else
						result +=",\""+c.getInt(c.getColumnIndex("id"))+"\"";
				}
			} while (c.moveToNext());
		}
		c.close();
		myDB.closeDB();
		return result;
	}

	private void log(String s)
	{
		Log.d("DB Class", s);
	}
}
