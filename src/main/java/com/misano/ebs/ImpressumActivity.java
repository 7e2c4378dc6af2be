package com.misano.ebs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.elnoro.varel.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows three paged tabs built from two JSON intent extras. The AGB and Datenschutz buttons load a
 * server page and open it in HtmlActivity.
 */
public class ImpressumActivity extends FragmentActivity {
	JSONObject impressumobj, impressumobj0;
	Context context = this;
	String address = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.impressum);

		if (getIntent() != null) {
			Intent intent = getIntent();

			try {
				// A JSONException here leaves this object unset, and impressumobj0 after it as
				// well. The catch only prints the trace.
				impressumobj = new JSONObject(intent.getStringExtra("impressum"));
				impressumobj0 = new JSONObject(intent
						.getStringExtra("impressum0"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Must run after the extras are parsed, because the adapter receives both objects at
		// construction.
		initialisePaging();

		/**** Button Back ******/
		ImageView btnback = (ImageView) findViewById(R.id.btn_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Follows finish() so that closing this screen plays these animations instead of
				// the default one.
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

			}
		});

		/*** Button AGB ****/
		Button btnagbs = (Button) findViewById(R.id.btnagbs);
		btnagbs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task is handed address at execute(), so it must be set before.
				address = getResources().getText(R.string.serverurlagbs)
						.toString();
				new JSONParse().execute(address);

			}
		});

		/*** Button Datenschutz ****/
		Button btndaten = (Button) findViewById(R.id.btndaten);
		btndaten.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				address = getResources().getText(R.string.serverurldaten)
						.toString();
				new JSONParse().execute(address);

			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * Fetches the given address with GET and opens HtmlActivity with the result, even when that
	 * result is an error text, unless the dialog was cancelled or the screen is gone.
	 */
	private class JSONParse extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ImpressumActivity.this.context);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			// Cancelling the dialog leaves the request running, but onPostExecute then opens
			// nothing.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			// Kept when TimeoutException is thrown, so HtmlActivity then receives "Time Out!" as
			// its html.
			String json = "Time Out!";
			try {

				json = HTTP.executeHttpGet(args[0]);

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

			// The user cancelled the dialog, or the screen was destroyed (left or rotated).
			if (!pDialog.isShowing() || isDestroyed())
				return;

			pDialog.dismiss();

			Intent htmlIntent = new Intent(context, HtmlActivity.class);

			Bundle databundle = new Bundle();
			databundle.putString("html", json);

			htmlIntent.putExtras(databundle);

			startActivity(htmlIntent);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		}

	}

	private PagerAdapter mPagerAdapter;
	PageIndicator mIndicator;

	private void initialisePaging() {

		// The adapter's page count is this list's size. A fourth fragment here would add a page
		// served by the adapter's default branch. The empty arguments let a page whose JSON
		// failed show empty fields.
		List<Fragment> fragments = new Vector<Fragment>();
		fragments.add(Fragment.instantiate(this, Tab1Fragment.class.getName(), new Bundle()));
		fragments.add(Fragment.instantiate(this, Tab2Fragment.class.getName(), new Bundle()));
		fragments.add(Fragment.instantiate(this, Tab3Fragment.class.getName(), new Bundle()));

		this.mPagerAdapter = new PagerAdapter(
				super.getSupportFragmentManager(), fragments, "kkk",
				impressumobj, impressumobj0);

		ViewPager pager = (ViewPager) super.findViewById(R.id.viewpager);
		pager.setAdapter(this.mPagerAdapter);
		pager.setCurrentItem(0);

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(pager);

	}

}
