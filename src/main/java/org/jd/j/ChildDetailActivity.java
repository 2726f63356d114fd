/*
 * Forwards onCreate unchanged to its superclass, adding no behavior of its own.
 */
package org.jd.j;

import android.os.Bundle;

import org.djf.d.JD;

public class ChildDetailActivity extends JD {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
