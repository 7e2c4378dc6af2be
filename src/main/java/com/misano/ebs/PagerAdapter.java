/*
 * Supplies the three pages of a fragment pager. Each page's fragment is built from one of two JSON
 * objects, and the caller's prebuilt fragment for that position is used when a key is missing.
 * Pages 0 and 2 read fields from firstobj, page 1 reads per-weekday fields from secondobj, and the
 * page count is the size of the fallback list.
 */
package com.misano.ebs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PagerAdapter extends FragmentPagerAdapter {

	String test = null;
	JSONObject firstobj = null, secondobj = null;

	private List<Fragment> fragments;

	/**
	 * The fourth argument is stored as secondobj and the fifth as firstobj, so the weekday object
	 * must come before the other object in the call.
	 */
	public PagerAdapter(FragmentManager fm, List<Fragment> fragments,
			String test, JSONObject secondobj, JSONObject firstobj) {
		super(fm);
		this.fragments = fragments;
		this.test = test;
		this.secondobj = secondobj;
		this.firstobj = firstobj;
	}

	@Override
	public Fragment getItem(int position) {

		// On a JSON error a case returns the caller's fragment for its position
		switch (position) {
		case 0:
			try {
				return Tab1Fragment.newInstance(firstobj.getString("Title"),
						firstobj.getString("Address"),
						firstobj.getString("No"), firstobj.getString("Pcode"),
						firstobj.getString("City"),
						firstobj.getString("Phone"), firstobj.getString("Fax"),
						firstobj.getString("Email"),
						firstobj.getString("Domain"),
						firstobj.getString("Name"),
						firstobj.getString("behoerde"),
						firstobj.getString("ustid"));
			} catch (JSONException e) {
				e.printStackTrace();
				return fragments.get(position);
			}

		case 1:
			try {
				// Each day's text has " - " replaced by " bis " and then "->" by " &". For
				// example, "10:00 - 14:00->17:00 - 22:00" becomes "10:00 bis 14:00 &17:00 bis
				// 22:00".
				return Tab2Fragment.newInstance(secondobj.getString("Mon")
						.replace(" - ", " bis ").replace("->", " &"), secondobj
						.getString("Tue").replace(" - ", " bis ")
						.replace("->", " &"), secondobj.getString("Wed")
						.replace(" - ", " bis ").replace("->", " &"),
						secondobj.getString("Thu").replace(" - ", " bis ")
								.replace("->", " &"),
						secondobj.getString("Fri").replace(" - ", " bis ")
								.replace("->", " &"),
						secondobj.getString("Sat").replace(" - ", " bis ")
								.replace("->", " &"),
						secondobj.getString("Sun").replace(" - ", " bis ")
								.replace("->", " &"), secondobj.getString(
								"FeierTag").replace(" - ", " bis ")
								.replace("->", " &"));
			} catch (JSONException e) {
				e.printStackTrace();
				return fragments.get(position);
			}

		case 2:
			try {
				return Tab3Fragment.newInstance(firstobj.getString("Address"),
						firstobj.getString("Strasse"),
						firstobj.getString("plz"), firstobj.getString("Phone"),
						firstobj.getString("Fax"), firstobj.getString("Email"),
						firstobj.getString("Domain"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		// Page 2's catch has no return, so its JSON error falls through to here and gets the same
		// fallback as the other pages.
		default:
			return fragments.get(position);

		}
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	// Called when the host view is attempting to determine if an item's
	// position
	// has changed. Returns POSITION_UNCHANGED if the position of the given
	// item has not changed or POSITION_NONE if the item is no longer present
	// in the adapter.
	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE for every page makes the pager drop and re-create all pages
		// whenever notifyDataSetChanged is called.
		return POSITION_NONE;

	}
}
