/*
 * Binds SubMenuItem price options to list_item_simple rows. Each row shows the option's title and
 * its price, formatted by MenuAdopter.doubleCon and followed by a euro sign. Rows are recycled
 * through a ViewHolder kept in the view tag, and each bind attaches a listener holding the row's
 * position. A tap dismisses the dialog and builds a combined title. It then either adds the option
 * to CartLocalStorage and goes to CategoriesActivity, or hands it to DressingActivity.
 */
package com.misano.ebs.adopters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoro.varel.R;
import com.misano.ebs.CartLocalStorage;
import com.misano.ebs.CategoriesActivity;
import com.misano.ebs.DressingActivity;

import java.util.ArrayList;

/**
 * Rows of the price-option dialog. The context must be the ItemsActivity, which a tap finishes.
 * An option with setid 0 goes into the cart, any other opens DressingActivity. callback.itemTitle
 * holds the title of the item the options belong to.
 */
public class SubMenuAdopter extends BaseAdapter {
	/**
	 * This is the caller's list as passed in, and it is indexed by row position.
	 */
	private ArrayList<SubMenuItem> listData;
	Context context;
	Callback callback;

	public SubMenuAdopter(Context context, ArrayList<SubMenuItem> results, Callback callback) {
		this.listData = results;
		this.context = context;
		this.callback = callback;
	}

	public int getCount() {
		return listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated and its views are looked up once. A recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_simple, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.amount = (TextView) convertView.findViewById(R.id.titleamount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SubMenuItem item = listData.get(position);
		holder.title.setText("" + item.title);
		// The price stays a string here; only its displayed form goes through doubleCon.
		holder.amount.setText(MenuAdopter.doubleCon(item.price) + " €");
		// A fresh listener on each bind keeps a recycled row tied to its current position.
		convertView.setOnClickListener(new buttonClickListene(position));
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView amount;
	}

	private class buttonClickListene implements View.OnClickListener {
		int position = 0;

		public buttonClickListene(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			callback.d.dismiss();
			SubMenuItem item = listData.get(position);
			// The option title is appended to the item title with a space. For example, itemTitle
			// "Pizza" and option "Gross" give "Pizza Gross", which is used both as the cart entry
			// and as the extras title.
			String title = callback.itemTitle + " " + item.title;
			Intent intent;
			// Set id 0 goes straight into the cart, with the price text as given. Any other set id
			// is forwarded along with id, title and price so the extras can be chosen first.
			if (item.setid == 0) {
				CartLocalStorage c = new CartLocalStorage(context);
				c.addItem(item.id, title, item.price);
				Toast.makeText(context, "Den Artikel wurde erfolgreich hizugefuegt.", Toast.LENGTH_SHORT).show();
				intent = new Intent(context, CategoriesActivity.class);
			} else {
				intent = new Intent(context, DressingActivity.class);
				Bundle databundle = new Bundle();
				databundle.putInt("item_id", item.id);
				databundle.putString("item_title", title);
				// The price is forwarded as the unchanged string.
				databundle.putString("item_price", item.price);
				databundle.putInt("setid", item.setid);
				intent.putExtras(databundle);
			}
			((Activity) context).finish();
			context.startActivity(intent);
		}
	}
}
