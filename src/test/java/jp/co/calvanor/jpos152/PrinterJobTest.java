/*
 * Claims and enables one printer service in the class setup, shares it across every test, and
 * closes it after the last one. Tests print through it and search the output that EnetTestSupport
 * records for the expected text or bytes. They also check the error codes for stations, character
 * sets and claims the model rejects. A second entry points at an address where nothing answers.
 */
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
 * Printer over Ethernet: a claim and a printed line through the config loader, and the
 * rules they rest on, against the stand-in printer.
 */
public class PrinterJobTest implements JposConst, POSPrinterConst {

	/**
	 * One event sink serves the whole class, so status events from earlier tests stay in it.
	 */
	private static final EnetTestSupport ms_events = new EnetTestSupport();

	private static BasePrinterService ms_printer;

	@BeforeClass
	public static void claimPrinter() throws Exception {
		// Both entries get an empty PhysicalDevice property.
		String strModel = EnetTestSupport.prop("PhysicalDevice", "");
		EnetTestSupport.start(new String[][] {
				{ "T88II", "jp.co.calvanor.jpos152.ptr.T88II", "POSPrinter", EnetTestSupport.HOST, strModel },
				{ "Unanswered", "jp.co.calvanor.jpos152.ptr.T88II", "POSPrinter", "127.0.0.2", strModel } });
		ms_printer = (BasePrinterService) EnetTestSupport.service("T88II");
		ms_printer.open("T88II", ms_events);
		ms_printer.claim(30000);
		ms_printer.setDeviceEnabled(true);
	}

	@AfterClass
	public static void closePrinter() throws Exception {
		ms_printer.close();
	}

	@Test
	public void printedLineReachesThePrinter() throws Exception {
		ms_printer.printNormal(PTR_S_RECEIPT, "Thank you\n");
		assertTrue(EnetTestSupport.printed("Thank you"));
	}

	/**
	 * Escape sequences are taken out of the text, not printed.
	 */
	@Test
	public void escapeSequencesAreTranslated() throws Exception {
		ms_printer.printNormal(PTR_S_RECEIPT, "\u001b|cA\u001b|bC\u001b|1CTotal 5.00\u001b|N\n");
		assertTrue(EnetTestSupport.printed("Total 5.00"));
		String strOutput = EnetTestSupport.ms_output.toString();
		// Takes the text between the last "data: " before "Total 5.00" and the total itself; a '|'
		// there would mean escape-sequence characters were printed literally.
		String strLine = strOutput.substring(strOutput.lastIndexOf("data: ", strOutput.indexOf("Total 5.00")), strOutput.indexOf("Total 5.00"));
		assertEquals(-1, strLine.indexOf('|'));
	}

	@Test
	public void stationsTheModelLacks() throws Exception {
		// Each pair is a station and the extended code expected when printing to it.
		int[][] cases = { { PTR_S_SLIP, 1007 }, { PTR_S_JOURNAL, 1007 }, { PTR_S_JOURNAL_RECEIPT, 7001 } };
		for (int i = 0; i < cases.length; i++) {
			try {
				ms_printer.printNormal(cases[i][0], "x\n");
				fail();
			} catch (JposException e) {
				assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
				assertEquals(cases[i][1], e.getErrorCodeExtended());
			}
		}
	}

	/**
	 * Only the slip refuses a carriage return that does not follow a line feed.
	 */
	@Test
	public void receiptDataMayHoldCarriageReturns() throws Exception {
		// Passes as long as no exception is thrown.
		ms_printer.validateData(PTR_S_RECEIPT, "Total\r5.00\n");
	}

	/**
	 * A character set is taken when the model's comma-separated list holds it.
	 */
	@Test
	public void characterSetFromTheModelsList() throws Exception {
		try {
			ms_printer.setCharacterSet(850);
			assertEquals(850, ms_printer.getCharacterSet());
		} finally {
			// Resets the character set to 437 even if the assertion fails, because the printer is
			// shared with later tests.
			ms_printer.setCharacterSet(437);
		}
		try {
			ms_printer.setCharacterSet(999);
			fail();
		} catch (JposException e) {
			assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
			assertEquals(7001, e.getErrorCodeExtended());
		}
	}

	@Test
	public void statusChangesRaiseStatusUpdateEvents() throws Exception {
		// Commands and expected statuses are paired by index; the command is used as the assertion
		// message.
		String[] commands = { "cover open", "cover close", "paper end", "paper ok" };
		int[] statuses = { PTR_SUE_COVER_OPEN, PTR_SUE_COVER_OK, PTR_SUE_REC_EMPTY, PTR_SUE_REC_PAPEROK };
		for (int i = 0; i < commands.length; i++) {
			EnetTestSupport.ms_printer.command(commands[i]);
			assertTrue(commands[i], ms_events.status(statuses[i]));
		}
	}

	@Test
	public void claimFailsWhenNothingAnswers() throws Exception {
		BasePrinterService printer = (BasePrinterService) EnetTestSupport.service("Unanswered");
		printer.open("Unanswered", new EnetTestSupport());
		try {
			// The claim must fail with JPOS_E_ILLEGAL and extended code 1001, and the opened
			// service is still closed in finally.
			printer.claim(30000);
			fail();
		} catch (JposException e) {
			assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
			assertEquals(1001, e.getErrorCodeExtended());
		} finally {
			printer.close();
		}
	}
}
