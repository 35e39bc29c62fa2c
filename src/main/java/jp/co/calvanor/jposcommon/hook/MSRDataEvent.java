package jp.co.calvanor.jposcommon.hook;

import java.util.EventObject;

/**
 * One card swipe: the input status (0 = data), and for each of the three tracks (track 1, track
 * 2, and track 3 or the JIS-II track 4) its text without sentinels and its status (0 = read).
 */
public class MSRDataEvent extends EventObject {

	private int m_iInpStatus;
	private String[] ma_strData;
	private int[] ma_iStatus;

	public MSRDataEvent(Object source, int iInpStatus, String[] data, int[] status) {
		super(source);
		m_iInpStatus = iInpStatus;
		// The arrays are stored as given, and getData() and getStatus() return those same arrays.
		ma_strData = data;
		ma_iStatus = status;
	}

	public int getInpStatus() {
		return m_iInpStatus;
	}

	public String[] getData() {
		return ma_strData;
	}

	public int[] getStatus() {
		return ma_iStatus;
	}
}
