/*
 * Exercises the cash drawer service, and the UDP port beneath it, against a printer run by
 * EnetTestSupport. The class-level setup registers three config entries once; each test then gets
 * a service through EnetTestSupport.service, opens it with an EnetTestSupport that records the
 * events it receives, claims it, and closes it in a finally block so the next test can claim the
 * same entry. Tests move the printer's sensor, cover and power state with text commands and check
 * the resulting events, properties and error codes. Any command that changes printer state is
 * undone in a finally block, because all the tests share the one printer.
 */
package jp.co.calvanor.jpos152;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jp.co.calvanor.jpos152.comm.EnetUDPPort;
import jp.co.calvanor.jpos152.drw.CashDrawerService;
import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import standin.EnetPrinter;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Cash drawer over Ethernet: the drawer job through the config loader, and the rules of
 * the Ethernet port it rests on, against the stand-in printer.
 */
public class CashDrawerJobTest implements JposConst {

	/**
	 * The three rows share one service class: the first is on the network host, the second is on
	 * LPT1 with PortType 1, and the third has no PhysicalDevice property.
	 */
	@BeforeClass
	public static void startStandIn() throws Exception {
		EnetTestSupport.start(new String[][] { { "Drawer", "jp.co.calvanor.jpos152.drw.CashDrawerService", "CashDrawer",
				EnetTestSupport.HOST,
				EnetTestSupport.prop("PhysicalDevice", "Standard") + EnetTestSupport.prop("Uses", "") },
				{ "LptDrawer", "jp.co.calvanor.jpos152.drw.CashDrawerService", "CashDrawer", "LPT1",
				EnetTestSupport.prop("PhysicalDevice", "Standard") + EnetTestSupport.prop("Uses", "") + EnetTestSupport.prop("PortType", "1") },
				{ "NoModelDrawer", "jp.co.calvanor.jpos152.drw.CashDrawerService", "CashDrawer", EnetTestSupport.HOST,
				EnetTestSupport.prop("Uses", "") } });
	}

	/**
	 * Leaves the drawer claimed for 1000 ms but disabled, so callers enable it themselves and must
	 * close it.
	 */
	private static CashDrawerService open(EnetTestSupport events) throws Exception {
		CashDrawerService drawer = (CashDrawerService) EnetTestSupport.service("Drawer");
		drawer.open("Drawer", events);
		drawer.claim(1000);
		return drawer;
	}

	@Test
	public void openDrawerSendsThePulse() throws Exception {
		CashDrawerService drawer = open(new EnetTestSupport());
		try {
			// openDrawer only sends the pulse; DrawerOpened stays false because no "drawer open"
			// command has reached the printer's sensor.
			drawer.setDeviceEnabled(true);
			drawer.openDrawer();
			assertTrue(EnetTestSupport.printed("data: 2<C8>"));
			assertFalse(drawer.getDrawerOpened());
			// Once disabled, the same call must fail with JPOS_E_DISABLED.
			drawer.setDeviceEnabled(false);
			try {
				drawer.openDrawer();
				fail();
			} catch (JposException e) {
				assertEquals(JPOS_E_DISABLED, e.getErrorCode());
			}
		} finally {
			drawer.close();
		}
	}

	/**
	 * The drawer's sensor comes in the automatic status: events, DrawerOpened and
	 * waitForDrawerClose follow it; a drawer on the parallel port has no status.
	 */
	@Test
	public void drawerStatusFollowsTheSensor() throws Exception {
		EnetTestSupport events = new EnetTestSupport();
		CashDrawerService drawer = open(events);
		try {
			assertTrue(drawer.getCapStatus());
			drawer.setDeviceEnabled(true);
			// Enabling reports the current sensor state, closed, as the first status event.
			assertTrue(events.status(CashDrawerConst.CASH_SUE_DRAWERCLOSED));
			EnetTestSupport.ms_printer.command("drawer open");
			assertTrue(events.status(CashDrawerConst.CASH_SUE_DRAWEROPEN));
			assertTrue(drawer.getDrawerOpened());
			// At least 250 ms must pass, which shows waitForDrawerClose blocked until the typed
			// close arrived rather than returning at once.
			long lStart = System.currentTimeMillis();
			EnetTestSupport.typeSoon("drawer close");
			drawer.waitForDrawerClose(100, 1000, 100, 100);
			assertTrue(System.currentTimeMillis() - lStart >= 250);
			assertFalse(drawer.getDrawerOpened());
			assertTrue(events.status(CashDrawerConst.CASH_SUE_DRAWERCLOSED));
		} finally {
			// Closes the drawer even after a failure, so the sensor state does not carry into
			// later tests.
			EnetTestSupport.ms_printer.command("drawer close");
			drawer.close();
			// Pauses for the printer's UDP delay before the next service opens.
			Thread.sleep(EnetPrinter.UDP_DELAY);
		}
		// The LPT entry reuses the same event sink and is only opened; CapStatus must be false
		// there.
		CashDrawerService lpt = (CashDrawerService) EnetTestSupport.service("LptDrawer");
		lpt.open("LptDrawer", events);
		try {
			assertFalse(lpt.getCapStatus());
		} finally {
			lpt.close();
		}
	}

	/**
	 * An entry without PhysicalDevice opens with the default name.
	 */
	@Test
	public void entryWithoutPhysicalDeviceOpens() throws Exception {
		CashDrawerService drawer = (CashDrawerService) EnetTestSupport.service("NoModelDrawer");
		drawer.open("NoModelDrawer", new EnetTestSupport());
		drawer.close();
	}

	/**
	 * Status reply: online flag, ASB from bytes 15-18, event flag only when offline rises; buffer
	 * reply: free minus buffered minus 1024.
	 */
	@Test
	public void udpStatusAndBufferReplies() throws Exception {
		// The port is built directly on the printer's host and UDP port, outside any service;
		// create is called before the checks and shutdown is called in finally.
		EnetUDPPort port = new EnetUDPPort(EnetTestSupport.HOST, EnetTestSupport.ms_iUdpPort, 500);
		port.create();
		try {
			assertTrue(port.checkStatusENPC());
			assertTrue(port.m_bDeviceOnline);
			assertEquals(0x1400606F, port.m_iASB);
			// 64512 is 65536 - 1024, the buffer size expected from this reply.
			assertEquals(65536 - 1024, port.getUIBBufferSizeENPC(new long[1]));
			EnetTestSupport.ms_printer.command("cover open");
			// Waits for the printer's UDP delay, so the next poll sees the cover open.
			Thread.sleep(EnetPrinter.UDP_DELAY);
			assertTrue(port.checkStatusENPC());
			assertFalse(port.m_bDeviceOnline);
			// The event flag rises on the first poll after the device goes offline and falls on
			// the second poll while it is still offline.
			assertTrue(port.m_bFireEvent);
			assertTrue(port.checkStatusENPC());
			assertFalse(port.m_bFireEvent);
		} finally {
			EnetTestSupport.ms_printer.command("cover close");
			port.shutdown();
		}
	}

	/**
	 * Offline and online come as power-state events; a stand-in that stops answering gives power
	 * off, and enabling again fails until it answers again.
	 */
	@Test
	public void powerEventsFollowTheStandIn() throws Exception {
		EnetTestSupport events = new EnetTestSupport();
		CashDrawerService drawer = open(events);
		try {
			// PowerNotify is set before enabling, because JavaPOS accepts it only while the device
			// is disabled.
			drawer.setPowerNotify(JPOS_PN_ENABLED);
			drawer.setDeviceEnabled(true);
			assertTrue(events.status(JPOS_SUE_POWER_ONLINE));
			EnetTestSupport.ms_printer.command("offline");
			assertTrue(events.status(JPOS_SUE_POWER_OFFLINE));
			EnetTestSupport.ms_printer.command("online");
			assertTrue(events.status(JPOS_SUE_POWER_ONLINE));
			// Stopping the printer makes it stop answering, which must surface as
			// JPOS_SUE_POWER_OFF.
			EnetTestSupport.ms_printer.stop();
			assertTrue(events.status(JPOS_SUE_POWER_OFF));
			// Re-enabling a printer that does not answer must fail with JPOS_E_ILLEGAL and
			// extended code 1001.
			drawer.setDeviceEnabled(false);
			try {
				drawer.setDeviceEnabled(true);
				fail();
			} catch (JposException e) {
				assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
				assertEquals(1001, e.getErrorCodeExtended());
			}
			// Restarts the printer on the same host and ports, so this enable and later tests find
			// it answering again.
			EnetTestSupport.ms_printer.start(EnetTestSupport.HOST, EnetTestSupport.ms_iTcpPort, EnetTestSupport.ms_iUdpPort);
			drawer.setDeviceEnabled(true);
		} finally {
			drawer.close();
		}
	}
}
