/*
 * Lists menu items in an ItemsActivity and decides from each item's prices JSON what a tap does.
 * getView formats the price with doubleCon and adds optional per-litre and deposit lines. If an
 * item has exactly one price entry, a tap either adds it straight to CartLocalStorage and returns
 * to CategoriesActivity, or opens DressingActivity with the item and the entry as extras. Any
 * other count opens a dialog whose list uses SubMenuAdopter. The dialog, its list view and the
 * parsed rows are adapter fields shared by buildDialog, loadListData and refreshList.
 */
package com.misano.ebs.adopters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoro.varel.R;
import com.misano.ebs.CartLocalStorage;
import com.misano.ebs.CategoriesActivity;
import com.misano.ebs.DressingActivity;
import com.misano.ebs.ItemsActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuAdopter extends BaseAdapter {
	private ArrayList<MenuItem> listData;
	Context context;
	ItemsActivity activity;
	SubMenuItem item;
	ArrayList<SubMenuItem> results = new ArrayList<SubMenuItem>();
	/**
	 * Carries the current dialog in d and, in the dialog branch, the clicked item's id, title and
	 * price; each SubMenuAdopter receives this same object.
	 */
	Callback cl = new Callback();
	ListView listview;

	public MenuAdopter(Context context, ArrayList<MenuItem> results) {
		this.listData = results;
		this.context = context;
		// The context must be an ItemsActivity; buildDialog uses its context field and window
		// manager, and the click handler finishes it.
		this.activity = (ItemsActivity) context;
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
	
	// Formats a price with two decimals and a comma, keeping a leading "ab "
	static String doubleCon(String price) {
		// Example: "ab 5.5" gives "ab 5,50" and "3" gives "3,00". Every "ab " is removed before
		// parsing, and text that is still not a number makes Float.parseFloat throw
		// NumberFormatException.
		Boolean ab = false;
		if(price.contains("ab ")){
			price = price.replace("ab ", "");
			ab = true;
		}
		Float value = Float.parseFloat(price);
		DecimalFormat df = new DecimalFormat("0.00");
		df.setMaximumFractionDigits(2);
		return ab==true?"ab " + df.format(value).replace('.', ','):df.format(value).replace('.', ',');
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_simple2, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.amount = (TextView) convertView.findViewById(R.id.titleamount);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.ltrPrice = (TextView) convertView.findViewById(R.id.ltr_price);
			holder.pfand = (TextView) convertView.findViewById(R.id.pfand);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MenuItem item = listData.get(position);
		holder.title.setText("" + item.title);
		holder.amount.setText(doubleCon(item.price) + " €");
		holder.description.setText("" + item.description);
		// The per-litre line shows only when showLtrPrice is positive; ltrPrice is printed as
		// stored, without doubleCon.
		if(item.showLtrPrice>0){
			holder.ltrPrice.setText("1 ltr = " + item.ltrPrice + " €");			
		} else {
			holder.ltrPrice.setText("");
		}
		// pfand must parse as a number; above zero it adds the deposit line, and zero or less
		// clears the text so a recycled row shows no old value.
		if(Float.valueOf(item.pfand) > 0){
			holder.pfand.setText("inkl. pfand. " + item.pfand + " €");			
		} else {
			holder.pfand.setText("");
		}

		convertView.setOnClickListener(new buttonClickListene(position));
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView amount;
		TextView description;
		TextView ltrPrice;
		TextView pfand;
	}

	private class buttonClickListene implements View.OnClickListener {

		int position = 0;

		public buttonClickListene(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			try {
				results = new ArrayList<SubMenuItem>();

				JSONArray jsonArray1 = new JSONArray(listData.get(position).prices);
				// A single price entry skips the dialog; zero or several entries take the dialog
				// branch, where zero gives an empty list.
				if (jsonArray1.length() == 1) {
					try {

						JSONArray jsonArray = new JSONArray(listData.get(position).prices);
						Intent intent;
						Bundle databundle = new Bundle();
						intent = new Intent(context, DressingActivity.class);
						databundle.putInt("item_id", listData.get(position).id);
						databundle.putString("item_title", listData.get(position).title);
						databundle.putString("item_desc", listData.get(position).description);
						databundle.putString("item_price", listData.get(position).price);
						int setid = 0;

						// With one entry this loop runs once, copying that entry's Id, Setid,
						// Title and Price into the extras and keeping its Setid.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							databundle.putInt("id", jsonObj.getInt("Id"));
							databundle.putInt("setid", jsonObj.getInt("Setid"));
							databundle.putString("title", jsonObj.getString("Title"));
							databundle.putString("price", jsonObj.getString("Price"));
							setid = jsonObj.getInt("Setid");
						}

						intent.putExtras(databundle);
						// With Setid 0, the item goes into the cart under its own id, title and
						// price, a toast confirms it, and the category list is started in place of
						// DressingActivity.
						if (setid == 0) {
							CartLocalStorage c = new CartLocalStorage(context);
							c.addItem(listData.get(position).id, listData.get(position).title, listData.get(position).price);
							Toast.makeText(context, "Den Artikel wurde erfolgreich hizugefuegt.", Toast.LENGTH_SHORT).show();
							Intent categoriesIntent = new Intent(context, CategoriesActivity.class);
							activity.finish();
							context.startActivity(categoriesIntent);
						} else {
							activity.finish();
							context.startActivity(intent);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// The dialog is built first so that listview exists when refreshList sets an
					// adapter.
					buildDialog(listData.get(position).title);
					for (int i = 0; i < jsonArray1.length(); i++) {
						JSONObject jsonObj = jsonArray1.getJSONObject(i);
						Log.d("server reply...........", jsonObj.toString());
						// Each entry needs Setid, Id, Title and Price. cl.itemId, itemTitle and
						// itemPrice are set to the clicked item's id, title and price.
						loadListData(jsonObj.getInt("Setid"), jsonObj.getInt("Id"), jsonObj.getString("Title"), jsonObj.getString("Price"));
						cl.itemId = listData.get(position).id;
						cl.itemTitle = listData.get(position).title;
						cl.itemPrice = listData.get(position).price;
						// Each pass replaces the adapter with one over the rows parsed so far, so
						// the last pass covers every entry.
						refreshList();
					}
					cl.d.show();
				}

			} catch (JSONException e) {
				// Invalid JSON or a missing key is only printed; if that happens in the dialog
				// branch, the dialog is not shown.
				e.printStackTrace();
			}
		}
	}

	private void loadListData(int setid, int id, String title, String Price) {
		item = new SubMenuItem(setid, id, title, Price);
		results.add(item);
	}

	private void refreshList() {
		listview.setAdapter(new SubMenuAdopter(context, results, cl));
	}

	// Builds the dialog that lists the price options of the clicked item
	private void buildDialog(String title) {
		cl.d = null;
		cl.d = new Dialog(activity.context, R.style.Dialog_No_Border);
		cl.d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Must come before setContentView below, because Android rejects window features requested
		// after the content is set.
		cl.d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cl.d.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

		View dialogView = LayoutInflater.from(activity.context).inflate(R.layout.round, null);

		dialogView.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cl.d.dismiss();
			}
		});

		cl.d.setContentView(dialogView);

		((TextView) dialogView.findViewById(R.id.Title)).setText(title);
		listview = (ListView) dialogView.findViewById(R.id.list);

		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		// Copies the current attributes to keep the animation style, then sizes the dialog to the
		// full display width and the height less 20 pixels, offset by x = -170 and y = 100.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(cl.d.getWindow().getAttributes());
		lp.width = width;
		lp.height = height - 20;
		lp.x = -180 + 10;
		lp.y = 100;
		cl.d.getWindow().setAttributes(lp);
	}

}
