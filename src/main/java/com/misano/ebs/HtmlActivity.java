/*
 * Shows the HTML passed in the "html" intent extra as styled, scrollable text, using a slide
 * transition on back.
 */
package com.misano.ebs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.elnoro.varel.R;

public class HtmlActivity extends Activity {
	
	TextView htmltext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.html_view);
		
		htmltext=(TextView) findViewById(R.id.htmltext);
		
		
		Intent intent=getIntent();
		
		
		// Removes every "Untitled" before Html.fromHtml parses the markup; replace is called on
		// the extra directly, so it must be present.
		htmltext.setText(Html.fromHtml(""+intent.getStringExtra("html").replace("Untitled", "")));
		htmltext.setMovementMethod(new ScrollingMovementMethod());
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

	}

}
