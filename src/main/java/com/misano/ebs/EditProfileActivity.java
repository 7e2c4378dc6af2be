/*
 * Lets the user view and edit their profile: on create it fetches the postal-code list for the
 * configured ResId, fills the postal-code spinner, then loads the user's saved profile to prefill
 * the text fields and preselect the saved postcode and area. Picking a postcode rebuilds the area
 * spinner from parallel lists holding every entry with that code, and the save button posts the
 * edited fields. Three AsyncTasks share the list fields, jsonArray and token: getPostalcodesThread
 * runs first and starts HttpGetuserdata, while JSONParse runs on each save click and reads
 * jsonArray from the first fetch. A successful save stores the chosen postcode, area and matching
 * minimum in shared preferences.
 */
package com.misano.ebs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.elnoro.varel.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends Activity {

	Context context = this;

	/**
	 * _postalcodes backs the postal spinner and holds each postcode once, in server order;
	 * _postalids keeps, at the same index, the id of the first entry seen with that postcode.
	 */
	ArrayList<String> _postalcodes = new ArrayList<String>();
	ArrayList<Integer> _postalids = new ArrayList<Integer>();
	/**
	 * These three lists are parallel: index i gives postcode, area and id of the i-th accepted
	 * entry, repeats included, so one postcode can map to several areas.
	 */
	ArrayList<String> _allpostalcode = new ArrayList<String>();
	ArrayList<String> _allpostalarea = new ArrayList<String>();
	ArrayList<Integer> _allpostalid = new ArrayList<Integer>();
	/**
	 * Rebuilt on every postcode choice to back the area spinner; _areaids[pos] is the id of the
	 * area shown at spinner position pos.
	 */
	ArrayList<String> _areacodes = new ArrayList<String>();
	ArrayList<Integer> _areaids = new ArrayList<Integer>();

	/**
	 * _areacode is the id of the selected area; _postalcode is the selected postcode text, which
	 * is what the update sends as bill_pcode.
	 */
	int _areacode;
	String _postalcode;
	SharedPreferences sharePref;
	public static final String MY_PREFS = "SharedPreferences";

	Spinner postalcodes;
	Spinner areacodes;

	/**
	 * Copied from the EditTexts on the UI thread when save is clicked, then read by JSONParse in
	 * the background.
	 */
	String fname;
	String lname;
	String company;
	String pno;
	String street;
	String hno;

	/**
	 * The raw PostalCodes array from the first fetch, kept so a successful save can look up the
	 * "min" value of the chosen postcode and area.
	 */
	JSONArray jsonArray;

	int user_Id;

	String token;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.edit_profile);

		sharePref = getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);

		// 0 when no user id is stored, and that 0 is then sent as user_Id.
		user_Id = sharePref.getInt("userid", 0);

		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			}
		});

		postalcodes = (Spinner) findViewById(R.id.postalcodes);
		areacodes = (Spinner) findViewById(R.id.areacodes);

		findViewById(R.id.btn).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {

						fname = ((EditText) findViewById(R.id.fname)).getText()
								.toString();
						lname = ((EditText) findViewById(R.id.lname)).getText()
								.toString();
						company = ((EditText) findViewById(R.id.company))
								.getText().toString();
						pno = ((EditText) findViewById(R.id.pno)).getText()
								.toString();
						street = ((EditText) findViewById(R.id.street))
								.getText().toString();
						hno = ((EditText) findViewById(R.id.hno)).getText()
								.toString();

						new JSONParse().execute();
					}
				});

		// The token is fetched before any task starts at the end of onCreate, since all three
		// requests send it as access_token.
		ServerAuthentication sa = new ServerAuthentication();
		token = sa.getToken_2(context);

		// Rebuilds the area spinner for the chosen postcode. Example: entries (12345, Nord, 1),
		// (12345, Sued, 2), (67890, West, 3); choosing 12345 gives _areacodes [Nord, Sued] and
		// _areaids [1, 2].
		postalcodes
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						_postalcode = _postalcodes.get(pos);

						// New lists rather than cleared ones, so the adapter created below gets
						// its own backing list and _areaids stays aligned with it.
						_areacodes = new ArrayList<String>();
						_areaids = new ArrayList<Integer>();

						// A postcode with no matching entry leaves both lists empty, so the area
						// spinner shows nothing.
						if (_allpostalcode.contains(_postalcodes.get(pos))) {

							Log.d("", "....1");

							for (int i = 0; i < _allpostalcode.size(); i++) {

								Log.d("", _allpostalcode.get(i) + ">>"
										+ _postalcodes.get(pos));

								if (_allpostalcode.get(i).equals(
										_postalcodes.get(pos))) {

									_areacodes.add(_allpostalarea.get(i));
									Log.d("", "....if");

									_areaids.add(_allpostalid.get(i));

								}
							}
						}
						ArrayAdapter<String> _areacodesadapter = new ArrayAdapter<String>(
								context,
								android.R.layout.simple_spinner_item,
								_areacodes);

						// Drop down layout style - list view with radio button
						_areacodesadapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						// attaching data adapter to spinner
						areacodes.setAdapter(_areacodesadapter);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// Maps the spinner position to an id through _areaids, which relies on _areaids being
		// built in the same order as the adapter just attached.
		areacodes
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						_areacode = _areaids.get(position);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// Starts the load chain; the profile request is launched only from this task's
		// onPostExecute, so prefill always sees the postcode lists filled.
		new getPostalcodesThread().execute();

	}

	@Override
	public void onStart() {
		super.onStart();

		((ImageView) findViewById(R.id.imgname))
				.setImageResource(R.drawable.name);
		((ImageView) findViewById(R.id.imgname1))
				.setImageResource(R.drawable.name);
		((ImageView) findViewById(R.id.imgfirm))
				.setImageResource(R.drawable.firm);
		((ImageView) findViewById(R.id.imgphone))
				.setImageResource(R.drawable.phone1);
		((ImageView) findViewById(R.id.imgstreet))
				.setImageResource(R.drawable.street);
		((ImageView) findViewById(R.id.imghome))
				.setImageResource(R.drawable.home);
		((ImageView) findViewById(R.id.imgdownarrow))
				.setImageResource(R.drawable.downarrow);
		((ImageView) findViewById(R.id.imgdownarrow1))
				.setImageResource(R.drawable.downarrow);
	}

	/**
	 * Uses the same slide transition as the back button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

	}

	/**
	 * Requests Method GetPcodeByResId, splits the PostalCodes reply into the list fields and the
	 * postal spinner, then starts HttpGetuserdata.
	 */
	private class getPostalcodesThread extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so input is blocked until onPostExecute dismisses it on either the
			// success or the JSON-failure path.
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// The "Time Out!" and "Server Problem!" strings are not JSON. onPostExecute then fails
			// to parse them, dismisses the dialog and shows the network error.
			String json = "Time Out!";

			// Building Parameters
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs
						.add(new BasicNameValuePair("Method", "GetPcodeByResId"));

				nameValuePairs.add(new BasicNameValuePair("ResId",
						getResources().getText(R.string.ResId).toString()));
				nameValuePairs
						.add(new BasicNameValuePair("access_token", token));
				json = HTTP
						.executeHttpPost(
								getResources().getText(R.string.serverurl)
										.toString(), nameValuePairs);

			} catch (TimeoutException e) {

			} catch (Exception e) {
				e.printStackTrace();
				json = "Server Problem!";
			}
			return json;
		}

		@Override
		protected void onPostExecute(String json) {

			Log.d("server reply", json);

			JSONObject jsonobj;
			try {

				jsonobj = new JSONObject(json);

				jsonArray = jsonobj.getJSONArray("PostalCodes");
				Log.d("server reply", "" + jsonArray.toString());
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObj = jsonArray.getJSONObject(i);

					// Entries whose area is "Abholen" go into neither the spinner nor the parallel
					// lists, so that area can never be chosen here.
					if (!jsonObj.getString("area").equals("Abholen")) {

						//unique postal codes only
						if(!_postalcodes.contains(jsonObj.getString("pcode")))
						{
							_postalcodes.add(jsonObj.getString("pcode"));
							_postalids.add(jsonObj.getInt("id"));
						}

						// Every accepted entry is appended here, even when its postcode was
						// already listed; lists are never cleared, so each run of this task adds
						// to them.
						_allpostalarea.add(jsonObj.getString("area"));
						_allpostalcode.add(jsonObj.getString("pcode"));
						_allpostalid.add(jsonObj.getInt("id"));

					}

				}

				ArrayAdapter<String> _postalcodesadapter = new ArrayAdapter<String>(
						context, android.R.layout.simple_spinner_item,
						_postalcodes);

				// Drop down layout style - list view with radio button
				_postalcodesadapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				// attaching data adapter to spinner
				postalcodes.setAdapter(_postalcodesadapter);

				// Dismissed before the next task starts, since HttpGetuserdata shows its own
				// dialog.
				pDialog.dismiss();

				new HttpGetuserdata().execute();

			} catch (JSONException e) {
				e.printStackTrace();
				pDialog.dismiss();
				Toast.makeText(context, "NETWORK FEHLER", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Sends Method updateuser with the snapshotted fields and the current spinner selections; on
	 * success it saves the choice locally and closes the screen.
	 */
	private class JSONParse extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String json = "Time Out!";

			// Building Parameters
			try {

				// If the area spinner has no selection, getSelectedItem returns null, this call
				// throws, the generic catch sets "Server Problem!", and the update is reported as
				// failed.
				Log.d("data ." + areacodes.getSelectedItem().toString() + ".",
						fname + "" + lname + "" + company + "" + pno + ""
								+ street + "" + hno
								+ (areacodes.getSelectedItem().toString()
										.equals("Abholen") ? "|" : ""
										+ _postalcode));

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);

				nameValuePairs
						.add(new BasicNameValuePair("Method", "updateuser"));

				nameValuePairs.add(new BasicNameValuePair("ResId",
						getResources().getText(R.string.ResId).toString()));

				nameValuePairs
						.add(new BasicNameValuePair("user_Id", "" + user_Id));
				nameValuePairs.add(new BasicNameValuePair("f_name", fname));
				nameValuePairs.add(new BasicNameValuePair("l_name", lname));
				nameValuePairs.add(new BasicNameValuePair("phone", pno));
				nameValuePairs.add(new BasicNameValuePair("bill_address",
						street));
				nameValuePairs.add(new BasicNameValuePair("bill_no", hno));
				// bill_pcode is "|" when the selected area text is "Abholen", otherwise the
				// selected postcode, e.g. area "Nord" and postcode "12345" give "12345".
				nameValuePairs.add(new BasicNameValuePair("bill_pcode",
						areacodes.getSelectedItem().toString().equals("Abholen") ? "|"
								: ""
										+ _postalcode));
				nameValuePairs.add(new BasicNameValuePair("companyName",
						company));
				// bill_area is "|" when the selected area is a single space, otherwise the area
				// text itself.
				nameValuePairs.add(new BasicNameValuePair("bill_area",
						areacodes.getSelectedItem().toString().equals(" ") ? "|"
								: areacodes.getSelectedItem().toString()));
				nameValuePairs
						.add(new BasicNameValuePair("access_token", token));

				json = HTTP
						.executeHttpPost(
								getResources().getText(R.string.serverurl)
										.toString(), nameValuePairs);

			} catch (TimeoutException e) {

			} catch (Exception e) {
				e.printStackTrace();
				json = "Server Problem!";
			}
			return json;
		}

		@Override
		protected void onPostExecute(String json) {

			Log.d("server response", "" + json);
			try {
				JSONObject jsonObject = new JSONObject(json);

				// The "error" value is compared as the string "false". A reply without that key
				// throws, and the catch shows that the profile was not updated.
				if (jsonObject.getString("error").equals("false")) {
					Log.d("API resposnce", "false");

					// Update succeeded: store the chosen postcode and area locally
					SharedPreferences.Editor editor = sharePref.edit();

					// Stores the spinner texts, not ids, under "pcodeid" and "area".
					editor.putString("pcodeid", ""
							+ postalcodes.getSelectedItem().toString());
					editor.putString("area", ""
							+ areacodes.getSelectedItem().toString());

					// Finds the entry whose area and pcode both equal the selection and stores its
					// "min" as "levelmin"; with several matches the last one wins, with none the
					// old value stays.
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonObj = jsonArray.getJSONObject(i);

						if (jsonObj
								.getString("area")
								.equals(""
										+ areacodes.getSelectedItem()
												.toString())
								&& jsonObj
										.getString("pcode")
										.equals(""
												+ postalcodes
														.getSelectedItem()
														.toString()))

							editor.putInt("levelmin", jsonObj.getInt("min"));

					}
					// commit writes synchronously, so the values are stored before the screen
					// finishes.
					editor.commit();

					// The same postcode and area are also handed to ServerAuthentication.
					ServerAuthentication sa = new ServerAuthentication();
					sa.addPcode(context, ""
							+ postalcodes.getSelectedItem().toString());
					sa.addArea(context, ""
							+ areacodes.getSelectedItem().toString());

					Toast.makeText(
							getApplicationContext(),"Ihr Profil wurde erfolgreich aktualisiert", Toast.LENGTH_LONG)
							.show();

					finish();
					overridePendingTransition(R.anim.pull_in_left,
							R.anim.push_out_right);

				} else {
					Toast.makeText(getApplicationContext(),"Ihe Profil wurde nicht aktualisiert", Toast.LENGTH_LONG)
							.show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),"Ihe Profil wurde nicht aktualisiert", Toast.LENGTH_LONG)
						.show();
			}

			// Reached after success, failure and parse errors alike, so the dialog always closes.
			pDialog.dismiss();

		}
	}

	/**
	 * Requests Method userprofile for user_Id, fills the text fields from its "message" object and
	 * preselects the saved postcode and area.
	 */
	private class HttpGetuserdata extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String json = "Time Out!";

			// Building Parameters
			try {

				Log.d("data", fname + lname + company + pno + street + hno);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);

				nameValuePairs
						.add(new BasicNameValuePair("Method", "userprofile"));

				nameValuePairs
						.add(new BasicNameValuePair("user_Id", "" + user_Id));

				nameValuePairs
						.add(new BasicNameValuePair("access_token", token));

				json = HTTP
						.executeHttpPost(
								getResources().getText(R.string.serverurl)
										.toString(), nameValuePairs);

			} catch (TimeoutException e) {

			} catch (Exception e) {
				e.printStackTrace();
				json = "Server Problem!";
			}
			return json;
		}

		@Override
		protected void onPostExecute(String json) {

			Log.d("server response", "" + user_Id + "<<" + json);
			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(json);
				// Any missing key below throws JSONException, which skips the remaining fields and
				// the spinner preselection.
				jsonobj = jsonobj.getJSONObject("message");

				((EditText) findViewById(R.id.fname)).setText(jsonobj
						.getString("f_name"));
				((EditText) findViewById(R.id.lname)).setText(jsonobj
						.getString("l_name"));
				((EditText) findViewById(R.id.company)).setText(jsonobj
						.getString("companyName"));
				((EditText) findViewById(R.id.pno)).setText(jsonobj
						.getString("phone"));
				((EditText) findViewById(R.id.street)).setText(jsonobj
						.getString("bill_address"));
				((EditText) findViewById(R.id.hno)).setText(jsonobj
						.getString("bill_no"));

				Log.d("server response", "" + "code"
						+ jsonobj.getString("bill_pcode") + " area"
						+ jsonobj.getString("bill_area"));

				// Stays 0 when the saved bill_pcode is not in the list, so the first postcode is
				// then used.
				int setposition = 0;
				
				Log.d("testttt","" + _postalcodes.size());
				
				for (int i = 0; i < _postalcodes.size(); i++) {
					String pcode = _postalcodes.get(i);
					if (pcode.equals(jsonobj.getString("bill_pcode"))){
						postalcodes.setSelection(i);
						
						setposition = i;
						break;
					}
				}

				// Without postal codes there is nothing to preselect.
				if (_postalcodes.isEmpty()) {
					pDialog.dismiss();
					return;
				}

				// The area list is rebuilt here with the same filter as the postal listener, so
				// the saved area can be searched at once.
				_postalcode = _postalcodes.get(setposition);

				_areacodes = new ArrayList<String>();
				_areaids = new ArrayList<Integer>();

				if (_allpostalcode.contains(_postalcodes.get(setposition))) {

					Log.d("", "....1");

					for (int i = 0; i < _allpostalcode.size(); i++) {

						Log.d("", _allpostalcode.get(i) + ">>"
								+ _postalcodes.get(setposition));

						if (_allpostalcode.get(i).equals(
								_postalcodes.get(setposition))) {

							_areacodes.add(_allpostalarea.get(i));
							Log.d("", "....if");

							_areaids.add(_allpostalid.get(i));

						}
					}
				}
				ArrayAdapter<String> _areacodesadapter = new ArrayAdapter<String>(
						context, android.R.layout.simple_spinner_item,
						_areacodes);

				// Drop down layout style - list view with radio button
				_areacodesadapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				// attaching data adapter to spinner
				areacodes.setAdapter(_areacodesadapter);

				
				// Errors while matching the area are swallowed so the dialog below is still
				// dismissed.
				try {
				
					Log.d("testttt","size:" + _areacodes.size() + " area:" + jsonobj.getString("bill_area"));
					
					for (int i = 0; i < _areacodes.size(); i++) {
						String area = _areacodes.get(i);
						
						Log.d("testttt",i+" " + area);
						
						// Matches by area text; if the saved area is not in the list, no area is
						// preselected.
						if (area.equals(jsonobj.getString("bill_area"))){
							
							final int setposition1 = i;
							
							// Delay the selection so it is applied after the new adapter is laid out
							Handler handler = new Handler();
							   Runnable r = new Runnable() {
								     @Override
								     public void run() {
								    	 areacodes.setSelection(setposition1);
								     }
								};

								// Runs on the main thread 100 ms later.
								handler.postDelayed(r, 100);

							break;
						}
						else
						{
							Log.d("testttt","not set");
						}
					}

				} catch (Exception e) {
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Reached on success and after a JSON failure; only the empty-postcode path above
			// returns early with its own dismiss.
			pDialog.dismiss();

		}
	}
}
