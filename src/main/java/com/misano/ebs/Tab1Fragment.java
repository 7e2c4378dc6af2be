/*
 * Fragment that shows twelve string fields passed in through its argument Bundle. newInstance puts
 * each string under a fixed key and attaches the Bundle with setArguments. onCreateView later
 * reads the same keys and writes the values into the text views of tab_frag1_layout. Create
 * instances through newInstance, because onCreateView calls getArguments() without a null check.
 */
package com.misano.ebs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoro.varel.R;

public class Tab1Fragment extends Fragment {
	
	TextView mTextView;
	
	
	
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	   
		  if (container == null) {
	      // Without a container there is nothing to display.
	      return null;
	  }

	    // attachToRoot is false because the fragment manager adds the returned view to the
	    // container itself.
	    View view = inflater.inflate(R.layout.tab_frag1_layout, container, false);
	    
	    ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString("Title"));
	    ((TextView) view.findViewById(R.id.address)).setText(getArguments().getString("Address") + "  " + getArguments().getString("No"));
	    ((TextView) view.findViewById(R.id.pcode)).setText(getArguments().getString("Pcode"));
	    ((TextView) view.findViewById(R.id.city)).setText(getArguments().getString("City"));
	    ((TextView) view.findViewById(R.id.phone)).setText(getArguments().getString("Phone"));
	    ((TextView) view.findViewById(R.id.fax)).setText(getArguments().getString("Fax"));
	    ((TextView) view.findViewById(R.id.email)).setText(getArguments().getString("Email"));
	    ((TextView) view.findViewById(R.id.domain)).setText(getArguments().getString("Domain"));
	    
	    ((TextView) view.findViewById(R.id.name)).setText(getArguments().getString("Name"));
	    ((TextView) view.findViewById(R.id.behoerde)).setText(getArguments().getString("behoerde"));
	    ((TextView) view.findViewById(R.id.ustid)).setText(getArguments().getString("ustid"));	    
	    
	    return view;
	  }
	  
	    
	    
	    /**
	     * Keys written here must match the keys read in onCreateView exactly, including case, e.g.
	     * "behoerde" and "ustid".
	     */
	    public static Tab1Fragment newInstance(String Title,String Address,String No,String Pcode,String City, String Phone,String Fax, String Email,String Domain,String Name,String behoerde,String ustid) {
	    	Tab1Fragment f = new Tab1Fragment();

	        Bundle b = new Bundle();
	        
	        b.putString("Title", Title);
	        b.putString("Address", Address);
	        b.putString("No", No);
	        b.putString("Pcode", Pcode);
	        b.putString("City", City);
	        b.putString("Phone", Phone);
	        b.putString("Fax", Fax);
	        b.putString("Email", Email);
	        b.putString("Domain", Domain);
	        b.putString("Name", Name);
	        b.putString("behoerde", behoerde);
	        b.putString("ustid", ustid);
	        
	        f.setArguments(b);

	        return f;
	    }
	 
}
