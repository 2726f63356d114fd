package org.quasavan.a;

/**
 * Banner数据的回调
 * 
 */
public interface BMListner {
	/**
	 * 安装应用时的回调
	 */
	void onInstall(int clickStatus);
}
