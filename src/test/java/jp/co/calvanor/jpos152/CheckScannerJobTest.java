package jp.co.calvanor.jpos152;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import jp.co.calvanor.jpos152.cscan.BaseCheckScannerService;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Check scanner over Ethernet: a check inserted, scanned and removed through the
 * config loader, its image in text and in binary blocks, after a pre-scan and with attached data,
 * against the stand-in printer, which makes a 255 x 255 bilevel TIFF of the read area.
 */
public class CheckScannerJobTest implements JposConst {

	@BeforeClass
	public static void startStandIn() throws Exception {
		String strModel = EnetTestSupport.prop("PhysicalDevice", "");
		// All three use the same service class; only ReadBinary or the model name differs.
		EnetTestSupport.start(new String[][] {
				{ "Scanner", "jp.co.calvanor.jpos152.cscan.H6000IIScanner", "CheckScanner", EnetTestSupport.HOST, strModel },
				{ "BinaryScanner", "jp.co.calvanor.jpos152.cscan.H6000IIScanner", "CheckScanner", EnetTestSupport.HOST,
						strModel + EnetTestSupport.prop("ReadBinary", "1") },
				{ "UnknownModel", "jp.co.calvanor.jpos152.cscan.H6000IIScanner", "CheckScanner", EnetTestSupport.HOST,
						EnetTestSupport.prop("PhysicalDevice", "NO-SUCH-MODEL") } });
	}

	@After
	public void removeCheck() {
		// Removes any check a test left in, so the next test starts with an empty slip path.
		EnetTestSupport.ms_printer.command("slip remove");
	}

	private static BaseCheckScannerService open(String strName, EnetTestSupport events) throws Exception {
		BaseCheckScannerService scanner = (BaseCheckScannerService) EnetTestSupport.service(strName);
		scanner.open(strName, events);
		scanner.claim(30000);
		scanner.setDeviceEnabled(true);
		// Without DataEventEnabled the scanned image's DataEvent would not reach events.
		scanner.setDataEventEnabled(true);
		return scanner;
	}

	/**
	 * Inserts a check at the stand-in.
	 */
	private static void insertCheck(BaseCheckScannerService scanner) throws Exception {
		EnetTestSupport.ms_printer.command("check insert 0123");
		scanner.beginInsertion(5000);
		scanner.endInsertion();
	}

	/**
	 * Inserts a check at the stand-in, scans it and returns the image of the DataEvent.
	 */
	private static byte[] scanCheck(BaseCheckScannerService scanner, EnetTestSupport events) throws Exception {
		insertCheck(scanner);
		scanner.scan(30000);
		return image(scanner, events);
	}

	/**
	 * The image of the DataEvent that comes.
	 */
	private static byte[] image(BaseCheckScannerService scanner, EnetTestSupport events) throws Exception {
		assertTrue(events.next() instanceof DataEvent);
		// ImageDataSize must match the length of the array returned.
		assertEquals(scanner.getImageData().length, scanner.getImageDataSize());
		return scanner.getImageData();
	}

	/**
	 * True if endRemoval succeeds: once the status of the check taken out has come.
	 */
	private static boolean removed(BaseCheckScannerService scanner) {
		try {
			// endRemoval throws until the status of the check taken out has come, so callers poll
			// this.
			scanner.endRemoval();
			return true;
		} catch (JposException e) {
			return false;
		}
	}

	/**
	 * A model without printer information fails the claim and leaves the port free, so the next
	 * claim fails the same way at once.
	 */
	@Test
	public void unknownModelFailsClaimAndFreesThePort() throws Exception {
		BaseCheckScannerService scanner = (BaseCheckScannerService) EnetTestSupport.service("UnknownModel");
		scanner.open("UnknownModel", new EnetTestSupport());
		try {
			// The second claim must fail with E_ILLEGAL as well; a port left held by the first
			// claim would fail it otherwise.
			for (int i = 0; i < 2; i++) {
				try {
					scanner.claim(1000);
					fail();
				} catch (JposException e) {
					assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
				}
			}
		} finally {
			scanner.close();
		}
	}

	/**
	 * Text blocks, converted to BMP: a 1-bit BMP of 255 x 255, 62 bytes of headers and palette and
	 * rows of 32 bytes.
	 */
	@Test
	public void checkIsScannedAsBmp() throws Exception {
		EnetTestSupport events = new EnetTestSupport();
		BaseCheckScannerService scanner = open("Scanner", events);
		try {
			scanner.setImageFormat(2);
			byte[] abyImage = scanCheck(scanner, events);
			// 255 pixels at 1 bit is 255 bits, rounded up to 32 bytes per row; 14 file header + 40
			// info header + 8 palette = 62, so 62 + 32 * 255 = 8222.
			assertEquals(62 + 32 * 255, abyImage.length);
			assertEquals("BM", new String(abyImage, 0, 2, "ASCII"));
			scanner.beginRemoval(5000);
			EnetTestSupport.ms_printer.command("slip remove");
			// Polls at most 50 times 100 ms, the 5 s given to beginRemoval.
			for (int i = 0; !removed(scanner); i++) {
				assertTrue(i < 50);
				Thread.sleep(100);
			}
		} finally {
			scanner.close();
		}
	}

	/**
	 * Binary blocks, kept as the stand-in's TIFF; the check not yet inserted, then not yet taken
	 * out, is refused.
	 */
	@Test
	public void binaryBlocksCarryTheTiff() throws Exception {
		EnetTestSupport events = new EnetTestSupport();
		BaseCheckScannerService scanner = open("BinaryScanner", events);
		try {
			try {
				// endInsertion with no check inserted gives extended code 9001.
				scanner.endInsertion();
				fail();
			} catch (JposException e) {
				assertEquals(9001, e.getErrorCodeExtended());
			}
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(scanCheck(scanner, events)));
			assertEquals(255, image.getWidth());
			assertEquals(255, image.getHeight());
			scanner.beginRemoval(5000);
			try {
				// endRemoval while the check is still in gives extended code 9002.
				scanner.endRemoval();
				fail();
			} catch (JposException e) {
				assertEquals(9002, e.getErrorCodeExtended());
			}
		} finally {
			scanner.close();
		}
	}

	/**
	 * The stand-in answers the pre-scan command with a good pre-scan; the scan follows.
	 */
	@Test
	public void preScanThenScan() throws Exception {
		EnetTestSupport events = new EnetTestSupport();
		BaseCheckScannerService scanner = open("Scanner", events);
		try {
			insertCheck(scanner);
			scanner.preScan();
			scanner.scan(30000);
			assertTrue(image(scanner, events).length > 0);
		} finally {
			scanner.close();
		}
	}

	/**
	 * Attached data goes with the scan command (its length patched in), which the stand-in still
	 * answers with the TIFF, unconverted in format 1; it prints the data on its scan line.
	 */
	@Test
	public void attachedDataScansWithTheData() throws Exception {
		EnetTestSupport events = new EnetTestSupport();
		BaseCheckScannerService scanner = open("Scanner", events);
		try {
			scanner.setImageFormat(1);
			insertCheck(scanner);
			// attachedData sends the scan command itself, so no scan call follows.
			scanner.attachedData("MYTAGDATA".getBytes("ASCII"), 30000);
			byte[] abyImage = image(scanner, events);
			assertTrue(EnetTestSupport.printed("scan: " + abyImage.length + " bytes TIFF, text blocks, attached data MYTAGDATA"));
		} finally {
			scanner.close();
		}
	}
}
