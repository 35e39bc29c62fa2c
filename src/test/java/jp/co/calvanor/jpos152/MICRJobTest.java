package jp.co.calvanor.jpos152;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import jp.co.calvanor.jpos152.micr.BaseMICRService;
import jpos.JposConst;
import jpos.JposException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MICR over Ethernet: a check inserted, read and removed through the config loader, and
 * the read-error frame, against the stand-in printer with the check's movements typed.
 */
public class MICRJobTest implements JposConst {

	private static BaseMICRService ms_micr;

	@BeforeClass
	public static void claimMICR() throws Exception {
		EnetTestSupport.start(new String[][] { { "MICR", "jp.co.calvanor.jpos152.micr.TMH6000MICR", "MICR", EnetTestSupport.HOST,
				EnetTestSupport.prop("PhysicalDevice", "") + EnetTestSupport.prop("ResponseTime", "3000") },
				{ "NoModelMICR", "jp.co.calvanor.jpos152.micr.TMH6000MICR", "MICR", EnetTestSupport.HOST, "" } });
		ms_micr = (BaseMICRService) EnetTestSupport.service("MICR");
		ms_micr.open("MICR", new EnetTestSupport());
		ms_micr.claim(30000);
		ms_micr.setDeviceEnabled(true);
	}

	@AfterClass
	public static void closeMICR() throws Exception {
		ms_micr.close();
	}

	/**
	 * The read request is answered with the check's characters and the slip selected, so the
	 * removal can begin.
	 */
	@Test
	public void checkIsReadAndRemoved() throws Exception {
		EnetTestSupport.typeSoon("check insert t123456789t 0123456789o 1234");
		ms_micr.beginInsertion(5000);
		ms_micr.endInsertion();
		assertEquals(1, ms_micr.getDataCount());
		EnetTestSupport.typeSoon("slip remove");
		ms_micr.beginRemoval(5000);
		ms_micr.endRemoval();
	}

	/**
	 * An entry without PhysicalDevice opens with the model's default name.
	 */
	@Test
	public void entryWithoutPhysicalDeviceOpens() throws Exception {
		BaseMICRService micr = (BaseMICRService) EnetTestSupport.service("NoModelMICR");
		micr.open("NoModelMICR", new EnetTestSupport());
		micr.close();
	}

	/**
	 * A read-error frame (with the default ErrorOption 1) ends the insertion in 106/4006 and leaves
	 * the slip unselected, so the removal cannot begin.
	 */
	@Test
	public void readErrorFrame() throws Exception {
		EnetTestSupport.typeSoon("check insert t123456789t");
		ms_micr.beginInsertion(5000);
		EnetTestSupport.ms_printer.command("check read error");
		try {
			ms_micr.endInsertion();
			fail();
		} catch (JposException e) {
			assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
			assertEquals(4006, e.getErrorCodeExtended());
		}
		try {
			ms_micr.beginRemoval(1000);
			fail();
		} catch (JposException e) {
			assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
		} finally {
			EnetTestSupport.ms_printer.command("slip remove");
			// for the service to see the check gone before another test inserts one
			Thread.sleep(500);
		}
	}
}
