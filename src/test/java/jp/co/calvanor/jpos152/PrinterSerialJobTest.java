package jp.co.calvanor.jpos152;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jp.co.calvanor.jpos152.ptr.BasePrinterService;
import jpos.POSPrinterConst;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.EnetPrinter;

/**
 * Printer over a serial line at a set baud rate: claim and a printed line through the config
 * loader, the stand-in printer on the device end of a socat pair.
 */
public class PrinterSerialJobTest implements POSPrinterConst {

	@BeforeClass
	public static void startPty() throws Exception {
		PtyTestSupport.start("POSPrinter", new String[][] { { "T88IIISerial", "ptr.T88III", "PhysicalDevice=;BaudRate=7" } });
	}

	@AfterClass
	public static void stopPty() {
		PtyTestSupport.stop();
	}

	@Test
	public void printedLineReachesThePrinter() throws Exception {
		printThrough("T88IIISerial", PtyTestSupport.DEVICE, null);
	}

	/**
	 * Starts the stand-in on strDevice (with strName, as on USB), then claims, enables and prints;
	 * the line must reach the stand-in within 10 s.
	 */
	static void printThrough(String strLogicalName, String strDevice, String strName) throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		EnetPrinter standIn = new EnetPrinter(new PrintStream(output, true));
		standIn.startSerial(strDevice, strName);
		BasePrinterService printer = (BasePrinterService) PtyTestSupport.service(strLogicalName);
		printer.open(strLogicalName, new PtyTestSupport());
		try {
			printer.claim(30000);
			printer.setDeviceEnabled(true);
			printer.printNormal(PTR_S_RECEIPT, "Over " + strLogicalName + "\n");
			// the stand-in prints a line per read, and the line may come in several
			for (int i = 0; i < 100 && output.toString().replace("\ndata: ", "").indexOf("Over " + strLogicalName) == -1; i++) {
				Thread.sleep(100);
			}
			assertTrue(output.toString(), output.toString().replace("\ndata: ", "").indexOf("Over " + strLogicalName) != -1);
		} finally {
			printer.close();
			standIn.stop();
		}
	}
}
