/*
 * Shows the contact details passed in by the starting intent and makes each one tappable. The
 * phone number opens another app through a tel: URI and the address through a mailto: URI. The
 * back arrow and the system back key both close the screen with the same slide-out animation.
 */
package com.misano.ebs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoro.varel.R;

/**
 * Shows the restaurant's phone and email from the extras "phone" and "email". Tapping the phone
 * opens the dialer, tapping the email opens a mail app.
 */
public class ContactActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before setContentView, because Android rejects window features once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contact);

		// Both extras are captured as final locals so that the click listeners can use them later.
		// A missing extra is null, so its view shows nothing and its URI text becomes "tel:null"
		// or "mailto:null".
		final String phone = getIntent().getStringExtra("phone");
		final String email = getIntent().getStringExtra("email");

		TextView phoneView = (TextView) findViewById(R.id.phone);
		phoneView.setText(phone);
		phoneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the number in the dialer and does not place the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			}
		});

		TextView emailView = (TextView) findViewById(R.id.email);
		emailView.setText(email);
		emailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Using ACTION_SENDTO with a mailto: URI limits the matching apps to those that
				// handle email addresses.
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
			}
		});

		ImageView btnback = (ImageView) findViewById(R.id.btn_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// This is called right after finish so that the slide-out animation replaces the
				// default exit animation.
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// This gives the back key the same exit animation as the back arrow.
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
}
