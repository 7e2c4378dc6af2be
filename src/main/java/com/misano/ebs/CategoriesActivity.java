/*
 * Loads the category list from the server and shows it, with the cart count and the minimum order
 * value in the bottom bar. onCreate reads the token and minimum from ServerAuthentication and
 * starts getCatAndSubCatThread. That task posts Method, ResId and access_token, reads the
 * "Catagory" array and fills results through loadListData, resetting the adapter as it goes. The
 * cart button opens CartActivity. Back always starts MainActivity and finishes this screen;
 * onResume recounts the cart so changes made in CartActivity show up on return.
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

import com.elnoro.varel.R;
import com.misano.ebs.activities.MainActivity;
import com.misano.ebs.adopters.CategoriesAdopter;
import com.misano.ebs.adopters.CategoriesItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesActivity extends Activity{
	public Context context = this;
	ArrayList<CategoriesItem> results = new ArrayList<CategoriesItem>();
	CategoriesItem item;
	ListView listview;
	String token;

	@Override
	public void onResume() 
	{
		super.onResume();
		CartLocalStorage c = new CartLocalStorage(context);
		if(c.getCountItems()==0)
		((TextView) findViewById(R.id.bottomtop)).setText("Warenkorb ist leer");
		else
		((TextView) findViewById(R.id.bottomtop)).setText(c.getCountItems()+" Artikel");
		// onCreate passes false, so padding is applied only here, after the count text has been
		// reset.
		uiConfig(true);
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.categories);
		listview = (ListView) findViewById(R.id.cartlist);

		ServerAuthentication sa = new ServerAuthentication();
		token = sa.getToken_2(context);
		((TextView) findViewById(R.id.bottombottom)).setText("Mindestbestellwert "+sa.getMin(context)+",00 €");
		

		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
				overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
			}
		});


		Button btn_cart = (Button) findViewById(R.id.btncart);
		btn_cart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent cartIntent = new Intent(context, CartActivity.class);
				startActivity(cartIntent);
			}
		});

		CartLocalStorage c = new CartLocalStorage(context);
		if(c.getCountItems()==0)
			((TextView) findViewById(R.id.bottomtop)).setText("Warenkorb ist leer");
		else
			((TextView) findViewById(R.id.bottomtop)).setText(c.getCountItems()+" Artikel");
		
		new getCatAndSubCatThread().execute();

		uiConfig(false);
	}

	@Override
	public void onBackPressed() {
		// Back does not return to whatever screen came before; it always starts MainActivity and
		// finishes this one.
		startActivity(new Intent(this, MainActivity.class));
		finish();
		overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
	}

	// Pads the bottom bar texts on small screens (diagonal under 4 inches)
	private void uiConfig(Boolean res)
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int dens=dm.densityDpi;
		double wi=(double)width/(double)dens;
		double hi=(double)height/(double)dens;
		double x = Math.pow(wi,2);
		double y = Math.pow(hi,2);
		// The diagonal comes from pixels divided by dpi. For example, 480x800 at 240 dpi gives
		// about 3.89 inches, which is below 4, so the texts are padded.
		double screenInches = Math.sqrt(x+y);
		if(screenInches<4 && res)
		{
			TextView btn = (TextView) findViewById(R.id.bottombottom);
			// bottombottom is set only in onCreate, so trimming keeps it from growing by ten
			// spaces on each resume.
			btn.setText(btn.getText().toString().trim()+"          ");				
			btn = (TextView) findViewById(R.id.bottomtop);
			btn.setText(btn.getText()+"           ");
		}
	}

	private void loadListData(int id, String title, String  parentId, String  description, String  children )
	{   
		item = new CategoriesItem(id,title,parentId,description,children);		
		results.add(item);
	}

	private void refreshList()
	{
		listview.setAdapter(new CategoriesAdopter(context,results));
	}

	private class getCatAndSubCatThread extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Bitte Warten ...");
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled and stays up until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}
		protected String doInBackground(String... args) { 
			// This text is returned when a timeout is caught. It is not JSON, so parsing fails and
			// only a stack trace is printed.
			String js="Time Out!";
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("Method", "CatAndSubCat"));
				// ResId is read from a string resource, like the server URL.
				nameValuePairs.add(new BasicNameValuePair("ResId", getResources().getText(R.string.ResId).toString()));							
				nameValuePairs.add(new BasicNameValuePair("access_token", token));
				js=HTTP.executeHttpPost(getResources().getText(R.string.serverurl).toString(), nameValuePairs);
			}
			catch(TimeoutException e)
			{
			}
			catch(Exception e){
				e.printStackTrace();
				js="Server Problem!";
			}
			return js;		
		}
		protected void onPostExecute(String result) { 
			Log.d("server reply", result);
			JSONObject jsonobj;
			JSONArray jsonArray;
			try {
				jsonobj = new JSONObject(result);
				// The code reads the keys "Catagory" and "SubCatagory" as spelled here; any other
				// spelling in the reply throws JSONException.
				jsonArray= jsonobj.getJSONArray("Catagory"); 
				for (int i = 0; i < jsonArray.length(); i++)// looping
				{
					JSONObject jsonObj = jsonArray.getJSONObject(i);


					// parentId is passed as an empty string, and children carries the SubCatagory
					// array turned back into JSON text.
					loadListData(
							jsonObj.getInt("Id"),
							jsonObj.getString("Title"),
							"",
							jsonObj.getString("Desc"),
							jsonObj.getJSONArray("SubCatagory").toString()
							);
					// Called inside the loop, so the adapter is rebuilt after each category. If a
					// later row fails to parse, the rows already added stay on screen.
					refreshList();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This runs after the try/catch, so the dialog closes even when parsing fails.
			pDialog.dismiss();
		}
	}
}
