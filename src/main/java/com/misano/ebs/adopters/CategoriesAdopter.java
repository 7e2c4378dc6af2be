/*
 * Lists the top-level categories in a CategoriesActivity and decides what a tap on each one does.
 * getView shows the title, amount and description of each CategoriesItem. A tap opens
 * ItemsActivity for the category, or, when the row's subCat JSON has entries, builds a dialog and
 * fills its ListView with SubCategoriesItem rows through SubCategoriesAdopter. The dialog, its
 * list view and the parsed rows are adapter fields shared by buildDialog, loadListData and
 * refreshList, so buildDialog must run before refreshList sets an adapter on listview.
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

import com.elnoro.varel.R;
import com.misano.ebs.CategoriesActivity;
import com.misano.ebs.ItemsActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesAdopter extends BaseAdapter {
	private ArrayList<CategoriesItem> listData;
	Context context;
	CategoriesActivity c;
	SubCategoriesItem item;
	/**
	 * Rows for the dialog being filled; onClick replaces this with a fresh list before parsing,
	 * and loadListData appends to it.
	 */
	ArrayList<SubCategoriesItem> results = new ArrayList<SubCategoriesItem>();
	/**
	 * Holds the current dialog in its d field; buildDialog replaces it, and each
	 * SubCategoriesAdopter receives this same object.
	 */
	Callback cl = new Callback();
	ListView listview;

	public CategoriesAdopter(Context context, ArrayList<CategoriesItem> results) {
		this.listData = results;
		this.context = context;
		// The context must be a CategoriesActivity, or the cast throws ClassCastException;
		// buildDialog uses its context field and window manager.
		c = (CategoriesActivity) context;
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
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Rows are recycled: a layout is inflated only when convertView is null, and the
        // ViewHolder kept as its tag saves repeated findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_simple, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.amount = (TextView) convertView.findViewById(R.id.titleamount);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CategoriesItem item = listData.get(position);
        holder.title.setText("" + item.title);
        holder.amount.setText("" + item.amount);
        holder.description.setText("" + item.description);
        results = new ArrayList<SubCategoriesItem>(); 
        Log.d("output", "........."+position+"..."+item.subCat);
        // A new listener captures this position on every bind, so a recycled row acts on the item
        // it now shows.
        convertView.setOnClickListener(new buttonClickListene(position));
        return convertView;
    }

	static class ViewHolder {
		TextView title;
		TextView amount;
		TextView description;
	}

	private class buttonClickListene implements View.OnClickListener {
		int position = 0;

		public buttonClickListene(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {

			// Only the exact text "[]" counts as having no sub-entries; "[ ]" goes to the dialog
			// branch and parses to an empty list.
			if (listData.get(position).subCat.equals("[]")) {
				Intent intent = new Intent(context, ItemsActivity.class);
				Bundle databundle = new Bundle();
				Log.d("output", "--" + position + " click <--" + listData.get(position));
				databundle.putInt("CatId", listData.get(position).id);
				databundle.putString("Title", listData.get(position).title);
				intent.putExtras(databundle);
				context.startActivity(intent);

			} else {

				// The dialog is built before parsing so that listview exists when refreshList
				// runs.
				buildDialog(listData.get(position).title);

				try {
					results = new ArrayList<SubCategoriesItem>();
					JSONArray jsonArray = new JSONArray(listData.get(position).subCat);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						Log.d("server reply", jsonObj.toString());
						loadListData(jsonObj.getInt("Id"), jsonObj.getString("Title"), jsonObj.getString("Desc"));
						// Each pass sets a new SubCategoriesAdopter over the rows parsed so far,
						// so after the loop the list holds every entry.
						refreshList();
					}

				} catch (JSONException e) {
					// Invalid JSON or a missing key is only printed; the dialog is still shown
					// below, with the rows added before the failure.
					e.printStackTrace();
				}

				cl.d.show();
			}

		}
	}

	private void loadListData(int id, String title, String description) {
		item = new SubCategoriesItem(id, title, description);
		results.add(item);
	}

	private void refreshList() {
		listview.setAdapter(new SubCategoriesAdopter(context, results, cl));
	}

	// Builds the dialog that lists the sub-entries of the clicked row
	private void buildDialog(String title) {
		cl.d = null;
		// Each call makes a new Dialog; the close button below dismisses whatever cl.d holds at
		// the time it is tapped.
		cl.d = new Dialog(c.context, R.style.Dialog_No_Border);
		// The window background is fully transparent, so only the layout's own background shows.
		cl.d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Must come before setContentView below, because Android rejects window features requested
		// after the content is set.
		cl.d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cl.d.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

		View dialogView = LayoutInflater.from(c.context).inflate(R.layout.round, null);

		dialogView.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cl.d.dismiss();
			}
		});

		cl.d.setContentView(dialogView);

		((TextView) dialogView.findViewById(R.id.Title)).setText(title);
		listview = (ListView) dialogView.findViewById(R.id.list);

		Display display = c.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		// Copying the current attributes keeps the animation style set above; the dialog then
		// takes the full display width and the height less 20 pixels, offset by x = -170 and y =
		// 100.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(cl.d.getWindow().getAttributes());
		lp.width = width;
		lp.height = height - 20;
		lp.x = -180 + 10;
		lp.y = 100;
		cl.d.getWindow().setAttributes(lp);
	}
}
