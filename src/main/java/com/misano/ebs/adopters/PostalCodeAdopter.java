/*
 * Lists postal codes in a dialog owned by MainActivity and records the one the user taps. getView
 * shows the code and area of each PostalCode. A tap dismisses the activity's mDialog, passes the
 * tapped entry's code, area and min value to ServerAuthentication, and then starts
 * CategoriesActivity.
 */
package com.misano.ebs.adopters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoro.varel.R;
import com.misano.ebs.CategoriesActivity;
import com.misano.ebs.ServerAuthentication;
import com.misano.ebs.activities.MainActivity;
import com.misano.ebs.rest.models.PostalCode;

import java.util.List;

public class PostalCodeAdopter extends BaseAdapter {
	private List<PostalCode> listData;
	Context context;
	MainActivity home;

	public PostalCodeAdopter(Context context, List<PostalCode> postalCodes) {
		this.listData = postalCodes;
		this.context = context;
		// The context must be a MainActivity, or the cast throws ClassCastException; clicks
		// dismiss its mDialog.
		home = (MainActivity) context;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_simple_without_title, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PostalCode item = listData.get(position) ;
        // An entry with id 0 shows only its area after a leading space, e.g. area "All" gives "
        // All"; any other entry shows the code and the area joined by a space.
        holder.title.setText(""+(item.getId()==0?"":item.getPcode())+" "+item.getArea());
        // A new listener on every bind ties a recycled row to the entry it now shows.
        convertView.setOnClickListener(new buttonClickListene(position));
        
        return convertView;
	}

	static class ViewHolder {
		TextView title;
	}

	private class buttonClickListene implements View.OnClickListener {

		int position = 0;

		public buttonClickListene(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			home.mDialog.dismiss();
			Intent intent = new Intent(context, CategoriesActivity.class);
			ServerAuthentication sa = new ServerAuthentication();
			sa.addPcode(context, listData.get(position).getPcode());
			sa.addArea(context, listData.get(position).getArea());
			sa.addMin(context, listData.get(position).getMin());
			context.startActivity(intent);
		}
	}
}
