/*
 * Builds a CreateRotateData on a receipt StationSetting and checks two things: the page height it
 * derives from the text it is given, and how its buffer of rotated bytes survives undo, append and
 * flush.
 */
package jp.co.calvanor.jpos152.ptr.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import jpos.POSPrinterConst;

import org.junit.Test;

/**
 * The rotated block: its page height is its longest line in dots, and data not sent stays.
 */
public class CreateRotateDataTest {

	private CreateRotateData create() {
		StationSetting ss = new StationSetting(POSPrinterConst.PTR_S_RECEIPT);
		ss.setCharcterInfomation(12, 24, 21);
		return new CreateRotateData(ss);
	}

	@Test
	public void pageHeightIsTheLongestLine() {
		CreateRotateData rd = create();
		rd.create("ab\n\u001b|bCabcd\u001b|N", false);
		rd.create("e\n\u001b|2lFabc\n", false);
		// The first call ends without a newline, so "abcd" and the "e" of the second call count as
		// one line of five characters. Escape sequences add no width, giving 5 × 12 dots.
		assertEquals(5 * 12, rd.m_iPageHeight);
	}

	@Test
	public void unsentDataIsKeptAndSentDataDropped() {
		CreateRotateData rd = create();
		rd.create("abc\n", false);
		byte[] sent = rd.getRotateData();
		// After undo, the bytes already returned must come back on the next get, followed by the
		// appended byte.
		rd.undoRotateData();
		rd.appendRotateData(new byte[] { 1 });
		byte[] again = rd.getRotateData();
		assertEquals(sent.length + 1, again.length);
		// Flushing drops everything, so the next get is empty.
		rd.flushRotateData();
		assertArrayEquals(new byte[0], rd.getRotateData());
	}
}
