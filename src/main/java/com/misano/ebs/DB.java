/*
 * Wraps one private SQLite database that the constructor opens. The constructor also creates the
 * settings, cart and dressing tables if they are absent. Callers pass table names, ContentValues
 * and raw where text to thin wrappers around insert, query, update, delete and execSQL. isRegister
 * scans the settings name/value rows for a client_id whose value equals the given id. Each
 * instance holds its own handle, which closeDB or delete closes.
 */
package com.misano.ebs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Only the Context passed to the constructor is used; nothing here relies on the Activity
 * lifecycle.
 */
public class DB extends Activity{	
	SQLiteDatabase myDB= null;
	String DatabaseName="PizzaDB";
	public DB(Context context) {// constructor
		// On later runs the existing file is reopened, and the IF NOT EXISTS clauses in
		// createTable keep the rows already stored.
		myDB = context.openOrCreateDatabase(DatabaseName, Context.MODE_PRIVATE, null);
		log( "PizzaDB DB created");	
		createTable();		
	}	
	
	public void closeDB()//close the database
	{
		myDB.close();
	}
	
	private void createTable(){ // create tables if not exists
		String TableName;
		
		//settings table
		TableName="settings";		
		myDB.execSQL("CREATE TABLE IF NOT EXISTS "+
                TableName +" (name VARCHAR, value VARCHAR);");
		log(TableName+" table created");
		
		TableName="cart";		
		myDB.execSQL("CREATE TABLE IF NOT EXISTS "+
                TableName +" (id INTEGER  PRIMARY KEY, itemid INT,itemname VARCHAR, price INT);");
		log( TableName+" table created");
		
		TableName="dressing";		
		myDB.execSQL("CREATE TABLE IF NOT EXISTS "+
                TableName +" (did INTEGER  PRIMARY KEY, itemid INT,id INT,option VARCHAR, price INT);");
		log( TableName+" table created");
	}
	
	public void insertData(String TableName,ContentValues cv){//insert data in table
		myDB.insert(TableName, null, cv);
		log("data inserted in table "+TableName);
	}
	
	public Cursor viewall(String TableName,String[] columnsName)//get all records from table
	{
		// With null selection and ordering, all rows come back in no set order. The caller must
		// close the returned cursor.
		return myDB.query(TableName, columnsName, null, null, null, null, null);
	}
	
	
	public void updateData(String TableName,ContentValues cv,String Condition)//update data
	{
		// Condition is raw where text with no bound arguments, and passing null updates every row.
		myDB.update(TableName, cv, Condition, null);
		log("data Updated in table "+ TableName);
	}
	
	public void executeQuery(String Query)//for executing any query
	{
		myDB.execSQL(Query);		
	}	
	
	public boolean delete(String TableName, String WhereColumn,char operator, String WhereValue) //delete data from table
	{
		boolean result=false;
		// The clause is joined as plain text, so ("cart","id",'=',"5") gives "id=5", and a text
		// value needs its own quotes. The result is true when at least one row was removed.
		result= myDB.delete(TableName, WhereColumn +operator+ WhereValue, null) > 0;
		// After this the handle is closed, and further calls on this instance throw until a new DB
		// is created.
		myDB.close();
		log("record deleted from"+TableName);		

		return result;
	}
	
	public boolean isRegister(String uuid) {		
		String[] columns={"name","value"};
		Cursor c=viewall("settings", columns);
		if(c.moveToFirst()){
			do{
				Log.d("database " , c.getString(c.getColumnIndex("name")) + "...." + c.getString(c.getColumnIndex("value")));
				// Rows are checked in cursor order, and the method returns true at the first
				// client_id row whose value matches.
				if(c.getString(c.getColumnIndex("name")).equals("client_id")){
					if(c.getString(c.getColumnIndex("value")).equals(uuid)){
						log("device register");
						c.close();
						return true;
					}
				}
			}while(c.moveToNext());
		}else{
			log("no data found");			
		}
		c.close();
		return false;
	}

	private void log(String msg)//logger function
	{
		Log.d("DB Class",msg);
	}

}
