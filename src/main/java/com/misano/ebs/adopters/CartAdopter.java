/*
 * List adapter for the shopping cart. Each row shows an item's title and euro price above a nested
 * list of its extras, which are loaded from CartLocalStorage by the item's dbid. The caller's
 * listData is used directly, so plus and minus clicks change it in place and then update the count
 * label and the outer ListView. Plus copies the row and its extras into storage and appends a new
 * CartItem under the storage's last item id. Minus deletes the row by dbid from both storage and
 * listData.
 */
package com.misano.ebs.adopters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoro.varel.R;
import com.misano.ebs.CartLocalStorage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CartAdopter extends BaseAdapter {
	/**
	 * This is the same list object the caller passed in, so adds and removes made here are visible
	 * to the caller.
	 */
	private ArrayList<CartItem> listData;
	Context context;
	TextView count;
	ListView list;
	
	DressingItem ditem;
	
	
	/**
	 * Reassigned on every getView call to the extras of the row being bound. Each plus listener
	 * keeps its own reference to the list it was given.
	 */
	ArrayList<DressingItem> results=new ArrayList<DressingItem>();
	
	CartLocalStorage c;
	public CartAdopter(Context context, ArrayList<CartItem> listData,TextView count,ListView list) {
		this.listData = listData;
		this.context = context;
		this.list=list;
		this.count=count;
		c=new CartLocalStorage(context);
		Log.d("out", "cart:cart init");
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
	 * Scales by the display's density. With density 2 (320 dpi), 22 dp gives 44 px.
	 */
	public int dpToPx(int dp) {
		int px = 0;
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		float f = displayMetrics.density;
		px = Math.round(dp * f);
		return px;
	}
	
	
	/**
	 * Formats a price string with two decimals and a comma separator, keeping any "ab " prefix.
	 * For example, "ab 3.5" parses to 3.5, formats to "3.50" and returns "ab 3,50". A value that
	 * Float.parseFloat rejects throws NumberFormatException.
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

	@SuppressLint("NewApi") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("out","cart:getview");
		ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A row is inflated only when no recycled view is given; the looked-up views are cached in
		// a ViewHolder stored as the view's tag.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.cart_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView	.findViewById(R.id.title1);
			holder.amount = (TextView) convertView.findViewById(R.id.amount1);
			holder.btnAdd = (TextView) convertView.findViewById(R.id.plus);
			holder.btnDelete = (TextView) convertView.findViewById(R.id.minus);

			holder.listview=(ListView)convertView.findViewById(R.id.listviewdressing);
			
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		CartItem item = listData.get(position);

		holder.title.setText("" + item.title);
		holder.amount.setText(doubleCon(item.amount) + " \u20ac");

		// Listeners are set on every bind, because a recycled row may have belonged to another
		// position.
		holder.btnDelete.setOnClickListener(new buttonClickListene(position));
		
		
		results=new ArrayList<DressingItem>();
		// Extras are keyed by dbid, the storage row of this cart entry, not by the product id.
		results=c.getExtras(item.dbid);
		Log.d("out", "cart:\t\t\tid"+item.id+"getextra of dbid:" + item.dbid+" size subitems:"+results.size());
		
		
		
		// The height is the number of extras times 22 dp. With density 2, three extras give 132 px,
		// and no extras give 0.
		LinearLayout.LayoutParams lp = 
                (LinearLayout.LayoutParams)holder.listview.getLayoutParams();

		   // size the nested list to fit all extras
		lp.height = results.size()*dpToPx(22);
		holder.listview.setLayoutParams(lp);

		// SimpleAdapter copies each map's "title" and "amount" values into R.id.title and
		// R.id.amount of cart_item_dressing.
		String from[] = {"title","amount"};
        int to[] = {R.id.title,R.id.amount};
        
        List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
        
        for(DressingItem extra:results){
        
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("title",extra.option);
        map.put("amount",doubleCon(extra.price) + " \u20ac");
        fillMaps.add(map);
        
        }
        
        SimpleAdapter adapter = new SimpleAdapter(context, fillMaps,
		R.layout.cart_item_dressing, from, to);
       
        holder.listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		holder.listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		
        // The plus listener receives this row's extras list, so the copy saved to storage gets the
        // same extras.
        holder.btnAdd.setOnClickListener(new buttonClickListene(position,results));
		
		notifyDataSetChanged();
		

		// The plus button sets fadeInNext, so only the next row bound after an add fades in.
		if(fadeInNext){
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in); 
			convertView.startAnimation(animation);
			fadeInNext=false;
		}

		return convertView;
	}
	
	

	static class ViewHolder {
		TextView title;
		TextView amount;
		TextView btnAdd;
		TextView btnDelete;
		ListView listview;
	}

	/**
	 * Handles both buttons of a row by view id. The position is the one captured at bind time, and
	 * notifyDataSetChanged rebinds the rows so later clicks use the updated positions.
	 */
	private class buttonClickListene implements View.OnClickListener {
		int position = 0;
		ArrayList<DressingItem> results;
		public buttonClickListene(int pos) {
			position = pos;
		}
		public buttonClickListene(int pos,ArrayList<DressingItem> results) {
			position = pos;
			this.results=results;
		}
		
		

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.plus:
				Log.d("out", "cart:plus");
				CartItem item = listData.get(position);
				CartLocalStorage c = new CartLocalStorage(context);
				// After addItem, lastItemID supplies the new row's database id. That id becomes
				// the owner of the copied extras and the dbid of the appended CartItem.
				c.addItem(listData.get(position).id, listData.get(position).title,listData.get(position).amount);
				int lastid=c.lastItemID();
				
				
				 
				 for(DressingItem extra:results){
					 c.addExtras(lastid, extra.id, extra.option, extra.price);
				 }
				
				listData.add(new CartItem(lastid,item.id, item.title,item.amount));
				count.setText(getCount() + " Artikel");
				if (getCount() == 0) {
					count.setText("Warenkorb ist leer");
				}
				notifyDataSetChanged();
				Toast.makeText(context,"Den Artikel wurde erfolgreich hizugefuegt.",Toast.LENGTH_SHORT).show();
				// Scrolls to the new row, which is last because add places it at the end of
				// listData.
				list.setSelection(getCount()-1);
				 fadeInNext=true;
				break;

			case R.id.minus:
				Log.d("out", "cart:minus");
				CartLocalStorage c1 = new CartLocalStorage(context);
				// dbid is read before listData.remove, because the removal drops the entry and
				// shifts every later position down by one.
				c1.deleteItem(listData.get(position).dbid);
				listData.remove(position);
				count.setText(getCount() + " Artikel");
				if (getCount() == 0) {
					count.setText("Warenkorb ist leer");
				}
				notifyDataSetChanged();
				Toast.makeText(context,"Den Artikel wurde geloescht",Toast.LENGTH_SHORT).show();
				break;
			}

		}
	}
	boolean fadeInNext=false;
}
