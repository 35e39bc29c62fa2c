/*
 * Forwards the keylock members to m_Service through call for the getters and through run for the
 * wait and the power setter, each labelled with its own method name.
 */
package jp.co.calvanor.jposcommon.trace;

import jpos.JposException;
import jpos.services.KeylockService15;

/**
 * Trace service for Keylock: forwards each call to the real keylock service and traces it.
 */
public class KeylockTraceService extends BaseTraceService<KeylockService15> implements KeylockService15 {
	public int getKeyPosition() throws JposException { return call( "getKeyPosition", () -> m_Service.getKeyPosition() ); }
	public int getPositionCount() throws JposException { return call( "getPositionCount", () -> m_Service.getPositionCount() ); }
	/**
	 * In the JavaPOS signature, i1 is the key position to wait for and i2 the timeout in
	 * milliseconds; both reach the service and the trace arguments unchanged.
	 */
	public void waitForKeylockChange(int i1, int i2) throws JposException { run( "waitForKeylockChange", () -> m_Service.waitForKeylockChange( i1, i2 ), i1, i2 ); }
	public int getCapPowerReporting() throws JposException { return call( "getCapPowerReporting", () -> m_Service.getCapPowerReporting() ); }
	public int getPowerNotify() throws JposException { return call( "getPowerNotify", () -> m_Service.getPowerNotify() ); }
	public void setPowerNotify(int i) throws JposException { run( "setPowerNotify", () -> m_Service.setPowerNotify( i ), i ); }
	public int getPowerState() throws JposException { return call( "getPowerState", () -> m_Service.getPowerState() ); }
}
