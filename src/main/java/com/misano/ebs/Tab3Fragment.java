/*
 * Fragment built through newInstance, which stores seven strings in its argument Bundle under
 * fixed keys. onCreateView reads the "Strasse" key back into the strasse text view of
 * tab_frag3_layout.
 */
package com.misano.ebs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoro.varel.R;

public class Tab3Fragment extends Fragment {
	
	
	
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	   
		  if (container == null) {
	      // Without a container there is nothing to display.
	      return null;
	  }

	    View view = inflater.inflate(R.layout.tab_frag3_layout, container, false);
	    
	    ((TextView) view.findViewById(R.id.strasse)).setText(getArguments().getString("Strasse"));
	    
	    return view;
	  }
	  
	    
	    
	    /**
	     * The Strasse parameter must be stored under the key "Strasse" with this exact case,
	     * because onCreateView looks it up by that key.
	     */
	    public static Tab3Fragment newInstance(String Address,String Strasse,String plz,String Phone,String Fax,
	    		 String Email,String Domain) {
	    	Tab3Fragment f = new Tab3Fragment();

	        Bundle b = new Bundle();
	        
	        b.putString("Address", Address);
	        b.putString("Strasse", Strasse);
	        b.putString("plz", plz);
	        
	        b.putString("Phone", Phone);
	        b.putString("Fax", Fax);
	        b.putString("Email", Email);
	        b.putString("Domain", Domain);
	        
	        f.setArguments(b);

	        return f;
	    }
	 
	 
}
