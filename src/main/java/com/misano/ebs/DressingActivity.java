/*
 * Walks the user through the option groups of one menu item, one group per screen, then saves the
 * item and its checked options to local cart storage. getExtrasThread posts the setid extra and
 * the token, stores the "Group" array and its length in count, and calls loadGroup. loadGroup
 * fills results from group i, refreshes the list and headers, and advances i. Each press of next
 * first checks the group's minimum. It then either moves the checked items into temp and loads the
 * next group, or, once every group has been shown, writes everything through CartLocalStorage and
 * opens CategoriesActivity.
 */
package com.misano.ebs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoro.varel.R;
import com.misano.ebs.adopters.CheckboxListAdopter;
import com.misano.ebs.adopters.CheckboxListItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DressingActivity extends Activity {
	Context context = this;
	ListView  listview;
	/**
	 * results holds only the group now on screen and is replaced on each load. temp collects the
	 * checked items of earlier groups.
	 */
	ArrayList<CheckboxListItem> results = new ArrayList<CheckboxListItem>();
	ArrayList<CheckboxListItem> temp = new ArrayList<CheckboxListItem>();
	/**
	 * i counts the groups already shown. count starts at 1, so a press before the reply arrives
	 * (count 1, i 0) falls through to the last branch, where loadGroup returns early on the null
	 * array.
	 */
	int min,max,count=1,i=0;
	String title;
	CheckboxListItem item;
	JSONArray jsonArrayouter=null;
	String token;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.animation3,R.anim.animation1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//for hiding title bar
        setContentView(R.layout.dressing);
        listview = (ListView) findViewById(R.id.cartlist);
		
		ImageView btnback=(ImageView)findViewById(R.id.btn_back);
		btnback.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.animation3,R.anim.animation1);
			}			
		});
		
		
		findViewById(R.id.btnnext).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				int checkedCount=0;
				    Iterator<CheckboxListItem> it = results.iterator();
					 while(it.hasNext()){
						 CheckboxListItem item = it.next();
						 if( item.isChecked ){
							 checkedCount++;
						 }
					 }
					 // min belongs to the current group. For example, with min 1 and nothing
					 // checked, the toast shows and the screen stays on the same group.
					 if(checkedCount<min){
						 Toast.makeText(context, "Mindest anzahl von optionen nich ausgewдhlt", Toast.LENGTH_SHORT).show();
					 }
					 else if(count==i)
					 {
						 Intent intent=getIntent();	

						//store cart product and dressing to local db
						 CartLocalStorage c=new CartLocalStorage(context);
						 // The item id defaults to 0 when the extra is missing, and the price is
						 // read as a String extra.
						 c.addItem(intent.getIntExtra("item_id", 0),intent.getStringExtra("item_title"),intent.getStringExtra("item_price"));
						 // The options are linked to the id returned right after addItem, so these
						 // two calls must stay in this order.
						 int lastid=c.lastItemID();
						 it = results.iterator();
						 while(it.hasNext()){
							 CheckboxListItem item = it.next();
							 if( item.isChecked ){
								 c.addExtras(lastid,item.id,item.title,item.amount);
							 }
						 }
						 
						 // Options from earlier groups are saved after those of the last group,
						 // which are still in results.
						 it = temp.iterator();
						 while(it.hasNext()){
							 CheckboxListItem item = it.next();
							 if( item.isChecked ){
								 c.addExtras(lastid,item.id,item.title,item.amount);
							 }
						 }
						 
						 Toast.makeText(context, "Den Artikel wurde erfolgreich hizugefuegt.", Toast.LENGTH_SHORT).show();
						   Intent categoriesIntent = new Intent(context, CategoriesActivity.class);
						   startActivity(categoriesIntent);						 
						
					 }
					 else{
			    		it = results.iterator();
						 while(it.hasNext()){
							 CheckboxListItem item = it.next();
							 if( item.isChecked ){
								 // Only checked items are carried over, since results is replaced
								 // by the next load.
								 temp.add(item);
							 }
						 }					 
						 loadGroup();
					 }
			    }
		});
		
		
		//get authentication token
				ServerAuthentication sa =  new ServerAuthentication();
				token = sa.getToken_2(context);		
        //get extras
        new getExtrasThread().execute();
	}
	
	private void loadListData(int id,String title,String amount,Boolean checked)
	{		
		item=new CheckboxListItem(id,title,amount,checked);
		results.add(item);
	}	
	
	private void refreshList()
	{
		// A new adapter is built over the current results list each time, with max passed in.
		CheckboxListAdopter adapter = new CheckboxListAdopter(
				context, results,max);
				listview.setAdapter(adapter);
				
				((TextView)findViewById(R.id.min)).setText("MIN: "+ min);
				((TextView)findViewById(R.id.max)).setText("MAX: "+ max);
				((TextView)findViewById(R.id.title)).setText(title.toUpperCase());
	}
	
	private void loadGroup()
	{
	// Nothing to load when the groups did not arrive.
	if(jsonArrayouter==null)
		return;
	// When the group about to load is the last one (for example count 3, i 2), the button text
	// changes before loading.
	if(count== i+1)
	{
	((Button)findViewById(R.id.btnnext)).setText("FERTIG");
	}
		try{
			
			// A fresh list is used, so items already moved into temp are left untouched.
			results= new ArrayList<CheckboxListItem>();
			final JSONObject jsonObj = jsonArrayouter.getJSONObject(i);
			// If a group lacks Min, Max, Title or Extras, an exception is thrown before
			// refreshList. The previous group then stays on screen and i does not advance.
			min=jsonObj.getInt("Min");
			max=jsonObj.getInt("Max");
			title=jsonObj.getString("Title");
			final JSONArray jsonArrayinner = jsonObj.getJSONArray("Extras");
			for (int j = 0; j < jsonArrayinner.length(); j++) {
				final JSONObject jsonObj2 = jsonArrayinner.getJSONObject(j);
				loadListData(jsonObj2.getInt("Id"),jsonObj2.getString("Option"),jsonObj2.getString("Price"),false);	
			}
			// After the loop, so a group with an empty "Extras" array still replaces the previous
			// group's list and headers.
			refreshList();
			// i is advanced only after a group loads completely.
			i++;
		}catch (org.json.JSONException e) {
			e.printStackTrace();
		}
	}
	
	private class getExtrasThread extends AsyncTask<String, String, String> {		
		private ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(context);
			 pDialog.setMessage("Please Wait ...");
			 pDialog.setIndeterminate(false);
			 // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
			 // dismisses it.
			 pDialog.setCancelable(false);
		    pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Both non-JSON fallbacks end in the JSONException branch below and its "NETWORK
			// FEHLER" toast.
			String response = "Time Out!";
			try {     		  
			      Intent intent=getIntent();
			      Log.d("geting dressing on setid", intent.getIntExtra("setid", 0)+"");
			      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			      nameValuePairs.add(new BasicNameValuePair("Method", "getextras"));
				  nameValuePairs.add(new BasicNameValuePair("setId", intent.getIntExtra("setid", 0)+""));
				  nameValuePairs.add(new BasicNameValuePair("access_token", token));
			      response=HTTP.executeHttpPost(getResources().getText(R.string.serverurl).toString(), nameValuePairs);
			     
			    }catch(TimeoutException e)   
			    {  
			    } 
			    catch (Exception e) {
			       e.printStackTrace();
			       response = "Server Problem!";
		    }
		    
		    return response;
		}
	    @Override
	    protected void onPostExecute(String result) {
	    	
	        try {	
	        	final JSONObject jsonobj = new JSONObject(result);
	        	Log.d("server reply", jsonobj.toString());
	        	jsonArrayouter = jsonobj.getJSONArray("Group");
	        	// With an empty "Group" array, count becomes 0 and getJSONObject(0) throws and is
	        	// caught. The next press then matches count == i and saves the item without
	        	// options.
	        	count=jsonArrayouter.length();
	            loadGroup();
				
			} catch (JSONException e) {
				
				e.printStackTrace();
				Toast.makeText(context, "NETWORK FEHLER", Toast.LENGTH_SHORT).show();
			}  	    	
	    	// The dialog is dismissed on both the success and the parse-error path.
	    	pDialog.dismiss();
	    }
	    
	 
	}
}
