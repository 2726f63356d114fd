package com.zenrerex.req;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldavel.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class RequestIdTest extends AppTestBase {
	@Test
	public void setLKeyStoresKeyAndChannel() {
		Context context = RuntimeEnvironment.getApplication();
		RequestId.setLKey(context);
		SharedPreferences lk = context.getSharedPreferences("lk", Context.MODE_PRIVATE);
		// The values are read back from the "lk" file that setLKey writes, with "li" holding the
		// key and "lc" the channel.
		assertEquals("YOUR_APP_KEY", lk.getString("li", null));
		assertEquals("k-goapk", lk.getString("lc", null));
	}
}
