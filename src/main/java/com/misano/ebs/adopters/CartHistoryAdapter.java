/*
 * List adapter for past orders. Each row shows the order id, the total in euro, the date, the time
 * and the payment method from a CartHistoryItem. Rows are recycled through a ViewHolder tag, and a
 * status line with its title is shown or hidden for each row.
 */
package com.misano.ebs.adopters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoro.varel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CartHistoryAdapter extends BaseAdapter {
	/**
	 * Read by position in getView. The adapter keeps the caller's list rather than a copy.
	 */
	private ArrayList<CartHistoryItem> listData;
	private Context context;
	
	public CartHistoryAdapter(Context context, ArrayList<CartHistoryItem> listData) {
		this.listData = listData;
		this.context = context;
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

	/**
	 * Same formatting as in the cart: "12.5" becomes "12,50", and "ab 12.5" becomes "ab 12,50".
	 */
	private String doubleCon(String price) {
		Float value;
		DecimalFormat df;
		Boolean ab=false;

		if(price.contains("ab ")){
			price = price.replace("ab ", "");
			ab=true;
		}

		value = Float.parseFloat(price);
		df= new DecimalFormat("0.00");
		df.setMaximumFractionDigits(2);
		if(ab==true){
			return "ab " + df.format(value).replace('.', ',');
		}
		else{
			return df.format(value).replace('.', ',');
		}

	}


	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated only when no recycled view is offered; otherwise the cached holder
		// is reused.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.cart_history_item, null);
			holder = new ViewHolder();
			holder.order_id = (TextView) convertView
					.findViewById(R.id.order_id);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.method = (TextView) convertView.findViewById(R.id.method);
			
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.titlestatus = (TextView) convertView.findViewById(R.id.titlestatus);
			
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		CartHistoryItem item = listData.get(position);
		
		
		// order_id is an int, so it is joined to an empty string to make text; passing the int
		// alone would be taken as a resource id.
		holder.order_id.setText("" + item.order_id);
		holder.amount.setText(doubleCon(item.order_total) + " \u20ac");
		holder.date.setText("" + item.order_placed_date);
		holder.time.setText("" + item.order_placed_time);
		holder.method.setText("" + item.ord_payment_method);
		
		// status is only shown for PayPal orders that have one
		if(!item.status.equals("|") && item.ord_payment_method.equals("PAYPAL")){
			holder.status.setText("" + item.status);
			holder.status.setVisibility(View.VISIBLE);
			holder.titlestatus.setVisibility(View.VISIBLE);
		}
		else{
			holder.status.setVisibility(View.GONE);
			holder.titlestatus.setVisibility(View.GONE);
		}
		

		return convertView;
	}
	
	static class ViewHolder {
		TextView order_id;
		TextView amount;
		TextView date;
		TextView time;
		TextView method;
		TextView status;
		TextView titlestatus;
	}
}
