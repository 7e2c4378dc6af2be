/*
 * Shows the cart stored by CartLocalStorage as a list, with an item count in the bottom bar and
 * the minimum order value from ServerAuthentication.getMin. Checkout opens InvoiceActivity only
 * when the cart has rows and getTotalAmount reaches that minimum; otherwise it shows a toast.
 * onCreate and onResume both make a fresh CartLocalStorage, count view and adapter, so the list
 * and count match the database each time the screen returns. The field c is shared by these
 * methods and the checkout listener.
 */
package com.misano.ebs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.misano.ebs.adopters.CartAdopter;
import com.misano.ebs.adopters.CartItem;

import java.util.ArrayList;

public class CartActivity extends Activity{
	Context context = this;
	ArrayList<CartItem> results = new ArrayList<CartItem>();
	CartItem item;
	ListView listview;
	TextView count;
    public static final String MY_PREFS= "SharedPreferences";
	CartLocalStorage c = null;
	int min = 0;
	
	@Override
	public void onResume() 
	{
		super.onResume();
		c = new CartLocalStorage(context);
		count = (TextView) findViewById(R.id.bottomtop);
		if(c.getCountItems()==0)
			count.setText("Warenkorb ist leer");
		else
			count.setText(c.getCountItems()+" Artikel");
		// The adapter gets the count view and the list along with the items, not just the items.
		listview.setAdapter(new CartAdopter(context,c.getItems(), count, listview));
		uiConfig(true);
	}	

	// Pads the bottom bar texts on small screens (diagonal under 4 inches)
	private void uiConfig(Boolean res)
	{
	  DisplayMetrics dm = new DisplayMetrics();
	  getWindowManager().getDefaultDisplay().getMetrics(dm);
	  int width = dm.widthPixels;
	  int height = dm.heightPixels;
	  int dens=dm.densityDpi;
	  // Width and height in inches are pixels divided by dpi. For example, 480x800 at 240 dpi
	  // gives 2.0 by 3.33 inches, a diagonal of about 3.89, so the texts are padded.
	  double wi=(double)width/(double)dens;
	  double hi=(double)height/(double)dens;
	  double x = Math.pow(wi,2);
	  double y = Math.pow(hi,2);
	  double screenInches = Math.sqrt(x+y);
	  if(screenInches<4 && res)
	  {
		TextView btn = (TextView) findViewById(R.id.bottombottom);
		// The bottombottom text is set only in onCreate, so it is trimmed first; otherwise each
		// resume would keep adding spaces. bottomtop was just reset in onResume, so it needs no
		// trim.
		btn.setText(btn.getText().toString().trim()+"           ");				
		btn = (TextView) findViewById(R.id.bottomtop);
		btn.setText(btn.getText()+"           ");
	  }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cart);
		Log.d("----------", "1");
		listview = (ListView) findViewById(R.id.cartlist);
		ServerAuthentication sa= new ServerAuthentication();
		// getMin returns a string, and a value that is not an integer makes parseInt throw, which
		// ends onCreate.
		min  = Integer.parseInt(sa.getMin(context));
		TextView btn = (TextView) findViewById(R.id.bottombottom);
		btn.setText("Mindestbestellwert "+min+",00 €");
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
				overridePendingTransition(R.anim.animation3,R.anim.animation1);
			}
		});
		Button btncheckout = (Button) findViewById(R.id.btncheckout);
		btncheckout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// c is set at the end of onCreate before any click can happen, and onResume
				// replaces it later.
				if(c.getItems().size()>0)
				{
					// The double total is compared with the integer minimum. For example, a total
					// of 9.50 against a minimum of 10 shows the toast instead of opening the
					// invoice.
					if(c.getTotalAmount()>=min)
					{
						Intent invoiceIntent = new Intent(context, InvoiceActivity.class);
						startActivity(invoiceIntent);
					}
					else
						Toast.makeText(context, "Mindestbestellwert " +min+ " €",Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(context, "Warenkorb ist leer",Toast.LENGTH_SHORT).show();				

			}
		});

		c = new CartLocalStorage(context);
		count = (TextView) findViewById(R.id.bottomtop);
		if(c.getCountItems()==0)
			count.setText("Warenkorb ist leer");
		else
			count.setText(c.getCountItems()+" Artikel");
		listview.setAdapter(new CartAdopter(context,c.getItems(), count, listview));
		// onCreate passes false, so padding is applied only in onResume, after both texts have
		// been set.
		uiConfig(false);
	}
}
