/*
 * Hands each cash drawer member to call when it returns a value or to run when it is void,
 * labelled with its own method name; run also gets the parameters again after the forwarding
 * lambda.
 */
package jp.co.calvanor.jposcommon.trace;

import jpos.JposException;
import jpos.services.CashDrawerService15;

/**
 * Trace service for CashDrawer: forwards each call to the real cash drawer service and traces it.
 */
public class DrawerTraceService extends BaseTraceService<CashDrawerService15> implements CashDrawerService15 {
	public boolean getCapStatus() throws JposException { return call( "getCapStatus", () -> m_Service.getCapStatus() ); }
	public boolean getDrawerOpened() throws JposException { return call( "getDrawerOpened", () -> m_Service.getDrawerOpened() ); }
	public void openDrawer() throws JposException { run( "openDrawer", () -> m_Service.openDrawer() ); }
	/**
	 * The four ints keep the JavaPOS order beep timeout, beep frequency, beep duration and beep
	 * delay, and follow the lambda in that order as the traced arguments.
	 */
	public void waitForDrawerClose(int i1, int i2, int i3, int i4) throws JposException { run( "waitForDrawerClose", () -> m_Service.waitForDrawerClose( i1, i2, i3, i4 ), i1, i2, i3, i4 ); }
	public int getCapPowerReporting() throws JposException { return call( "getCapPowerReporting", () -> m_Service.getCapPowerReporting() ); }
	public int getPowerNotify() throws JposException { return call( "getPowerNotify", () -> m_Service.getPowerNotify() ); }
	public void setPowerNotify(int i) throws JposException { run( "setPowerNotify", () -> m_Service.setPowerNotify( i ), i ); }
	public int getPowerState() throws JposException { return call( "getPowerState", () -> m_Service.getPowerState() ); }
	public boolean getCapStatusMultiDrawerDetect() throws JposException { return call( "getCapStatusMultiDrawerDetect", () -> m_Service.getCapStatusMultiDrawerDetect() ); }
}
