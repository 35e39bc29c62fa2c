package jp.co.calvanor.jpos152;

import static jp.co.calvanor.jpos152.KeyboardTestSupport.prop;
import static jp.co.calvanor.jpos152.KeyboardTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import jpos.JposConst;
import jpos.JposException;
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
				{ "ShortMap", lock, "Keylock", prop("KeylockInfo", "IM300Info") + prop("PositionMap", "12") },
				{ "NoMap", lock, "Keylock", prop("KeylockInfo", "IM300Info") },
				{ "NoInfo", lock, "Keylock", prop("KeylockInfo", "NoSuchInfo") } });
	}

	/**
	 * Takes the next event as a StatusUpdateEvent, whose status is the key position; any other
	 * event type fails the cast.
	 */
	private static int position(KeyboardTestSupport events) throws Exception {
		return ((StatusUpdateEvent) events.next()).getStatus();
	}

	private static KeylockService15 open(String logicalName, KeyboardTestSupport events) throws Exception {
		KeylockService15 lock = (KeylockService15) KeyboardTestSupport.service(logicalName);
		lock.open(logicalName, events);
		lock.setDeviceEnabled(true);
		// Enabling reports -1 before any key is typed; reading it here keeps later reads aligned
		// with typed keys, and where a sink is reused it fails if an earlier event was left
		// unread.
		assertEquals(-1, position(events));
		return lock;
	}

	@Test
	public void waitForKeylockChangeReturnsOnTheTypedPosition() throws Exception {
		KeyboardTestSupport events = new KeyboardTestSupport();
		KeylockService15 lock = open("IM300", events);
		try {
			// The keys go in 300 ms later, so waitForKeylockChange is already waiting; an
			// exception here is swallowed, leaving only the 5000 ms limit to end the wait.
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
			// Three keys give two events, 7 then 1; the next open on the same sink expects -1
			// first, so a third event here would fail that check.
			type("ddj");
			assertEquals(7, position(events));
			assertEquals(1, position(events));
		} finally {
			lock.close();
		}
		for (String strName : new String[] { "ShortMap", "NoMap" }) {
			lock = open(strName, events);
			try {
				type("f");
				assertEquals(4, position(events));
			} finally {
				lock.close();
			}
		}
	}

	/**
	 * A KeylockInfo class that does not load fails the open.
	 */
	@Test
	public void missingInfoClassFailsOpen() throws Exception {
		KeylockService15 lock = (KeylockService15) KeyboardTestSupport.service("NoInfo");
		try {
			lock.open("NoInfo", new KeyboardTestSupport());
			fail();
		} catch (JposException e) {
			assertEquals(JposConst.JPOS_E_NOEXIST, e.getErrorCode());
		}
	}
}
