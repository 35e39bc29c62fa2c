package jp.co.calvanor.jpos152;

import static jp.co.calvanor.jpos152.KeyboardTestSupport.prop;
import static jp.co.calvanor.jpos152.KeyboardTestSupport.type;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import jpos.events.StatusUpdateEvent;
import jpos.services.KeylockService15;

/**
 * Keylock job through the config loader, the position keys typed on the keyboard stand-in.
 */
public class KeylockJobTest {

	@BeforeClass
	public static void start() throws Exception {
		String lock = "jp.co.calvanor.jpos152.lock.KeylockService";
		KeyboardTestSupport.start(new String[][] {
				{ "IM300", lock, "Keylock", prop("KeylockInfo", "IM300Info") + prop("PositionMap", "1245637") },
				{ "IM310", lock, "Keylock", prop("KeylockInfo", "IM310Info") + prop("PositionMap", "7654321") },
				{ "ShortMap", lock, "Keylock", prop("KeylockInfo", "IM300Info") + prop("PositionMap", "12") } });
	}

	private static int position(KeyboardTestSupport events) throws Exception {
		return ((StatusUpdateEvent) events.next()).getStatus();
	}

	private static KeylockService15 open(String logicalName, KeyboardTestSupport events) throws Exception {
		KeylockService15 lock = (KeylockService15) KeyboardTestSupport.service(logicalName);
		lock.open(logicalName, events);
		lock.setDeviceEnabled(true);
		assertEquals(-1, position(events));
		return lock;
	}

	@Test
	public void waitForKeylockChangeReturnsOnTheTypedPosition() throws Exception {
		KeyboardTestSupport events = new KeyboardTestSupport();
		KeylockService15 lock = open("IM300", events);
		try {
			new Thread() {
				public void run() {
					try {
						Thread.sleep(300);
						type("xh");
					} catch (Exception e) {
					}
				}
			}.start();
			lock.waitForKeylockChange(6, 5000);
			assertEquals(6, position(events));
			assertEquals(6, lock.getKeyPosition());
		} finally {
			lock.close();
		}
	}

	@Test
	public void positionMapGivesThePositionOfEachKey() throws Exception {
		KeyboardTestSupport events = new KeyboardTestSupport();
		KeylockService15 lock = open("IM310", events);
		try {
			type("ddj");
			assertEquals(7, position(events));
			assertEquals(1, position(events));
		} finally {
			lock.close();
		}
		lock = open("ShortMap", events);
		try {
			type("f");
			assertEquals(4, position(events));
		} finally {
			lock.close();
		}
	}
}
