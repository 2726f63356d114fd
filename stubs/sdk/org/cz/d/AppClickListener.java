/*
 * Plain stand-in for the ad/offer SDK's interface org.cz.d.AppClickListener.
 */
package org.cz.d;

public interface AppClickListener {
	void onAppClick(AppInfo info);
}
