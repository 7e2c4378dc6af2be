/*
 * Screen that lists twelve checkbox entries and, when the next button is tapped, checks whether
 * enough of them are checked. onCreate builds the entries through loadListData, which appends to
 * the shared results list. refreshList then hands that same list to a CheckboxListAdopter. Leaving
 * by the hardware back key or the back image plays the same pair of transition animations.
 */
package com.misano.ebs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.elnoro.varel.R;
import com.misano.ebs.adopters.CheckboxListAdopter;
import com.misano.ebs.adopters.CheckboxListItem;

import java.util.ArrayList;

public class ZutatenActivity extends Activity{

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// overridePendingTransition has to follow finish or super.onBackPressed to replace the
		// exit animation.
		overridePendingTransition(R.anim.animation1, R.anim.animation3);
	}

	ListView listview;
	CheckboxListItem item;
	Context context=this;
	ArrayList<CheckboxListItem> results = new ArrayList<CheckboxListItem>();
	int min=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zutaten);
		listview = (ListView) findViewById(R.id.cartlist);
		
		ImageView btn_back=(ImageView)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.animation1, R.anim.animation3);
			}
			
		});
		
		findViewById(R.id.btnnext).setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {

				// Counts the entries in results that have isChecked set. If there are fewer than
				// min, a toast is shown and the click goes no further.
				int checkedCount=0;

				for(CheckboxListItem item:results){
					if(item.isChecked){
						checkedCount++;
					}
				}

				if(checkedCount<min){
					Toast.makeText(context, "Mindest pflicht optionen nicht ausgew\u0413\u00a4hlt", Toast.LENGTH_SHORT).show();
					return;
				}
				else{
					return;
				}
			}
		});

		// Entries are appended in call order, so ids 1 to 12 appear in that order in the list.
		loadListData(1, "title1", "1 $",false);
		loadListData(2, "title2", "2 $",false);
		loadListData(3, "title3", "2 $",false);
		loadListData(4, "title4", "2 $",false);
		loadListData(5, "title5", "2 $",false);
		loadListData(6, "title6", "2 $",false);
		loadListData(7, "title7", "2 $",false);
		loadListData(8, "title8", "2 $",false);
		loadListData(9, "title9", "2 $",false);
		loadListData(10, "title10", "2 $",false);
		loadListData(11, "title11", "2 $",false);
		loadListData(12, "title12", "2 $",false);

		refreshList();
	}

	/**
	 * Each call creates a new item, stores it in the item field and appends it to results.
	 */
	private void loadListData(int id,String title,String amount,Boolean isChecked) {
		item = new CheckboxListItem(id,title, amount,isChecked);
		results.add(item);
	}

	/**
	 * Installs a new adapter over results, so call it only after results has been filled.
	 */
	private void refreshList() {
		listview.setAdapter(new CheckboxListAdopter(context,results,10));
	}
}
