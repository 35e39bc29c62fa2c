/*
 * Holds the cached card data and capability flags of a JavaPOS magnetic stripe reader service and
 * exposes them through the MSRService15 getters. Each getter calls checkOpened() first and then
 * returns a field exactly as stored, so callers see whatever a subclass last wrote. The setters,
 * clearInput and the MSRListener callback MSRDataAvailable are abstract. A subclass receives each
 * swipe through MSRDataAvailable, fills the decoded strings and track arrays, and applies the
 * property rules in its setters.
 */
package jp.co.calvanor.jpos152.msr;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jposcommon.EpsonMSRConst;
import jp.co.calvanor.jposcommon.hook.MSRDataEvent;
import jp.co.calvanor.jposcommon.hook.MSRListener;

import jpos.JposConst;
import jpos.JposException;
import jpos.MSRConst;
import jpos.services.MSRService15;

/**
 * Implementing the constant interfaces JposConst, MSRConst and EpsonMSRConst lets this class and
 * its subclasses use their constants unqualified.
 */
public abstract class BaseMSRService extends CommonService
	implements MSRService15, MSRConst, JposConst, EpsonMSRConst, MSRListener {
	/**
	 * Capability flags start false and nothing in this class changes them, so a subclass has to
	 * set them for the Cap getters to report support.
	 */
	protected boolean m_bCapISO	= false;
	protected boolean m_bCapJISOne	= false;
	protected boolean m_bCapJISTwo	= false;
	protected boolean m_bCapTransmitSentinels	= false;
	protected boolean m_bParseDecodeData	= true;
	protected boolean m_bDecodeData	= true;
	protected boolean m_bAutoDisable	= false;

	protected int m_iDataCount	= 0;
    /**
     * 7 is MSR_TR_1_2_3, the bit union of tracks 1, 2 and 3 (1 | 2 | 4).
     */
    protected int m_iTracksToRead = 7;
	/**
	 * 0 is MSR_ERT_CARD, so errors are reported per card rather than per track.
	 */
	protected int m_iErrorReportingType = 0;

	protected boolean m_bTransmitSentinels	= false;

	/**
	 * Decoded card fields have no initializer, so their getters return null until a subclass
	 * stores a decoded value.
	 */
	protected String m_strTitle;
	protected String m_strSuffix;
	protected String m_strSurname;
	protected String m_strFirstName;
	protected String m_strServiceCode;
	protected String m_strMiddleInitial;
	protected String m_strAccountNumber;
	protected String m_strExpirationDate;

	/**
	 * Raw and discretionary track buffers are also null until filled. The getters hand out these
	 * arrays themselves, so a caller that edits one changes the service's stored data.
	 */
	protected byte[] ma_nTrack1Data;
	protected byte[] ma_nTrack2Data;
	protected byte[] ma_nTrack3Data;
	protected byte[] ma_nTrack4Data;
	protected byte[] ma_nTrack1DiscretionaryData;
	protected byte[] ma_nTrack2DiscretionaryData;

	/**
	 * Subclasses implement this listener callback to take each swipe event and update the fields
	 * above.
	 */
	public abstract void MSRDataAvailable(MSRDataEvent evtData);
	public abstract void clearInput() throws JposException;
	public java.lang.String getAccountNumber() throws JposException {
		checkOpened();
		return m_strAccountNumber;
	}
	public boolean getAutoDisable() throws JposException {
		checkOpened();
		return m_bAutoDisable;
	}
	public boolean getCapISO() throws JposException {
		checkOpened();
		return m_bCapISO;
	}
	public boolean getCapJISOne() throws JposException {
		checkOpened();
		return m_bCapJISOne;
	}
	public boolean getCapJISTwo() throws JposException {
		checkOpened();
		return m_bCapJISTwo;
	}
	public boolean getCapTransmitSentinels() throws JposException {
		checkOpened();
		return m_bCapTransmitSentinels;
	}
	public int getDataCount() throws JposException {
		checkOpened();
		return m_iDataCount;
	}
	public boolean getDataEventEnabled() throws JposException {
		checkOpened();
		return m_bDataEventEnabled;
	}
	public boolean getDecodeData() throws JposException {
		checkOpened();
		return m_bDecodeData;
	}
	public int getErrorReportingType() throws JposException {
		checkOpened();
		return m_iErrorReportingType;
	}
	public java.lang.String getExpirationDate() throws JposException {
		checkOpened();
		return m_strExpirationDate;
	}
	public java.lang.String getFirstName() throws JposException {
		checkOpened();
		return m_strFirstName;
	}
	public java.lang.String getMiddleInitial() throws JposException {
		checkOpened();
		return m_strMiddleInitial;
	}
	public boolean getParseDecodeData() throws JposException {
		checkOpened();
		return m_bParseDecodeData;
	}
	public java.lang.String getServiceCode() throws JposException {
		checkOpened();
		return m_strServiceCode;
	}
	public java.lang.String getSuffix() throws JposException {
		checkOpened();
		return m_strSuffix;
	}
	public java.lang.String getSurname() throws JposException {
		checkOpened();
		return m_strSurname;
	}
	public java.lang.String getTitle() throws JposException {
		checkOpened();
		return m_strTitle;
	}
	public byte[] getTrack1Data() throws JposException {
		checkOpened();
		return ma_nTrack1Data;
	}
	public byte[] getTrack1DiscretionaryData() throws JposException {
		checkOpened();
		return ma_nTrack1DiscretionaryData;
	}
	public byte[] getTrack2Data() throws JposException {
		checkOpened();
		return ma_nTrack2Data;
	}
	public byte[] getTrack2DiscretionaryData() throws JposException {
		checkOpened();
		return ma_nTrack2DiscretionaryData;
	}
	public byte[] getTrack3Data() throws JposException {
		checkOpened();
		return ma_nTrack3Data;
	}
	public byte[] getTrack4Data() throws JposException {
		checkOpened();
		return ma_nTrack4Data;
	}
	public int getTracksToRead() throws JposException {
		checkOpened();
		return m_iTracksToRead;
	}
	public boolean getTransmitSentinels() throws JposException {
		checkOpened();
		return m_bTransmitSentinels;
	}
	/**
	 * Setters are abstract, so range checks and any device side effects live in the subclass,
	 * while the getters above only read back what it stores.
	 */
	public abstract void setAutoDisable(boolean param) throws JposException;
	public abstract void setDataEventEnabled(boolean param) throws JposException;
	public abstract void setDecodeData(boolean param) throws JposException;
	public abstract void setErrorReportingType(int param) throws JposException;
	public abstract void setParseDecodeData(boolean param) throws JposException;
	public abstract void setTracksToRead(int param) throws JposException;
	public abstract void setTransmitSentinels(boolean param) throws JposException;
}
