/*
 * Plain stand-in for the ad/offer SDK's interface org.cz.d.PagerListener: told when the pager
 * changes page, so an open detail closes.
 */
package org.cz.d;

public interface PagerListener {
	void hideDetail();
}
