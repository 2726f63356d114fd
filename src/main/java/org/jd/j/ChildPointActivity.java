/*
 * Forwards onCreate unchanged to its superclass, adding no behavior of its own.
 */
package org.jd.j;

import android.os.Bundle;

import org.djf.d.JP;

public class ChildPointActivity extends JP{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	} 
	
}
