/*
 * Shows the menu items of one category. onCreate reads the session token and minimum order value
 * from the settings store, fills the header and footer, and starts a background POST whose JSON
 * reply becomes MenuItem rows in the list. The footer's cart line is set from CartLocalStorage in
 * onCreate and again in onResume, so it catches up after other screens change the count. Back
 * closes the screen with a slide animation, and the cart button closes it before opening
 * CartActivity.
 */
package com.misano.ebs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoro.varel.R;
import com.misano.ebs.adopters.MenuAdopter;
import com.misano.ebs.adopters.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsActivity extends Activity {

	public Context context = ItemsActivity.this;

	MenuItem item;
	/**
	 * Backs the list adapter. Rows are only appended, one per parsed menu entry.
	 */
	ArrayList<MenuItem> results = new ArrayList<MenuItem>();
	/**
	 * Kept from the intent, while the request reads the CatId extra from the intent again. Both
	 * default to 0 when the extra is absent.
	 */
	int catID;
	String token;
	ListView listview;
	Intent intent;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		overridePendingTransition(R.anim.animation3, R.anim.animation1);
	}
	
	// Pads the bottom texts on screens smaller than 4 inches
	private void uiConfig(Boolean res) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int dens = dm.densityDpi;
		// Diagonal in inches from pixels and density: 480 x 800 at 240 dpi gives 2 and 3.33
		// inches, and sqrt(4 + 11.1) ≈ 3.89, so the padding is applied.
		double wi = (double) width / (double) dens;
		double hi = (double) height / (double) dens;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x + y);
		// onCreate passes false, so padding happens only from onResume. The first text is trimmed
		// before padding, and onResume resets the second just before this call, so repeated
		// resumes do not pile up spaces.
		if (screenInches < 4 && res) {
			((TextView) findViewById(R.id.bottombottom)).setText(((TextView) findViewById(R.id.bottombottom)).getText().toString().trim() + "          ");
			((TextView) findViewById(R.id.bottomtop)).setText(((TextView) findViewById(R.id.bottomtop)).getText() + "           ");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		CartLocalStorage c = new CartLocalStorage(context);
		// Recounted on every resume, so changes made on the cart screen show up here.
		if(c.getCountItems()==0){
			((TextView) findViewById(R.id.bottomtop)).setText("Warenkorb ist leer");
		}
		else{
			((TextView) findViewById(R.id.bottomtop)).setText(c.getCountItems()+" Artikel");
		}
		uiConfig(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.salate);
		listview = (ListView) findViewById(R.id.cartlist);

		ServerAuthentication sa = new ServerAuthentication();
		token = sa.getToken_2(context);

		intent = getIntent();

		((TextView) findViewById(R.id.bottombottom)).setText("Mindestbestellwert " + sa.getMin(context) + ",00 €");
		
		((TextView) findViewById(R.id.viewtitle)).setText(intent.getStringExtra("Title"));

		catID = intent.getIntExtra("CatId", 0);

		new getMenuItemsThread().execute();

		/**** Button Back ******/
		ImageView btnback = (ImageView) findViewById(R.id.btn_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.animation3, R.anim.animation1);

			}
		});

		/**** Button Warenkorb ******/
		Button btncart = (Button) findViewById(R.id.btncart);
		btncart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cartIntent = new Intent(context, CartActivity.class);
				// finish() runs first, so this screen is not left beneath the cart on the back
				// stack.
				finish();
				startActivity(cartIntent);
			}
		});
		
		//loading cart storage
		CartLocalStorage c = new CartLocalStorage(context);
		if(c.getCountItems()==0){
			((TextView) findViewById(R.id.bottomtop)).setText("Warenkorb ist leer");
		}
		else{
			((TextView) findViewById(R.id.bottomtop)).setText(c.getCountItems()+" Artikel");
		}
		
		// With false this call changes nothing; the padding is left to onResume, which follows
		// onCreate.
		uiConfig(false);
		
	}

	// /// END onCreate

	private class getMenuItemsThread extends
			AsyncTask<String, String, String> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ItemsActivity.this.context);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			// Stays "Time Out!" on timeout and becomes "Server Problem!" on other errors. Neither
			// text parses as JSON, so onPostExecute then leaves the list empty and shows the
			// network error.
			String json = "Time Out!";
			try {
				Intent intent = getIntent();

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				// The POST form fields are the method name, the category id as decimal text, and
				// the token read in onCreate, which is an empty string when none is stored.
				nameValuePairs.add(new BasicNameValuePair("Method", "getMenus"));
				nameValuePairs.add(new BasicNameValuePair("CatId", ""
						+ intent.getIntExtra("CatId", 0)));
				nameValuePairs.add(new BasicNameValuePair("access_token", token));

				json = HTTP.executeHttpPost(getResources()
						.getText(R.string.serverurl).toString(), nameValuePairs);

			} catch (TimeoutException e) {

			} catch (Exception e) {
				e.printStackTrace();
				json = "Server Problem!";
			}
			return json;
		}

		@Override
		protected void onPostExecute(String json) {

			try {

				Log.d("output", "" + json);
				// A JSONException here or in the loop comes from a non-JSON reply, a missing Menu
				// key or field, or an empty prices array. Items added before the failure stay
				// listed, and a toast reports the error.
				JSONObject jsonobj = new JSONObject(json);
				JSONArray jsonArray = jsonobj.getJSONArray("Menu");

				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);

					JSONArray j = jsonObj.getJSONArray("prices");
					int numberOfItemsInResp = j.length();
					Log.d("numberOfItemsInResp", "" + numberOfItemsInResp);

					// Id, LiterPrice, pfand and ShowLiterPrice come from the first price entry
					// only. The whole prices array is passed on as a JSON string.
					JSONObject jo = j.getJSONObject(0);

					int id = jo.getInt("Id");

					loadListData(id, jsonObj.getString("Title"),
							jsonObj.getString("Desc"),
							jsonObj.getString("price"),
							jsonObj.getJSONArray("prices").toString(),
							jo.getString("LiterPrice"),
							jo.getString("pfand"), jo.getInt("ShowLiterPrice"));



					// The adapter is rebuilt after each entry, so rows already parsed appear even
					// if a later entry fails.
					refreshList();

					Log.d("server reply>>>>>>" + id,
							jsonObj.getJSONArray("prices").toString());

				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "NETWORK FEHLER", Toast.LENGTH_SHORT).show();
			}

			// Outside the try, so the dialog closes on success and on parse failure alike.
			pDialog.dismiss();
		}

	}

	private void loadListData(int id, String title, String amount,
			String description, String prices, String ltrPrice,
			String pfand, int showLtrPrice) {
		
		item = new MenuItem(id, title, amount, description, prices,
				ltrPrice, pfand, showLtrPrice);
		results.add(item);

	}

	// / refresh list adapter

	private void refreshList() {
		listview.setAdapter(new MenuAdopter(context, results));
	}

	// Only the first price entry is checked
	private int checkSetid(JSONArray jsonArray) {
		// Returns 1 when the first entry's Setid is non-zero. Otherwise it returns 0, which
		// includes an empty array and a missing Setid key, whose exception is caught below.
		int result = 0;

		try {

			if (jsonArray.length() > 0) {
				JSONObject jsonObj = jsonArray.getJSONObject(0);

				Log.d("server reply...........", jsonObj.toString());

				if (jsonObj.getInt("Setid") != 0) {
					result = 1;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

}
