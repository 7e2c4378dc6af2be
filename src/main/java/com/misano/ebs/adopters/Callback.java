package com.misano.ebs.adopters;

import android.app.Dialog;

/**
 * Plain holder of public fields. d starts as null.
 */
public class Callback {
	public String temp3;
	public int temp1;
	public String temp2;
	public Dialog d=null;
	
}
