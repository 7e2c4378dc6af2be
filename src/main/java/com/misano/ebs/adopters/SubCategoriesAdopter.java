/*
 * Binds SubCategoriesItem entries to list_item_simple rows. It reuses recycled rows through a
 * ViewHolder stored in each row's tag. Every bind attaches a new listener that remembers the row's
 * position. A tap dismisses the dialog referenced by callback.d and starts ItemsActivity with that
 * entry's id as "CatId" and its title as "Title".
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

import com.elnoro.varel.R;
import com.misano.ebs.ItemsActivity;

import java.util.ArrayList;

/**
 * Rows of the sub-category dialog. A tap closes the dialog held in the callback and opens
 * ItemsActivity for that sub-category.
 */
public class SubCategoriesAdopter extends BaseAdapter {
	/**
	 * This is the caller's list itself, not a copy, so a position indexes it directly in getView
	 * and in the click listener.
	 */
	private ArrayList<SubCategoriesItem> listData;
	Context context;
	Callback callback;

	public SubCategoriesAdopter(Context context, ArrayList<SubCategoriesItem> results, Callback callback) {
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
		// The position doubles as the row id, so ids are not stable if the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflates and looks up the views only for a new row. A recycled row brings its holder in
		// the tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			// With a null parent, the layout's root layout parameters are not applied when it is
			// inflated.
			convertView = mInflater.inflate(R.layout.list_item_simple, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SubCategoriesItem item = listData.get(position);
		holder.title.setText("" + item.title);
		holder.description.setText("" + item.description);
		// The listener is replaced on every bind, so a recycled row opens the entry it currently
		// shows, not the one it was first made for.
		convertView.setOnClickListener(new buttonClickListene(position));
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView description;
	}

	private class buttonClickListene implements View.OnClickListener {
		int position = 0;

		public buttonClickListene(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			// The dialog is dismissed before the next screen starts. The adapter only reads
			// callback.d and never creates or shows it.
			callback.d.dismiss();
			Intent intent = new Intent(context, ItemsActivity.class);
			Bundle databundle = new Bundle();
			databundle.putInt("CatId", listData.get(position).id);
			databundle.putString("Title", listData.get(position).title);
			intent.putExtras(databundle);
			context.startActivity(intent);
		}
	}
}
