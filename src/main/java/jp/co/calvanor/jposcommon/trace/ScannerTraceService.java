/*
 * Wraps the ScannerService15 that the base class holds in m_Service. Each getter passes its own
 * method name and a lambda to call and returns that result. Each setter or action passes its name
 * and a lambda to run, plus the new value when it has one.
 */
package jp.co.calvanor.jposcommon.trace;

import jpos.JposException;
import jpos.services.ScannerService15;

/**
 * Trace service for Scanner: forwards each call to the real scanner service and traces it.
 */
public class ScannerTraceService extends BaseTraceService<ScannerService15> implements ScannerService15 {
	public boolean getAutoDisable() throws JposException { return call( "getAutoDisable", () -> m_Service.getAutoDisable() ); }
	/**
	 * The boolean is handed to run after the lambda as well as inside it, so run receives the
	 * value being set.
	 */
	public void setAutoDisable(boolean b) throws JposException { run( "setAutoDisable", () -> m_Service.setAutoDisable( b ), b ); }
	public int getDataCount() throws JposException { return call( "getDataCount", () -> m_Service.getDataCount() ); }
	public boolean getDataEventEnabled() throws JposException { return call( "getDataEventEnabled", () -> m_Service.getDataEventEnabled() ); }
	public void setDataEventEnabled(boolean b) throws JposException { run( "setDataEventEnabled", () -> m_Service.setDataEventEnabled( b ), b ); }
	public boolean getDecodeData() throws JposException { return call( "getDecodeData", () -> m_Service.getDecodeData() ); }
	public void setDecodeData(boolean b) throws JposException { run( "setDecodeData", () -> m_Service.setDecodeData( b ), b ); }
	/**
	 * The byte array comes back from call as is.
	 */
	public byte[] getScanData() throws JposException { return call( "getScanData", () -> m_Service.getScanData() ); }
	public byte[] getScanDataLabel() throws JposException { return call( "getScanDataLabel", () -> m_Service.getScanDataLabel() ); }
	public int getScanDataType() throws JposException { return call( "getScanDataType", () -> m_Service.getScanDataType() ); }
	/**
	 * An action with no argument, so run gets only the name and the lambda.
	 */
	public void clearInput() throws JposException { run( "clearInput", () -> m_Service.clearInput() ); }
	public int getCapPowerReporting() throws JposException { return call( "getCapPowerReporting", () -> m_Service.getCapPowerReporting() ); }
	public int getPowerNotify() throws JposException { return call( "getPowerNotify", () -> m_Service.getPowerNotify() ); }
	/**
	 * The int argument follows the lambda, as the boolean setters do.
	 */
	public void setPowerNotify(int i) throws JposException { run( "setPowerNotify", () -> m_Service.setPowerNotify( i ), i ); }
	public int getPowerState() throws JposException { return call( "getPowerState", () -> m_Service.getPowerState() ); }
}
