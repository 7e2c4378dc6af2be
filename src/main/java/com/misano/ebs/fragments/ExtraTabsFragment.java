/*
 * Shows an HTML string, passed in the fragment arguments under PAGE_DESC, inside a WebView
 * inflated from fragment_extra_tabs.
 */
package com.misano.ebs.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnoro.varel.R;

public class ExtraTabsFragment extends Fragment {

	private String mPageDesc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_extra_tabs,
				container, false);
		if (getArguments() != null) {
			mPageDesc = getArguments().getString("PAGE_DESC");
		}

		WebView htmlWebView = (WebView) rootView.findViewById(R.id.html_text);
		// The base URL and history URL are empty and the text is read as UTF-8 HTML. Without
		// arguments nothing is assigned, so mPageDesc keeps its earlier value, which is null on
		// first creation.
		htmlWebView.loadDataWithBaseURL("", mPageDesc, "text/html", "UTF-8", "");
		return rootView;
	}

}
