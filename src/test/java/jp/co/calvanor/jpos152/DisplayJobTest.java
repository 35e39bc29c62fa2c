package jp.co.calvanor.jpos152;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.FileInputStream;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.services.LineDisplayService15;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.DisplayStandIn;

/**
 * Line display over a serial pseudo-terminal: the display job through the config
 * loader with the stand-in display reading the other end, the window and marquee rules, and the
 * error paths.
 */
public class DisplayJobTest implements JposConst, LineDisplayConst {

	/**
	 * 2 rows of 20 columns; assertScreen pads to 20, and the range tests use row 2 and column 21.
	 */
	private static final DisplayStandIn ms_display = new DisplayStandIn(2, 20);

	@BeforeClass
	public static void startPty() throws Exception {
		PtyTestSupport.start("LineDisplay", new String[][] { { "DMD101", "disp.DMD101", "PhysicalDevice=DM-D101;Uses=Display" } });
		final FileInputStream in = new FileInputStream(PtyTestSupport.DEVICE);
		Thread reader = new Thread() {
			public void run() {
				ms_display.read(in, null);
			}
		};
		// Daemon, so the endlessly reading thread does not keep the JVM alive after the tests.
		reader.setDaemon(true);
		reader.start();
	}

	@AfterClass
	public static void stopPty() {
		PtyTestSupport.stop();
	}

	private static LineDisplayService15 open() throws Exception {
		LineDisplayService15 display = (LineDisplayService15) PtyTestSupport.service("DMD101");
		display.open("DMD101", new PtyTestSupport());
		display.claim(1000);
		display.setDeviceEnabled(true);
		return display;
	}

	/**
	 * Waits up to 5 s for the stand-in to show these two rows.
	 */
	private static void assertScreen(String row0, String row1) throws InterruptedException {
		String screen = String.format("%-20s\n%-20s", row0, row1);
		// At most 250 tries of 20 ms, the 5 s of the comment above.
		for (int i = 0; i < 250 && !ms_display.getScreen().equals(screen); i++) {
			Thread.sleep(20);
		}
		assertEquals(screen, ms_display.getScreen());
	}

	private interface Call {
		void run() throws JposException;
	}

	/**
	 * The extended code of the E_ILLEGAL the call throws.
	 */
	private static int illegal(Call call) {
		try {
			call.run();
			fail();
		} catch (JposException e) {
			assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
			return e.getErrorCodeExtended();
		}
		// Not reached, since fail throws; the compiler needs a return.
		return 0;
	}

	@Test
	public void textGoesToTheDisplay() throws Exception {
		LineDisplayService15 display = open();
		try {
			display.displayText("Hello", DISP_DT_NORMAL);
			display.displayTextAt(1, 5, "World", DISP_DT_NORMAL);
			assertScreen("Hello", "     World");
			display.clearText();
			assertScreen("", "");
		} finally {
			display.close();
		}
	}

	/**
	 * A window wider than its viewport scrolls sideways; a marquee walks in from the right and,
	 * while it runs, text and scrolling are refused.
	 */
	@Test
	public void windowAndMarquee() throws Exception {
		final LineDisplayService15 display = open();
		try {
			// A 10-column viewport on row 1 over a 30-column window: the first 10 of 20 characters
			// show, and scrolling left 5 shows characters 6 to 15.
			display.createWindow(1, 0, 1, 10, 1, 30);
			display.displayText("ABCDEFGHIJKLMNOPQRST", DISP_DT_NORMAL);
			assertScreen("", "ABCDEFGHIJ");
			display.scrollText(DISP_ST_LEFT, 5);
			assertScreen("", "FGHIJKLMNO");
			display.destroyWindow();
			// Destroying a window makes window 0 current again.
			assertEquals(0, display.getCurrentWindow());

			// Row 1 keeps the text of the destroyed window, as the assertion below expects.
			display.createWindow(0, 0, 1, 20, 1, 40);
			// With MT_INIT the text is stored, not shown, until MT_LEFT starts the marquee.
			display.setMarqueeType(DISP_MT_INIT);
			display.setMarqueeFormat(DISP_MF_WALK);
			display.displayText("Marquee", DISP_DT_NORMAL);
			display.setMarqueeUnitWait(200);
			display.setMarqueeType(DISP_MT_LEFT);
			// Walked in from the right, "Marquee" ends at column 19: 13 spaces + 7 characters =
			// 20.
			assertScreen("             Marquee", "FGHIJKLMNO");
			// While the marquee runs, text and scrolling give E_ILLEGAL with extended code 0.
			assertEquals(0, illegal(new Call() {
				public void run() throws JposException {
					display.displayText("x", DISP_DT_NORMAL);
				}
			}));
			assertEquals(0, illegal(new Call() {
				public void run() throws JposException {
					display.scrollText(DISP_ST_LEFT, 1);
				}
			}));
		} finally {
			display.close();
		}
	}

	/**
	 * Out-of-range arguments give E_ILLEGAL with the code of the argument; window 0 cannot be
	 * destroyed.
	 */
	@Test
	public void outOfRangeCalls() throws Exception {
		final LineDisplayService15 display = open();
		try {
			// Row 2 is past the last row of 0..1.
			assertEquals(7001, illegal(new Call() {
				public void run() throws JposException {
					display.displayTextAt(2, 0, "row 2", DISP_DT_NORMAL);
				}
			}));
			assertEquals(7002, illegal(new Call() {
				public void run() throws JposException {
					display.displayTextAt(0, 21, "column 21", DISP_DT_NORMAL);
				}
			}));
			// Attribute 7 is none of the DISP_DT values.
			assertEquals(7004, illegal(new Call() {
				public void run() throws JposException {
					display.displayTextAt(0, 0, "attribute 7", 7);
				}
			}));
			// A 2-row window on a 1-row viewport is refused with 7005.
			assertEquals(7005, illegal(new Call() {
				public void run() throws JposException {
					display.createWindow(0, 0, 1, 10, 2, 20);
				}
			}));
			// Window 0 cannot be destroyed; extended code 0.
			assertEquals(0, illegal(new Call() {
				public void run() throws JposException {
					display.destroyWindow();
				}
			}));
		} finally {
			display.close();
		}
	}
}
