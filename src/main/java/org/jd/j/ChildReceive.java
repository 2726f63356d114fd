/*
 * Forwards each broadcast unchanged to the superclass onReceive, adding no handling of its own.
 */
package org.jd.j;

import android.content.Context;
import android.content.Intent;

import org.djf.d.JR;

public class ChildReceive extends JR{
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}
	
}
