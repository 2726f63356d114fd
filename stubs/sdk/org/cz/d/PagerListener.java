/*
 * Plain stand-in for the ad/offer SDK's interface org.cz.d.PagerListener.
 */
package org.cz.d;

public interface PagerListener {
}
