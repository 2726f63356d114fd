/*
 * Extends JS so that each point value delivered to onReturnPoint is logged, shown in a toast, and
 * then either ends the app or is passed to JInterface.setP.
 */
package org.jd.j;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import org.djf.d.JS;

public class ChildService extends JS {

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public void onReturnPoint(int point) {
		super.onReturnPoint(point);
		Log.i("jfq__log", "onReturnPoint 赠送积分："+point);
		Toast.makeText(this, "成功返回了"+point+"积分", Toast.LENGTH_SHORT).show();

		// A zero or negative value ends the whole app process, since both killProcess on its own
		// pid and System.exit are called; only positive values reach setP.
		if(point<=0){
			
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
			
			
		}else{
		JInterface.setP(point);
		}
	}
}
