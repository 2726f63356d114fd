/*
 * Plain stand-in for the ad/offer SDK's interface org.cz.d.MenuListener.
 */
package org.cz.d;

public interface MenuListener {
	void showPanel(String url);
}
