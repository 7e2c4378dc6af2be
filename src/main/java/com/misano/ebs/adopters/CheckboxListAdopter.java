/*
 * Shows entries with checkboxes and limits how many can be checked at once to max. getView binds
 * each row and attaches a checkbox listener; a tap on the row toggles the box, which fires that
 * listener. The listener keeps current, the count of checked items, in step with each
 * CheckboxListItem's isChecked flag and puts the box back when the limit would be passed.
 */
package com.misano.ebs.adopters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoro.varel.R;

import java.util.ArrayList;

public class CheckboxListAdopter extends BaseAdapter {
	private ArrayList<CheckboxListItem> listData;
	Context context;
	int max = 0;
	int current = 0;

	public CheckboxListAdopter(Context context, ArrayList<CheckboxListItem> results, int max) {
		this.listData = results;
		this.context = context;
		this.max = max;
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_with_checkbox, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CheckboxListItem item = listData.get(position);
		holder.title.setText("" + item.title);
		// Shown with a decimal comma and a euro sign, e.g. "4.50" becomes "4,50 €"; the digits are
		// not otherwise reformatted.
		holder.amount.setText(item.amount.replace('.', ',') + " €");

		// The listener is attached before setChecked below, so restoring a recycled box fires it
		// with isChecked equal to the item's stored flag; with all three states equal, no branch
		// changes current.
		holder.cb.setOnCheckedChangeListener(new checkboxClickListener(position, holder.cb));
		convertView.setOnClickListener(new itemClickListener(position, holder.cb));

		if (item.isChecked == true) {
			holder.cb.setChecked(true);
		} else {
			holder.cb.setChecked(false);
		}

		return convertView;
	}

	private class checkboxClickListener implements CheckBox.OnCheckedChangeListener {
		int position = 0;
		CheckBox cb;

		public checkboxClickListener(int pos, CheckBox cb) {
			this.position = pos;
			this.cb = cb;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			CheckboxListItem item = listData.get(position);

			Log.d("pre..................>>>>>>>>", current + "..................>>>>>>>> " + cb.isChecked() + isChecked + item.isChecked);

			// Takes a change while under the limit when the three states disagree. Example with
			// max 2 and current 1: checking an unchecked item gives cb true, isChecked true and
			// item false, so current becomes 2 and the item is marked; unchecking a checked item
			// lowers current.
			if ((current < max) && (cb.isChecked() || isChecked || item.isChecked) && !(cb.isChecked() && isChecked && item.isChecked)) {
				Log.d("..................>>>>>>>>", "..................>>>>>>>>1");
				if (isChecked) {
					current = current + 1;
				} else {
					current = current - 1;
				}
				item.isChecked = isChecked;
				listData.set(position, item);
				notifyDataSetChanged();
			} else if (current == max) {
				Log.d("..................>>>>>>>>", "..................>>>>>>>>2");

				cb.setChecked(item.isChecked);
				notifyDataSetChanged();

				if ((cb.isChecked() != isChecked) == true) {
					if (item.isChecked) {
						Log.d("..................>>>>>>>>", "..................>>>>>>>>2.1");
						cb.setChecked(false);
						current = max - 1;
						item.isChecked = false;
						listData.set(position, item);
						notifyDataSetChanged();
					}
				}
			} else {

				// Any other case, such as current above max, only brings the box back in line with
				// the stored flag.
				if ((cb.isChecked() != item.isChecked) == true) {
					Log.d("..................>>>>>>>>", "..................>>>>>>>>3");
					cb.setChecked(item.isChecked);
					notifyDataSetChanged();
				}
			}

			Log.d("post..................>>>>>>>>", current + "..................>>>>>>>> " + cb.isChecked() + isChecked + item.isChecked);

		}
	}

	private class itemClickListener implements View.OnClickListener {
		int position = 0;
		CheckBox cb;

		public itemClickListener(int pos, CheckBox cb) {
			this.position = pos;
			this.cb = cb;
		}

		@Override
		public void onClick(View v) {
			// setChecked fires the checkbox listener set in getView, which applies the limit.
			cb.setChecked(!cb.isChecked());
			new checkboxClickListener(position, cb);

		}
	}

	static class ViewHolder {
		TextView title;
		TextView amount;
		CheckBox cb;
	}
}
