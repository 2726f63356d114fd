package org.jd.j;

import android.content.Intent;

import com.daldavel.AppTestBase;
import com.daldavel.stub.engine.Engine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfferWallTest extends AppTestBase {
	/** The SDK broadcasts the points; the manifest's receiver hands them to the service, which the system starts. */
	@Test
	public void broadcastPointsReachTheEngine() {
		// The action must match the filter of the manifest's receiver, or nothing is delivered.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("org.djf.d.action.POINT").putExtra("point", 5));
		idle();
		// The broadcast must be delivered by idle() before a started service can be read back.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("no service started by the receiver", started);
		// Robolectric only records the start, so the test builds the service from that intent and
		// runs it.
		Robolectric.buildService(ChildService.class, started).create().startCommand(0, 1);
		assertTrue(Engine.calls.toString(), Engine.calls.contains("setP 5"));
	}

	@Test
	public void receiverPassesPointsToTheServiceAndNoPointsReachNothing() {
		new ChildReceive().onReceive(RuntimeEnvironment.getApplication(), new Intent("org.djf.d.action.POINT").putExtra("point", 3));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(3, started.getIntExtra("point", 0));
		assertEquals(ChildService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveService(started, 0).serviceInfo.name);

		// An intent without "point", and then no intent at all, must both leave the engine without
		// a setP call.
		Robolectric.buildService(ChildService.class, new Intent("org.djf.d.action.POINT")).create().startCommand(0, 1);
		Robolectric.buildService(ChildService.class).create().startCommand(0, 2);
		assertFalse(Engine.calls.toString().contains("setP"));
	}
}
