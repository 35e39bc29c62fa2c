/*
 * Forwards each magnetic stripe reader member to m_Service. Getters go through call, while the
 * settable properties and clearInput go through run, which also receives the new value after the
 * lambda. Decoded fields such as account number or surname, and the raw track arrays, each have
 * their own getter, so reading every field of a card takes one call per field.
 */
package jp.co.calvanor.jposcommon.trace;

import jpos.JposException;
import jpos.services.MSRService15;

/**
 * Trace service for MSR: forwards each call to the real MSR service and traces it.
 */
public class MSRTraceService extends BaseTraceService<MSRService15> implements MSRService15 {
	/**
	 * The ISO and JIS capability getters report which card formats the reader supports and have no
	 * setters.
	 */
	public boolean getCapISO() throws JposException { return call( "getCapISO", () -> m_Service.getCapISO() ); }
	public boolean getCapJISOne() throws JposException { return call( "getCapJISOne", () -> m_Service.getCapJISOne() ); }
	public boolean getCapJISTwo() throws JposException { return call( "getCapJISTwo", () -> m_Service.getCapJISTwo() ); }
	public String getAccountNumber() throws JposException { return call( "getAccountNumber", () -> m_Service.getAccountNumber() ); }
	public boolean getAutoDisable() throws JposException { return call( "getAutoDisable", () -> m_Service.getAutoDisable() ); }
	public void setAutoDisable(boolean b) throws JposException { run( "setAutoDisable", () -> m_Service.setAutoDisable( b ), b ); }
	public int getDataCount() throws JposException { return call( "getDataCount", () -> m_Service.getDataCount() ); }
	public boolean getDataEventEnabled() throws JposException { return call( "getDataEventEnabled", () -> m_Service.getDataEventEnabled() ); }
	public void setDataEventEnabled(boolean b) throws JposException { run( "setDataEventEnabled", () -> m_Service.setDataEventEnabled( b ), b ); }
	/**
	 * DecodeData and ParseDecodeData are separate JavaPOS switches. Decoding turns raw track bytes
	 * into characters, and parsing then fills the name and account fields, so those field getters
	 * depend on both settings.
	 */
	public boolean getDecodeData() throws JposException { return call( "getDecodeData", () -> m_Service.getDecodeData() ); }
	public void setDecodeData(boolean b) throws JposException { run( "setDecodeData", () -> m_Service.setDecodeData( b ), b ); }
	/**
	 * ErrorReportingType chooses whether read errors are reported for the card as a whole or per
	 * track.
	 */
	public int getErrorReportingType() throws JposException { return call( "getErrorReportingType", () -> m_Service.getErrorReportingType() ); }
	public void setErrorReportingType(int i) throws JposException { run( "setErrorReportingType", () -> m_Service.setErrorReportingType( i ), i ); }
	public String getExpirationDate() throws JposException { return call( "getExpirationDate", () -> m_Service.getExpirationDate() ); }
	public String getFirstName() throws JposException { return call( "getFirstName", () -> m_Service.getFirstName() ); }
	public String getMiddleInitial() throws JposException { return call( "getMiddleInitial", () -> m_Service.getMiddleInitial() ); }
	public boolean getParseDecodeData() throws JposException { return call( "getParseDecodeData", () -> m_Service.getParseDecodeData() ); }
	public void setParseDecodeData(boolean b) throws JposException { run( "setParseDecodeData", () -> m_Service.setParseDecodeData( b ), b ); }
	public String getServiceCode() throws JposException { return call( "getServiceCode", () -> m_Service.getServiceCode() ); }
	public String getSuffix() throws JposException { return call( "getSuffix", () -> m_Service.getSuffix() ); }
	public String getSurname() throws JposException { return call( "getSurname", () -> m_Service.getSurname() ); }
	public String getTitle() throws JposException { return call( "getTitle", () -> m_Service.getTitle() ); }
	/**
	 * Track data is typed byte[] rather than String. The lambda returns the array the service
	 * gives, and call's result becomes the method result.
	 */
	public byte[] getTrack1Data() throws JposException { return call( "getTrack1Data", () -> m_Service.getTrack1Data() ); }
	public byte[] getTrack1DiscretionaryData() throws JposException { return call( "getTrack1DiscretionaryData", () -> m_Service.getTrack1DiscretionaryData() ); }
	public byte[] getTrack2Data() throws JposException { return call( "getTrack2Data", () -> m_Service.getTrack2Data() ); }
	public byte[] getTrack2DiscretionaryData() throws JposException { return call( "getTrack2DiscretionaryData", () -> m_Service.getTrack2DiscretionaryData() ); }
	public byte[] getTrack3Data() throws JposException { return call( "getTrack3Data", () -> m_Service.getTrack3Data() ); }
	public int getTracksToRead() throws JposException { return call( "getTracksToRead", () -> m_Service.getTracksToRead() ); }
	/**
	 * TracksToRead is a bit mask in JavaPOS, where 1, 2 and 4 stand for tracks 1, 2 and 3, so 3
	 * asks for tracks 1 and 2; the value is forwarded without checking.
	 */
	public void setTracksToRead(int i) throws JposException { run( "setTracksToRead", () -> m_Service.setTracksToRead( i ), i ); }
	public void clearInput() throws JposException { run( "clearInput", () -> m_Service.clearInput() ); }
	public int getCapPowerReporting() throws JposException { return call( "getCapPowerReporting", () -> m_Service.getCapPowerReporting() ); }
	public int getPowerNotify() throws JposException { return call( "getPowerNotify", () -> m_Service.getPowerNotify() ); }
	public void setPowerNotify(int i) throws JposException { run( "setPowerNotify", () -> m_Service.setPowerNotify( i ), i ); }
	public int getPowerState() throws JposException { return call( "getPowerState", () -> m_Service.getPowerState() ); }
	/**
	 * The transmit-sentinel members decide whether start and end sentinels stay in the track data;
	 * setTransmitSentinels forwards without consulting this capability first.
	 */
	public boolean getCapTransmitSentinels() throws JposException { return call( "getCapTransmitSentinels", () -> m_Service.getCapTransmitSentinels() ); }
	/**
	 * Track 4, like track 3, has no discretionary-data getter in this class.
	 */
	public byte[] getTrack4Data() throws JposException { return call( "getTrack4Data", () -> m_Service.getTrack4Data() ); }
	public boolean getTransmitSentinels() throws JposException { return call( "getTransmitSentinels", () -> m_Service.getTransmitSentinels() ); }
	public void setTransmitSentinels(boolean b) throws JposException { run( "setTransmitSentinels", () -> m_Service.setTransmitSentinels( b ), b ); }
}
