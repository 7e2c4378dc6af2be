/*
 * Reads and writes name/value rows of the settings table through DB: the client_id, token, pcode,
 * area, min and cop entries. Every method opens its own DB, and every method but clearData scans
 * all rows with viewall and matches on the name column. Cursor and DB are closed before returning
 * on every path. The add methods update a matching row or insert a new one, so a name written only
 * through them keeps a single row; the get methods return the first match's value or a default.
 * clearData empties the table, after which isRegister is false and the getters fall back to their
 * defaults.
 */
package com.misano.ebs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public class ServerAuthentication extends Activity {

	/****************************** All Check Methods ***********************************************/

	

	public boolean isRegister(Context context) {

		// True as soon as any row is named client_id, whatever its value. An empty table or no
		// such row gives false.
		DB myDB = new DB(context);

		String[] columns = new String[] { "name", "value" };
		Cursor c = myDB.viewall("settings", columns);

		if (c.moveToFirst()) {
			do {
				Log.d("database ", c.getString(c.getColumnIndex("name")));

				if (c.getString(c.getColumnIndex("name")).equals("client_id")) {

					log("device register");

					c.close();
					myDB.closeDB();

					return true;
				}

			} while (c.moveToNext());

		} else {
			log("no data found");
		}

		c.close();
		myDB.closeDB();

		return false;

	}

	/******************************** Set Functions ***********************************************/

	public boolean registerDevice(Context context, String uuid) {


		// Returns true when an existing client_id row was updated and false when a new row was
		// inserted, so false still means the id was stored.
		DB myDB = new DB(context);

		ContentValues newValues = new ContentValues();
		newValues.put("name", "client_id");
		newValues.put("value", uuid);

		String[] columns = new String[] { "name", "value" };
		Cursor c = myDB.viewall("settings", columns);
		if (c.moveToFirst()) {
			do {
				Log.d("database ", c.getString(c.getColumnIndex("name")));

				if (c.getString(c.getColumnIndex("name")).equals("client_id")) {

					log("device register");

					// The where clause matches every client_id row, so duplicates would all
					// receive the new id.
					myDB.updateData("settings", newValues, "name='client_id'");
					c.close();
					myDB.closeDB();

					return true;
				}

			} while (c.moveToNext());

		} else {
			log("no data found");
		}

		// Reached only when the scan found no client_id row, including when the table is empty.
		myDB.insertData("settings", newValues);
		c.close();
		myDB.closeDB();

		return false;
	}

	/**
	 * Unlike registerDevice, this returns true on update and on insert alike. The pcode, area, min
	 * and cop writers follow the same pattern.
	 */
	public boolean addToken(Context context, String token) {

		DB myDB = new DB(context);

		ContentValues newValues = new ContentValues();
		newValues.put("name", "token");
		newValues.put("value", token);

		String[] columns = new String[] { "name", "value" };
		Cursor c = myDB.viewall("settings", columns);
		// An empty table skips the loop and goes straight to the insert below.
		if (c.moveToFirst()) {
			do {
				Log.d("database ", c.getString(c.getColumnIndex("name")));

				if (c.getString(c.getColumnIndex("name")).equals("token")) {

					log("token available in db");

					myDB.updateData("settings", newValues, "name='token'");
					c.close();
					myDB.closeDB();

					return true;
				}

			} while (c.moveToNext());

		} else {
			log("token not available in db");
		}

		myDB.insertData("settings", newValues);
		c.close();
		myDB.closeDB();

		return true;

	}
	
	
	public boolean addPcode(Context context, String pcode) {

		DB myDB = new DB(context);

		ContentValues newValues = new ContentValues();
		newValues.put("name", "pcode");
		newValues.put("value", pcode);

		String[] columns = new String[] { "name", "value" };
		Cursor c = myDB.viewall("settings", columns);
		if (c.moveToFirst()) {
			do {
				Log.d("database " + pcode, c.getString(c.getColumnIndex("name")));

				if (c.getString(c.getColumnIndex("name")).equals("pcode")) {

					log("pcode available in db");

					myDB.updateData("settings", newValues, "name='pcode'");
					c.close();
					myDB.closeDB();

					return true;
				}

			} while (c.moveToNext());

		} else {
			log("pcode not available in db");
		}

		myDB.insertData("settings", newValues);
		c.close();
		myDB.closeDB();

		return true;

	}
	
	public boolean addArea(Context context, String area) {

		DB myDB = new DB(context);

		ContentValues newValues = new ContentValues();
		newValues.put("name", "area");
		newValues.put("value", area);

		String[] columns = new String[] { "name", "value" };
		Cursor c = myDB.viewall("settings", columns);
		if (c.moveToFirst()) {
			do {
				Log.d("database ", c.getString(c.getColumnIndex("name")));

				if (c.getString(c.getColumnIndex("name")).equals("area")) {

					log("pcode available in db");

					myDB.updateData("settings", newValues, "name='area'");
					c.close();
					myDB.closeDB();

					return true;
				}

			} while (c.moveToNext());

		} else {
			log("area not available in db");
		}

		myDB.insertData("settings", newValues);
		c.close();
		myDB.closeDB();

		return true;

	}
	
	public boolean addMin(Context context, String min) {

		DB myDB = new DB(context);

		ContentValues newValues = new ContentValues();
		newValues.put("name", "min");
		newValues.put("value", min);

		String[] columns = new String[] { "name", "value" };
		Cursor c = myDB.viewall("settings", columns);
		if (c.moveToFirst()) {
			do {
				Log.d("database ", c.getString(c.getColumnIndex("name")));

				if (c.getString(c.getColumnIndex("name")).equals("min")) {

					log("min available in db");

					myDB.updateData("settings", newValues, "name='min'");
					c.close();
					myDB.closeDB();

					return true;
				}

			} while (c.moveToNext());

		} else {
			log("min not available in db");
		}

		myDB.insertData("settings", newValues);
		c.close();
		myDB.closeDB();

		return true;

	}
	
	public boolean addCop(Context context, String cop) {

		DB myDB = new DB(context);

		ContentValues newValues = new ContentValues();
		newValues.put("name", "cop");
		newValues.put("value", cop);

		String[] columns = new String[] { "name", "value" };
		Cursor c = myDB.viewall("settings", columns);
		if (c.moveToFirst()) {
			do {
				Log.d("database ", c.getString(c.getColumnIndex("name")));

				if (c.getString(c.getColumnIndex("name")).equals("cop")) {

					log("cop available in db");

					myDB.updateData("settings", newValues, "name='cop'");
					c.close();
					myDB.closeDB();

					return true;
				}

			} while (c.moveToNext());

		} else {
			log("cop not available in db");
		}

		myDB.insertData("settings", newValues);
		c.close();
		myDB.closeDB();

		return true;

	}
	
	

	/****************************** Get Functions ***********************************************/
	public String getToken_2(Context context) {
		// Returns an empty string when no token row exists, and ItemsActivity then sends that
		// empty string as access_token.
		String token = "";

		DB myDB = new DB(context);

		String[] columns = new String[] { "name", "value" };
		Cursor c = myDB.viewall("settings", columns);
		if (c.moveToFirst()) {
			do {
				Log.d("database ", c.getString(c.getColumnIndex("name")));

				if (c.getString(c.getColumnIndex("name")).equals("token")) {
					token = c.getString(c.getColumnIndex("value"));
					c.close();
					myDB.closeDB();
					return token;
				}

			} while (c.moveToNext());
		}

		c.close();
		myDB.closeDB();

		return token;

	}
	
	public String getPcode(Context context) {
		String value = "";

		DB myDB = new DB(context);

		String[] columns = new String[] { "name", "value" };
		Cursor c = myDB.viewall("settings", columns);
		if (c.moveToFirst()) {
			do {
				Log.d("database ", c.getString(c.getColumnIndex("name")));

				// The first matching row wins, and later rows with the same name are never read.
				if (c.getString(c.getColumnIndex("name")).equals("pcode")) {
					value = c.getString(c.getColumnIndex("value"));
					c.close();
					myDB.closeDB();
					return value;
				}

			} while (c.moveToNext());
		}

		c.close();
		myDB.closeDB();

		return value;

	}
	
	
	public String getArea(Context context) {
		String value = "";

		DB myDB = new DB(context);

		String[] columns = new String[] { "name", "value" };
		Cursor c = myDB.viewall("settings", columns);
		if (c.moveToFirst()) {
			do {
				Log.d("database ", c.getString(c.getColumnIndex("name")));

				if (c.getString(c.getColumnIndex("name")).equals("area")) {
					value = c.getString(c.getColumnIndex("value"));
					c.close();
					myDB.closeDB();
					return value;
				}

			} while (c.moveToNext());
		}

		c.close();
		myDB.closeDB();

		return value;

	}
	
	/**
	 * Unlike the other getters, a missing min row yields "0". ItemsActivity shows that as
	 * "Mindestbestellwert 0,00 €", and a stored "15" as "Mindestbestellwert 15,00 €".
	 */
	public String getMin(Context context) {
		String value = "";

		DB myDB = new DB(context);

		String[] columns = new String[] { "name", "value" };
		Cursor c = myDB.viewall("settings", columns);
		if (c.moveToFirst()) {
			do {
				Log.d("database ", c.getString(c.getColumnIndex("name")));

				if (c.getString(c.getColumnIndex("name")).equals("min")) {
					value = c.getString(c.getColumnIndex("value"));
					c.close();
					myDB.closeDB();
					return value;
				}

			} while (c.moveToNext());
		}

		c.close();
		myDB.closeDB();

		// Reached only without a min row. A stored value, even an empty one, is returned at the
		// match above.
		return "0";

	}
	
	public String getCop(Context context) {
		String value = "";

		DB myDB = new DB(context);

		String[] columns = new String[] { "name", "value" };
		Cursor c = myDB.viewall("settings", columns);
		if (c.moveToFirst()) {
			do {
				Log.d("database ", c.getString(c.getColumnIndex("name")));

				if (c.getString(c.getColumnIndex("name")).equals("cop")) {
					value = c.getString(c.getColumnIndex("value"));
					c.close();
					myDB.closeDB();
					return value;
				}

			} while (c.moveToNext());
		}

		c.close();
		myDB.closeDB();

		return "";

	}
	
	
	
	
	/**
	 * Removes every settings row, client_id and token included, so isRegister returns false
	 * afterwards and getToken_2 returns an empty string.
	 */
	public void clearData(Context context) {

		DB myDB = new DB(context);
		myDB.executeQuery("delete from settings");
		myDB.closeDB();
	}
	
	private void log(String msg) {
		Log.d("DB Class", msg);
	}

}
