/*
 * Lets the signed-in user change their password. onCreate reads the saved user id from shared
 * preferences and fetches an access token. The submit button checks the three fields and then
 * starts JSONParse. That task posts the method name, the ResId resource, the user id, the new and
 * old passwords and the token to the server URL resource. It then reads the "error" field of the
 * JSON reply to pick a toast and decide whether to close the screen. The click handler and the
 * task share oldpass, newpass and token through fields, so the token must be set in onCreate
 * before any submit.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnoro.varel.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity {
	Context context= this;
	String oldpass,newpass,cpass,token;
	int user_Id;
	String user_name;
	public static final String MY_PREFS = "SharedPreferences";
	SharedPreferences sharePref;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//for hiding title bar
        setContentView(R.layout.change_password);  
        sharePref=getSharedPreferences(MY_PREFS, MODE_PRIVATE);
		// Falls back to 0 when no "userid" was saved, and that 0 is then sent as the username.
		user_Id= sharePref.getInt("userid",0);
		
		ImageView btnback=(ImageView)findViewById(R.id.btn_back);
		btnback.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);	
			}			
		});
		
		
		
		findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 oldpass = ((EditText)findViewById(R.id.oldpass)).getText().toString();
				 newpass = ((EditText)findViewById(R.id.newpass)).getText().toString();
				 cpass = ((EditText)findViewById(R.id.cpass)).getText().toString();
				// If any field is empty, the click does nothing and shows no message.
				if(!cpass.equals("") &&!oldpass.equals("") && !newpass.equals(""))
				{
					// The confirmation must match the new password first, and only then must the
					// new one differ from the old. For example, old "a", new "a", confirm "a"
					// passes this check and stops at the next one with a toast.
					if(cpass.equals(newpass + ""))
					{
						if(cpass.equals(oldpass + ""))
						{
							Toast.makeText(context, "Altes und neues Passwort konnte nicht gleich sein", Toast.LENGTH_LONG).show();
						}else{		
						new JSONParse().execute();
						}
					}
					else
					{
						Toast.makeText(context, "Neues Passwort stimmt nicht zu", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		//get authentication token
						ServerAuthentication sa =  new ServerAuthentication();
						// The token is fetched once per onCreate, and the background task reads it
						// from the field.
						token = sa.getToken_2(context);
    }
    
    @Override
	public void onBackPressed() {
    	super.onBackPressed();
    	overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
        
    
    //passchange task
  	private class JSONParse extends AsyncTask<String, String, String> {
  		private ProgressDialog pDialog;
  		@Override
  		protected void onPreExecute() {
  			super.onPreExecute();
  			pDialog = new ProgressDialog(context);
  			 pDialog.setMessage("Please Wait ...");
  			 pDialog.setIndeterminate(false);
  			 // Cancelling the dialog does not stop the task, so onPostExecute still runs and may
  			 // still finish the screen.
  			 pDialog.setCancelable(true);
  		    pDialog.show();
  		}

  		@Override
  		protected String doInBackground(String... args) {
  			// The task returns this default unchanged when TimeoutException is caught, and "Server
  			// Problem!" for any other exception. Neither is JSON, so onPostExecute goes to the
  			// JSONException branch and shows no toast.
  			String response = "Time Out!";
  			try {  
  			      // The capacity of 2 is only a starting size, and the list grows to hold six
  			      // pairs.
  			      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);  
  			      nameValuePairs.add(new BasicNameValuePair("Method", "passChange")); 
  			      nameValuePairs.add(new BasicNameValuePair("ResId", getResources().getText(R.string.ResId).toString()));
  			      nameValuePairs.add(new BasicNameValuePair("username", user_Id+"")); 
  				  nameValuePairs.add(new BasicNameValuePair("password", newpass)); 
  				  nameValuePairs.add(new BasicNameValuePair("oldpassword", oldpass));
  				  nameValuePairs.add(new BasicNameValuePair("access_token", token));
  			      response=HTTP.executeHttpPost(getResources().getText(R.string.serverurl).toString(), nameValuePairs);
  			    } 
  			    catch(TimeoutException e)   
  			    {  
  			    } 
  			    catch (Exception e) {  
  			       e.printStackTrace(); response = "Server Problem!";  
  		    } 
  		    return response; 
  		}
  	    @Override
  	    protected void onPostExecute(String result) {
                Log.d("server response",result+"");
  	    	pDialog.dismiss();  	    				
  	    	try {
				JSONObject json=new JSONObject(result);
				// Success requires the "error" value to be exactly the string "false", and any
				// other value shows the failure toast. A reply without an "error" key throws
				// JSONException instead.
				if(json.getString("error").equals("false"))
				{
				Toast.makeText(getApplicationContext(), "Passwort wurde ge\u043f\u0457\u0405ndert", Toast.LENGTH_LONG).show();
				finish();
				}else
				{
					Toast.makeText(context, "Passwort wurde nicht ge\u043f\u0457\u0405ndert", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
  	    } 
  	}   
}
