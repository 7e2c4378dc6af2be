/*
 * Fragment that shows a text for each weekday plus an extra "fe" string, all passed in through its
 * argument Bundle. newInstance stores the eight strings under fixed keys. onCreateView reads them
 * back and fills the matching text views of tab_frag2_layout.
 */
package com.misano.ebs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoro.varel.R;

public class Tab2Fragment extends Fragment {
	
	
	
	
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	   
		  if (container == null) {
	      // Without a container there is nothing to display.
	      return null;
	  }

	    View view = inflater.inflate(R.layout.tab_frag2_layout, container, false);
	    
	    
	    ((TextView) view.findViewById(R.id.mon)).setText(getArguments().getString("mon"));
	    ((TextView) view.findViewById(R.id.tues)).setText(getArguments().getString("tue"));
	    ((TextView) view.findViewById(R.id.wed)).setText(getArguments().getString("wed"));
	    ((TextView) view.findViewById(R.id.thur)).setText(getArguments().getString("thur"));
	    ((TextView) view.findViewById(R.id.fri)).setText(getArguments().getString("fri"));
	    ((TextView) view.findViewById(R.id.sat)).setText(getArguments().getString("sat"));
	    ((TextView) view.findViewById(R.id.sun)).setText(getArguments().getString("sun"));
	    
	    ((TextView) view.findViewById(R.id.fe)).setText(getArguments().getString("fe"));
	    
	    
	    return view;
	  }
	  
	    
	    
	    /**
	     * The fragment keeps its arguments across recreation, which is why the values travel in
	     * the Bundle rather than in fields.
	     */
	    public static Tab2Fragment newInstance(String mon,String tue,String wed,String thur,String fri, String sat,String sun, String fe) {
	    	Tab2Fragment f = new Tab2Fragment();

	        Bundle b = new Bundle();
	        
	        b.putString("mon", mon);
	        b.putString("tue", tue);
	        b.putString("wed", wed);
	        b.putString("thur", thur);
	        b.putString("fri", fri);
	        b.putString("sat", sat);
	        b.putString("sun", sun);
	        b.putString("fe", fe);
	        
	        f.setArguments(b);

	        return f;
	    }
	 
	 
}
