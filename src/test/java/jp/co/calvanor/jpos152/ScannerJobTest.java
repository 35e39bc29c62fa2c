package jp.co.calvanor.jpos152;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileOutputStream;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.services.ScannerService15;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.ScannerStandIn;

/**
 * Serial barcode scanners: the scanner job through the config loader over a
 * pseudo-terminal with the stand-in scanner, the decode rules that differ between the classes,
 * and the error path.
 */
public class ScannerJobTest implements JposConst {

	/**
	 * Three barcodes whose id prefixes each scanner class decodes differently; see
	 * symbologyIdsDifferBetweenClasses.
	 */
	private static final String[] FRAMES = { "B:12345670", "FF:12345670", "W:0123" };

	@BeforeClass
	public static void startPty() throws Exception {
		// NoPort names a path that does not exist; the BareTerm entries write Term without 0x.
		PtyTestSupport.start("Scanner", new String[][] {
				{ "Densei", "scan.Densei", "PhysicalDevice=BCH5442-SEA;LineHighOnTransmission=0" },
				{ "Ze84rmv", "scan.Ze84rmv", "PhysicalDevice=ZE-84RMSMV;LineHighOnTransmission=0" },
				{ "Ze84rmp", "scan.Ze84rmp", "PhysicalDevice=ZE-84RMFPE1;LineHighOnTransmission=0" },
				{ "Framed", "scan.Ze84rmp", "PhysicalDevice=ZE-84RMFPE1;LineHighOnTransmission=0;Head=0x02;Term=0x0D,0x0A;DataLengthPresent=1" },
				{ "NoPort", "scan.Densei", "PortName=/tmp/no-such-scanner-port" },
				{ "BareTermDensei", "scan.Densei", "PhysicalDevice=BCH5442-SEA;LineHighOnTransmission=0;Term=0D" },
				{ "BareTermZe84rmv", "scan.Ze84rmv", "PhysicalDevice=ZE-84RMSMV;LineHighOnTransmission=0;Term=0D" },
				{ "BareTermZe84rmp", "scan.Ze84rmp", "PhysicalDevice=ZE-84RMFPE1;LineHighOnTransmission=0;Term=0D" } });
	}

	@AfterClass
	public static void stopPty() {
		PtyTestSupport.stop();
	}

	/**
	 * Records each DataEvent as "ScanDataType ScanDataLabel ScanData" and enables the next one.
	 */
	private static class Events extends PtyTestSupport {
		ScannerService15 m_scanner;

		public void fireDataEvent(DataEvent e) {
			try {
				add(m_scanner.getScanDataType() + " " + new String(m_scanner.getScanDataLabel()) + " " + new String(m_scanner.getScanData()));
				// A DataEvent turns DataEventEnabled off, so it is set again to let the next
				// barcode through.
				m_scanner.setDataEventEnabled(true);
			} catch (JposException ex) {
				// The exception is kept as the event text, so the assertion shows it.
				add(ex.toString());
			}
		}
	}

	/**
	 * Opens, claims and enables the scanner with decoding and data events on.
	 */
	private static Events open(String logicalName) throws Exception {
		Events events = new Events();
		events.m_scanner = (ScannerService15) PtyTestSupport.service(logicalName);
		events.m_scanner.open(logicalName, events);
		events.m_scanner.claim(1000);
		events.m_scanner.setDeviceEnabled(true);
		// Decoding fills ScanDataLabel and ScanDataType, which Events records.
		events.m_scanner.setDecodeData(true);
		events.m_scanner.setDataEventEnabled(true);
		return events;
	}

	/**
	 * The stand-in scanner sends these frames (options and barcodes as on its command line).
	 */
	private static void send(String... args) throws Exception {
		// Opened and closed for each send; the bytes go to DEVICE, which is socat's other end from
		// the service.
		FileOutputStream out = new FileOutputStream(PtyTestSupport.DEVICE);
		try {
			new ScannerStandIn().send(out, args, 0);
		} finally {
			out.close();
		}
	}

	/**
	 * The events of these stand-in arguments (one per barcode "ID:DATA") on this scanner, joined by
	 * "|".
	 */
	private static String scan(String logicalName, String... args) throws Exception {
		Events events = open(logicalName);
		try {
			send(args);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < args.length; i++) {
				// Only args with ':' are barcodes that expect an event; options and their values,
				// such as "0x0D,0x0A", have no ':'. The call in headTerminatorAndLengthField gives
				// 3 events.
				if (args[i].indexOf(':') != -1) {
					sb.append(sb.length() == 0 ? "" : "|").append(events.next());
				}
			}
			return sb.toString();
		} finally {
			events.m_scanner.close();
		}
	}

	@Test
	public void barcodeGivesDataEventWithDecodedProperties() throws Exception {
		assertEquals("101 4901234567894 A4901234567894", scan("Densei", "A:4901234567894"));
	}

	/**
	 * Densei knows "B" for EAN-8; the ZE-84 models know "FF" (longest match over EAN-13 "F"), and
	 * only Ze84rmp knows "W" for EAN-128.
	 */
	@Test
	public void symbologyIdsDifferBetweenClasses() throws Exception {
		// An id that a class does not know gives type 0 and stays in the label: Densei reads
		// "FF12345670" as "0 FF12345670".
		assertEquals("103 12345670 B12345670|0 FF12345670 FF12345670|0 W0123 W0123", scan("Densei", FRAMES));
		assertEquals("0 B12345670 B12345670|103 12345670 FF12345670|0 W0123 W0123", scan("Ze84rmv", FRAMES));
		assertEquals("0 B12345670 B12345670|103 12345670 FF12345670|120 0123 W0123", scan("Ze84rmp", FRAMES));
	}

	/**
	 * Head byte and two-byte terminator come off; the 2-digit length is skipped except for UPC/EAN
	 * and EAN-128. A terminator written without 0x is the default one (a null one hung the close).
	 */
	@Test(timeout = 60000)
	public void headTerminatorAndLengthField() throws Exception {
		// K is sent with a length field: "K05ABCDE" stays whole in ScanData, while the label loses
		// "05".
		assertEquals("110 ABCDE K05ABCDE|120 0123 W0123|101 4901234567894 A4901234567894",
				scan("Framed", "--head", "0x02", "--term", "0x0D,0x0A", "--len", "K:ABCDE", "--nolen", "W:0123", "A:4901234567894"));
		for (String strName : new String[] { "BareTermDensei", "BareTermZe84rmv", "BareTermZe84rmp" }) {
			// Only ScanData is compared, since it is the same for all three classes.
			assertTrue(strName, scan(strName, "A:4901234567894").endsWith(" A4901234567894"));
		}
	}

	/**
	 * A frame without the head byte and 256 characters without terminator each give an ErrorEvent
	 * 6002, after which input is cleared and scanning goes on; a missing port fails the claim.
	 */
	@Test
	public void brokenFramesAndMissingPort() throws Exception {
		Events events = open("Framed");
		try {
			send("--term", "0x0D,0x0A", "K:ABCDE");
			assertEquals("error 111 6002", events.next());
			// The id "X" plus 255 'X's makes 256 characters with no terminator.
			send("--term", "none", "X:" + new String(new char[255]).replace('\0', 'X'));
			assertEquals("error 111 6002", events.next());
			send("--head", "0x02", "--term", "0x0D,0x0A", "A:4901234567894");
			assertEquals("101 4901234567894 A4901234567894", events.next());
		} finally {
			events.m_scanner.close();
		}
		ScannerService15 scanner = (ScannerService15) PtyTestSupport.service("NoPort");
		scanner.open("NoPort", new PtyTestSupport());
		try {
			// The missing port shows at claim, not at open.
			scanner.claim(1000);
			fail();
		} catch (JposException e) {
			assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
			assertEquals(1001, e.getErrorCodeExtended());
		} finally {
			scanner.close();
		}
	}
}
