/*
 * Fetches the user's recent orders from the server and lists them. onCreate reads the token from
 * ServerAuthentication.getToken_2 and the user id from the "SharedPreferences" store, then starts
 * httpgethistory. That task posts Method, user_Id and access_token to the serverurl resource on a
 * background thread. Its onPostExecute parses the JSON on the UI thread, appends each order to
 * results through loadListData, then sets a new adapter. Both the back button and the system back
 * key close the screen with the same slide animation.
 */
package com.misano.ebs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.elnoro.varel.R;
import com.misano.ebs.adopters.CartHistoryAdapter;
import com.misano.ebs.adopters.CartHistoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartHistoryActivity extends Activity{
	Context context = this;
	ArrayList<CartHistoryItem> results = new ArrayList<CartHistoryItem>();
	CartHistoryItem item;
	ListView listview;
	SharedPreferences sharePref;
	public static final String MY_PREFS= "SharedPreferences";
	String token;
	int user_Id;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cart_history);
		listview = (ListView) findViewById(R.id.cartlist);

		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
			}
		});

		ServerAuthentication sa= new ServerAuthentication();
		token = sa.getToken_2(context);
		// If no "userid" key is stored, 0 is sent as the user id.
		user_Id =getSharedPreferences(MY_PREFS, MODE_PRIVATE).getInt("userid", 0);
		new httpgethistory().execute();
	}

	/**
	 * Overridden so the system back key plays the same animation as the back image.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
	}

	/**
	 * Appends to the shared results list, which refreshList later hands to the adapter.
	 */
	private void loadListData(int order_id,String order_placed_date,String order_placed_time,String order_total,String ord_payment_method,String status )
	{
		item = new CartHistoryItem(order_id,order_placed_date,order_placed_time,order_total,ord_payment_method,status);		
		results.add(item);
	}

	private void refreshList()
	{
		// A new adapter is created over the whole results list each time.
		listview.setAdapter(new CartHistoryAdapter(context,results));
	}

	private class httpgethistory extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			// The user can dismiss the dialog, but the task keeps running and onPostExecute still
			// calls dismiss.
			pDialog.setCancelable(true);
			pDialog.show();
		}
		protected String doInBackground(String... args) { 
			// This value is returned unchanged when a TimeoutException is caught. onPostExecute
			// then cannot parse it as JSON and shows the network error.
			String js="Time Out!";
			try {
				Log.d("", user_Id+"");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("Method", "last10orders"));
				nameValuePairs.add(new BasicNameValuePair("user_Id", user_Id+""));							
				nameValuePairs.add(new BasicNameValuePair("access_token", token));
				js=HTTP.executeHttpPost(getResources().getText(R.string.serverurl).toString(), nameValuePairs);
			}
			catch(TimeoutException e)
			{
			}
			catch(Exception e){
				e.printStackTrace();
				// Any other failure returns this text, which also fails JSON parsing, leaves the
				// list empty and shows the network error.
				js="Server Problem!";
			}
			return js;		
		}
		protected void onPostExecute(String result) { 
			Log.d("server resp", result);
			pDialog.dismiss();
			JSONObject jsonobj;
			JSONArray jsonArray;
			try {
				jsonobj = new JSONObject(result);
				// Orders are read only when the reply contains an "error" key; any other reply
				// shows the no-orders toast. A missing "Orders" array throws and ends in the
				// network error toast.
				if(jsonobj.has("error"))
				{
					jsonArray= jsonobj.getJSONArray("Orders"); 
					Log.d("server reply", jsonArray.toString());
					for (int i = 0; i < jsonArray.length(); i++)// looping
					{
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						String status;
						// An order without a status field is shown with "|" as its status.
						if(jsonObj.has("status"))
							status=jsonObj.getString("status");
						else
							status="|";

						// A missing required field throws JSONException and stops the loop. Rows
						// added before it stay in results, but refreshList is skipped.
						loadListData(
								jsonObj.getInt("order_id"),
								jsonObj.getString("order_placed_date"),
								jsonObj.getString("order_placed_time"),
								jsonObj.getString("order_total"),
								jsonObj.getString("ord_payment_method"),
								status
								);
					}
					
					// The adapter is set once, after every order has been added.
					refreshList();
				}
				else
					Toast.makeText(context, "Keine Bestellungen gefunden", Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "NETWORK FEHLER", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
