package jp.co.calvanor.jpos152;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jp.co.calvanor.jpos152.ptr.BasePrinterService;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Slip station over Ethernet: a slip inserted, selected, printed on and removed through
 * the config loader, and the waits it rests on, against the stand-in printer with the paper's
 * movements typed.
 */
public class SlipJobTest implements JposConst, POSPrinterConst {

	private static BasePrinterService ms_printer;

	@BeforeClass
	public static void claimPrinter() throws Exception {
		EnetTestSupport.start(new String[][] { { "H6000", "jp.co.calvanor.jpos152.ptr.H6000", "POSPrinter", EnetTestSupport.HOST,
				EnetTestSupport.prop("PhysicalDevice", "") } });
		ms_printer = (BasePrinterService) EnetTestSupport.service("H6000");
		ms_printer.open("H6000", new EnetTestSupport());
		// One claim serves both tests, whose order is not fixed, so each test must leave no slip
		// in the printer.
		ms_printer.claim(30000);
		ms_printer.setDeviceEnabled(true);
	}

	@AfterClass
	public static void closePrinter() throws Exception {
		ms_printer.close();
	}

	@Test
	public void slipIsInsertedPrintedAndRemoved() throws Exception {
		// Typed before beginInsertion, which waits up to 5000 ms for the slip.
		EnetTestSupport.typeSoon("slip insert");
		ms_printer.beginInsertion(5000);
		// Typed before endInsertion, which then finds the form.
		EnetTestSupport.typeSoon("slip select");
		ms_printer.endInsertion();
		ms_printer.printNormal(PTR_S_SLIP, "Slip line 1\n");
		assertTrue(EnetTestSupport.printed("Slip line 1"));
		EnetTestSupport.typeSoon("slip remove");
		ms_printer.beginRemoval(5000);
		ms_printer.endRemoval();
	}

	/**
	 * With no slip, the insertion wait times out and ending the insertion finds no form.
	 */
	@Test
	public void insertionWithoutPaper() throws Exception {
		try {
			// A short 200 ms wait, since no slip is typed.
			ms_printer.beginInsertion(200);
			fail();
		} catch (JposException e) {
			assertEquals(JPOS_E_TIMEOUT, e.getErrorCode());
		}
		try {
			ms_printer.endInsertion();
			fail();
		} catch (JposException e) {
			assertEquals(JPOS_E_EXTENDED, e.getErrorCode());
			assertEquals(204, e.getErrorCodeExtended());
		}
	}
}
