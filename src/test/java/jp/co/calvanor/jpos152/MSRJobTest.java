package jp.co.calvanor.jpos152;

import static jp.co.calvanor.jpos152.KeyboardTestSupport.prop;
import static jp.co.calvanor.jpos152.KeyboardTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import jpos.JposConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.services.MSRService15;

/**
 * MSR job through the config loader, the swipes typed on the keyboard stand-in.
 */
public class MSRJobTest {

	/**
	 * Format code B, account number, then after '^' the surname and first name split at '/', then
	 * after '^' the expiration 2512 followed by service code 101.
	 */
	private static final String TRACK1 = "B4111111111111111^SMITH/JOHN^2512101";

	/**
	 * The same account number, then after '=' the expiration 2512 and service code 101.
	 */
	private static final String TRACK2 = "4111111111111111=2512101";

	@BeforeClass
	public static void start() throws Exception {
		String msr = "jp.co.calvanor.jpos152.msr.MSRService";
		KeyboardTestSupport.start(new String[][] {
				{ "MR123", msr, "MSR", prop("MSRInfo", "MR123Info") + prop("PortType", "4") + prop("MSRTimeout", "200") },
				{ "MR112", msr, "MSR", prop("MSRInfo", "MR112Info") + prop("PortType", "4") + prop("MSRTimeout", "10000") } });
	}

	/**
	 * Claims and enables the device and its data events, without which no DataEvent is delivered.
	 */
	private static MSRService15 open(String logicalName, KeyboardTestSupport events) throws Exception {
		MSRService15 msr = (MSRService15) KeyboardTestSupport.service(logicalName);
		msr.open(logicalName, events);
		msr.claim(1000);
		msr.setDeviceEnabled(true);
		msr.setDataEventEnabled(true);
		return msr;
	}

	@Test
	public void swipeGivesTracksAndCardData() throws Exception {
		KeyboardTestSupport events = new KeyboardTestSupport();
		MSRService15 msr = open("MR123", events);
		try {
			// '%' and '?' bracket track 1, ';' and '?' bracket track 2, and Enter ends the swipe;
			// no track 3 is sent, so its data comes back empty.
			type("%" + TRACK1 + "?;" + TRACK2 + "?\n");
			assertTrue(events.next() instanceof DataEvent);
			assertEquals(TRACK1, new String(msr.getTrack1Data()));
			assertEquals(TRACK2, new String(msr.getTrack2Data()));
			assertEquals(0, msr.getTrack3Data().length);
			assertEquals("4111111111111111", msr.getAccountNumber());
			assertEquals("2512", msr.getExpirationDate());
			assertEquals("JOHN", msr.getFirstName());
			assertEquals("SMITH", msr.getSurname());
		} finally {
			msr.close();
		}
	}

	/**
	 * An account number starting with 59 carries a three-digit country code after each separator;
	 * the fields after it match between the tracks.
	 */
	@Test
	public void countryCodeCardGivesCardData() throws Exception {
		KeyboardTestSupport events = new KeyboardTestSupport();
		MSRService15 msr = open("MR123", events);
		try {
			// Both '^' and '=' are followed by 392 before the expiration, so 2512 and 101 come out
			// only if those three digits are skipped.
			type("%B5901234567890123^392SMITH/JOHN^2512101?;5901234567890123=3922512101?\n");
			assertTrue(events.next() instanceof DataEvent);
			assertEquals("2512", msr.getExpirationDate());
			assertEquals("101", msr.getServiceCode());
			assertEquals("SMITH", msr.getSurname());
		} finally {
			msr.close();
		}
	}

	/**
	 * The third sentinel pair reads track 3, or track 4 on a JIS-II reader, whose swipe ends at the
	 * Enter footer long before its time-out. (The MR123 comes first: the sentinels are shared by
	 * all hooks, and the MR112 hook sets a space as the third.)
	 */
	@Test
	public void thirdTrackIsTrack3OrJisTrack4() throws Exception {
		KeyboardTestSupport events = new KeyboardTestSupport();
		MSRService15 msr = open("MR123", events);
		try {
			// '+' opens the third track on MR123 and no Enter is typed, yet a DataEvent is
			// expected with track 3 set and track 1 empty.
			type("+0123456789?");
			assertTrue(events.next() instanceof DataEvent);
			assertEquals("0123456789", new String(msr.getTrack3Data()));
			assertEquals(0, msr.getTrack1Data().length);
		} finally {
			msr.close();
		}
		msr = open("MR112", events);
		try {
			// In this mask 1 and 2 select tracks 1 and 2 and 8 selects track 4, so the
			// space-bracketed field is read as track 4.
			msr.setTracksToRead(1 | 2 | 8);
			type(";" + TRACK2 + "? 9876543210 \n");
			assertTrue(events.next() instanceof DataEvent);
			assertEquals(TRACK2, new String(msr.getTrack2Data()));
			assertEquals("9876543210", new String(msr.getTrack4Data()));
		} finally {
			msr.close();
		}
	}

	@Test
	public void brokenTrackAndBadCardDataGiveErrorEvents() throws Exception {
		KeyboardTestSupport events = new KeyboardTestSupport();
		MSRService15 msr = open("MR123", events);
		try {
			// Track 1 without its '?' end sentinel, ended by Enter, gives an ErrorEvent with
			// extended code 202 instead of a DataEvent.
			type("%" + TRACK1 + "\n");
			ErrorEvent error = (ErrorEvent) events.next();
			assertEquals(JposConst.JPOS_E_EXTENDED, error.getErrorCode());
			assertEquals(202, error.getErrorCodeExtended());
			type("%B4111^X^2512?");
			assertTrue(events.next() instanceof DataEvent);
			// JavaPOS clears DataEventEnabled when a DataEvent is delivered; enabling it again
			// lets the next event, an ErrorEvent 8013 for this swipe's card data, through.
			msr.setDataEventEnabled(true);
			error = (ErrorEvent) events.next();
			assertEquals(JposConst.JPOS_E_ILLEGAL, error.getErrorCode());
			assertEquals(8013, error.getErrorCodeExtended());
		} finally {
			msr.close();
		}
	}
}
