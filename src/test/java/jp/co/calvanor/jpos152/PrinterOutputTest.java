package jp.co.calvanor.jpos152;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import jp.co.calvanor.jpos152.ptr.BasePrinterService;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Printer jobs over Ethernet: bitmaps, barcodes, rotated print, asynchronous output and
 * the health check through the config loader, with what reaches the stand-in printer, and the
 * rules they rest on. The stand-in shows bytes outside text as {@code <XX>}.
 */
public class PrinterOutputTest implements JposConst, POSPrinterConst {

	@ClassRule
	public static TemporaryFolder ms_dir = new TemporaryFolder();

	/** The answer the events give to an ErrorEvent. */
	private static int ms_iErrorResponse = JPOS_ER_RETRY;

	private static final EnetTestSupport ms_events = new EnetTestSupport() {
		public void fireErrorEvent(ErrorEvent e) {
			e.setErrorResponse(ms_iErrorResponse);
			super.fireErrorEvent(e);
		}
	};

	private static BasePrinterService ms_printer;

	@BeforeClass
	public static void claimPrinter() throws Exception {
		EnetTestSupport.start(new String[][] {
				{ "T88III", "jp.co.calvanor.jpos152.ptr.T88III", "POSPrinter", EnetTestSupport.HOST, EnetTestSupport.prop("PhysicalDevice", "") } });
		ms_printer = (BasePrinterService) EnetTestSupport.service("T88III");
		ms_printer.open("T88III", ms_events);
		ms_printer.claim(30000);
		ms_printer.setDeviceEnabled(true);
	}

	@AfterClass
	public static void closePrinter() throws Exception {
		ms_printer.close();
	}

	/**
	 * A BMP file of the image type, iWidth x 8 dots, black where x &lt; iBlackX and y &lt; iBlackY.
	 */
	private static String bmp(int iType, int iWidth, int iBlackX, int iBlackY) throws Exception {
		BufferedImage image = new BufferedImage(iWidth, 8, iType);
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < iWidth; x++) {
				image.setRGB(x, y, x < iBlackX && y < iBlackY ? 0 : 0xffffff);
			}
		}
		File file = File.createTempFile("bitmap", ".bmp", ms_dir.getRoot());
		ImageIO.write(image, "bmp", file);
		return file.getPath();
	}

	private static String repeat(String str, int iCount) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < iCount; i++) {
			sb.append(str);
		}
		return sb.toString();
	}

	/**
	 * The events of a type, OutputCompleteEvents or ErrorEvents, once one with this output ID or
	 * extended code has come (within 15 s).
	 */
	private static List<Object> events(Class<?> type, int iKey) throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			List<Object> found = new ArrayList<Object>();
			boolean bKey = false;
			synchronized (ms_events.m_events) {
				for (Object e : ms_events.m_events) {
					if (type.isInstance(e)) {
						found.add(e);
						bKey |= (e instanceof ErrorEvent ? ((ErrorEvent) e).getErrorCodeExtended() : ((OutputCompleteEvent) e).getOutputID()) == iKey;
					}
				}
			}
			if (bKey) {
				return found;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(type.getSimpleName() + " " + iKey);
	}

	/**
	 * The output line of the stand-in that holds text, once printed.
	 */
	private static String line(String text) throws InterruptedException {
		assertTrue(text, EnetTestSupport.printed(text));
		String strOut = EnetTestSupport.ms_output.toString();
		int i = strOut.indexOf(text);
		return strOut.substring(strOut.lastIndexOf('\n', i) + 1, strOut.indexOf('\n', i));
	}

	private interface Call {
		void run() throws JposException;
	}

	private static void expect(int iCode, int iExtended, String strCall, Call call) {
		try {
			call.run();
			fail(strCall);
		} catch (JposException e) {
			assertEquals(strCall, iCode, e.getErrorCode());
			assertEquals(strCall, iExtended, e.getErrorCodeExtended());
		}
	}

	@Test
	public void bitmapRowsReachThePrinter() throws Exception {
		ms_printer.printBitmap(PTR_S_RECEIPT, bmp(BufferedImage.TYPE_BYTE_BINARY, 16, 8, 8), PTR_BM_ASIS, PTR_BM_LEFT);
		ms_printer.printBitmap(PTR_S_RECEIPT, bmp(BufferedImage.TYPE_3BYTE_BGR, 16, 16, 4), PTR_BM_ASIS, PTR_BM_LEFT);
		// raster image 2 bytes wide, 8 rows high, then the rows
		assertTrue(EnetTestSupport.printed("<1D>v0<00><02><00><08><00>" + repeat("<FF><00>", 8)));
		assertTrue(EnetTestSupport.printed("<1D>v0<00><02><00><08><00>" + repeat("<FF><FF>", 4) + repeat("<00><00>", 4)));
	}

	@Test
	public void storedBitmapPrintsFromEscapeSequence() throws Exception {
		ms_printer.setBitmap(1, PTR_S_RECEIPT, bmp(BufferedImage.TYPE_BYTE_BINARY, 16, 4, 8), PTR_BM_ASIS, PTR_BM_LEFT);
		// downloaded image 2 x 1 bytes, then a byte per dot column
		assertTrue(EnetTestSupport.printed("<1D>*<02><01>" + repeat("<FF>", 4) + repeat("<00>", 12)));
		ms_printer.printNormal(PTR_S_RECEIPT, "\u001b|1B");
		assertTrue(EnetTestSupport.printed("<1D>/<00>"));
	}

	@Test
	public void bitmapErrors() throws Exception {
		final String strWide = bmp(BufferedImage.TYPE_BYTE_BINARY, 600, 8, 8);
		final String strSmall = bmp(BufferedImage.TYPE_BYTE_BINARY, 16, 8, 8);
		final String strMissing = new File(ms_dir.getRoot(), "missing.bmp").getPath();
		expect(JPOS_E_NOEXIST, 0, "missing", () -> ms_printer.printBitmap(PTR_S_RECEIPT, strMissing, PTR_BM_ASIS, PTR_BM_LEFT));
		expect(JPOS_E_EXTENDED, JPOS_EPTR_TOOBIG, "wide", () -> ms_printer.printBitmap(PTR_S_RECEIPT, strWide, PTR_BM_ASIS, PTR_BM_LEFT));
		expect(JPOS_E_EXTENDED, JPOS_EPTR_TOOBIG, "stored wide", () -> ms_printer.setBitmap(2, PTR_S_RECEIPT, strWide, PTR_BM_ASIS, PTR_BM_LEFT));
		expect(JPOS_E_ILLEGAL, 7003, "width", () -> ms_printer.printBitmap(PTR_S_RECEIPT, strSmall, 600, PTR_BM_LEFT));
		ms_printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_RIGHT90);
		try {
			expect(JPOS_E_ILLEGAL, 0, "rotated", () -> ms_printer.printBitmap(PTR_S_RECEIPT, strSmall, PTR_BM_ASIS, PTR_BM_LEFT));
		} finally {
			ms_printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_NORMAL);
		}
	}

	@Test
	public void barcodeDataReachesThePrinter() throws Exception {
		ms_printer.printBarCode(PTR_S_RECEIPT, "CODE39", PTR_BCS_Code39, 50, 200, PTR_BC_CENTER, PTR_BC_TEXT_BELOW);
		ms_printer.printBarCode(PTR_S_RECEIPT, "490123456789", PTR_BCS_EAN13, 60, 150, PTR_BC_LEFT, PTR_BC_TEXT_ABOVE);
		// height, module width, text font, text position, then symbology, data length and data
		assertTrue(EnetTestSupport.printed("<1D>h2<1D>w<02><1D>f<00><1D>H<02><1D>kE<06>CODE39"));
		assertTrue(EnetTestSupport.printed("<1D>h<<1D>w<02><1D>f<00><1D>H<01><1D>kC<0C>490123456789"));
	}

	/**
	 * The two-dimensional symbologies (QR code is 504 in this service) are on no model's list;
	 * heights go out in one byte.
	 */
	@Test
	public void barcodeErrors() {
		int[][] cases = { { PTR_BCS_PDF417, 50, 1006 }, { 504, 50, 1006 }, { PTR_BCS_MAXICODE, 50, 1006 },
				{ 999, 50, 7003 }, { PTR_BCS_Code39, 256, 7004 } };
		for (final int[] c : cases) {
			expect(JPOS_E_ILLEGAL, c[2], "symbology " + c[0], () -> ms_printer.printBarCode(PTR_S_RECEIPT, "DATA", c[0], c[1], 200, PTR_BC_LEFT, PTR_BC_TEXT_NONE));
		}
	}

	/**
	 * Rotated text is kept until the rotation ends, then goes out as one page-mode block: the
	 * direction, the area (origin 0,0, 512 dots across, the longest line long: 5 characters of
	 * 12 dots at pitch 2, + 2), the text and a form feed. A barcode rotated by RotateSpecial goes
	 * out at once, as its own block.
	 */
	@Test
	public void rotatedDataReachesThePrinter() throws Exception {
		String[][] cases = { { "" + PTR_RP_RIGHT90, "<03>", "R" }, { "" + PTR_RP_LEFT90, "<01>", "L" } };
		for (String[] c : cases) {
			int iRotation = Integer.parseInt(c[0]);
			ms_printer.rotatePrint(PTR_S_RECEIPT, iRotation);
			ms_printer.printNormal(PTR_S_RECEIPT, "TURN" + c[2]);
			ms_printer.setRotateSpecial(iRotation);
			ms_printer.printBarCode(PTR_S_RECEIPT, "BAR" + c[2], PTR_BCS_Code39, 50, 100, PTR_BC_LEFT, PTR_BC_TEXT_BELOW);
			ms_printer.setRotateSpecial(PTR_RP_NORMAL);
			ms_printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_NORMAL);
			assertTrue(line("<1D>kE<04>BAR" + c[2] + "<0C>").startsWith("data: " + c[1] + "<00><00><00><00><00><02>"));
			assertTrue(line("TURN" + c[2] + "<0C>").startsWith("data: " + c[1] + "<00><00><00><00><00><02>z<00>"));
		}
	}

	/**
	 * Turning the print upside down after a line that holds text ends the line with one line
	 * feed.
	 */
	@Test
	public void upsideDownPrintEndsTheLineOnce() throws Exception {
		ms_printer.printNormal(PTR_S_RECEIPT, "BEFORE TURN");
		ms_printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_ROTATE180);
		try {
			ms_printer.printNormal(PTR_S_RECEIPT, "UPSIDE DOWN\n");
		} finally {
			ms_printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_NORMAL);
		}
		assertTrue(EnetTestSupport.printed("UPSIDE DOWN"));
		String strOut = EnetTestSupport.ms_output.toString();
		int iStart = strOut.indexOf("BEFORE TURN") + "BEFORE TURN".length();
		assertEquals("\ndata: \ndata: ", strOut.substring(iStart, strOut.indexOf("UPSIDE DOWN", iStart)));
	}

	@Test
	public void asyncJobsCompleteWithTheirIDs() throws Exception {
		ms_printer.setAsyncMode(true);
		try {
			ms_printer.printNormal(PTR_S_RECEIPT, "ASYNC ONE\n");
			int iFirst = ms_printer.getOutputID();
			ms_printer.printBarCode(PTR_S_RECEIPT, "ASYNC", PTR_BCS_Code39, 50, 200, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
			ms_printer.printNormal(PTR_S_RECEIPT, "ASYNC TWO\n");
			List<Object> ids = new ArrayList<Object>();
			for (Object e : events(OutputCompleteEvent.class, iFirst + 2)) {
				if (((OutputCompleteEvent) e).getOutputID() >= iFirst) {
					ids.add(((OutputCompleteEvent) e).getOutputID());
				}
			}
			assertEquals(java.util.Arrays.asList(iFirst, iFirst + 1, iFirst + 2), ids);
			assertTrue(EnetTestSupport.printed("ASYNC TWO"));
		} finally {
			ms_printer.setAsyncMode(false);
		}
	}

	/**
	 * A job that meets the paper end fires an ErrorEvent; RETRY tries it again until the paper is
	 * back, CLEAR drops it.
	 */
	@Test
	public void paperEndErrorIsRetriedOrCleared() throws Exception {
		ms_printer.setAsyncMode(true);
		try {
			EnetTestSupport.ms_printer.command("paper end");
			assertTrue(ms_events.status(PTR_SUE_REC_EMPTY));
			ms_printer.printNormal(PTR_S_RECEIPT, "RETRIED\n");
			int iRetried = ms_printer.getOutputID();
			events(ErrorEvent.class, JPOS_EPTR_REC_EMPTY);
			assertEquals(JPOS_S_ERROR, ms_printer.getState());
			EnetTestSupport.ms_printer.command("paper ok");
			events(OutputCompleteEvent.class, iRetried);
			assertTrue(EnetTestSupport.printed("RETRIED"));

			ms_iErrorResponse = JPOS_ER_CLEAR;
			EnetTestSupport.ms_printer.command("paper end");
			assertTrue(ms_events.status(PTR_SUE_REC_EMPTY));
			synchronized (ms_events.m_events) {
				ms_events.m_events.clear();
			}
			ms_printer.printNormal(PTR_S_RECEIPT, "CLEARED\n");
			events(ErrorEvent.class, JPOS_EPTR_REC_EMPTY);
			EnetTestSupport.ms_printer.command("paper ok");
			assertTrue(ms_events.status(PTR_SUE_REC_PAPEROK));
			ms_printer.printNormal(PTR_S_RECEIPT, "AFTER CLEAR\n");
			assertEquals(1, events(OutputCompleteEvent.class, ms_printer.getOutputID()).size());
			assertTrue(EnetTestSupport.printed("AFTER CLEAR"));
			assertEquals(-1, EnetTestSupport.ms_output.toString().indexOf("CLEARED"));
		} finally {
			ms_iErrorResponse = JPOS_ER_RETRY;
			EnetTestSupport.ms_printer.command("paper ok");
			ms_printer.setAsyncMode(false);
		}
	}

	@Test
	public void healthCheckReportsInCheckHealthText() throws Exception {
		ms_printer.checkHealth(JPOS_CH_INTERNAL);
		assertEquals("Internal HCheck: Successful", ms_printer.getCheckHealthText());
		ms_printer.checkHealth(JPOS_CH_EXTERNAL);
		assertEquals("External HCheck: Successful", ms_printer.getCheckHealthText());
		assertTrue(EnetTestSupport.printed("External HCheck !!"));
	}

	@Test
	public void healthCheckErrors() throws Exception {
		expect(JPOS_E_ILLEGAL, 7001, "level", () -> ms_printer.checkHealth(9));
		EnetTestSupport.ms_printer.command("cover open");
		try {
			assertTrue(ms_events.status(PTR_SUE_COVER_OPEN));
			expect(JPOS_E_EXTENDED, JPOS_EPTR_COVER_OPEN, "internal", () -> ms_printer.checkHealth(JPOS_CH_INTERNAL));
			assertEquals("Internal HCheck: Error - The printer cover is open.", ms_printer.getCheckHealthText());
			expect(JPOS_E_EXTENDED, JPOS_EPTR_COVER_OPEN, "external", () -> ms_printer.checkHealth(JPOS_CH_EXTERNAL));
			assertEquals("External HCheck: Error - The printer cover is open.", ms_printer.getCheckHealthText());
		} finally {
			EnetTestSupport.ms_printer.command("cover close");
			assertTrue(ms_events.status(PTR_SUE_COVER_OK));
		}
	}
}
