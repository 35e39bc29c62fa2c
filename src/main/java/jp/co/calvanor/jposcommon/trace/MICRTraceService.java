/*
 * Forwards each MICR property and check-handling action to m_Service. Getters go through call, and
 * their value comes back as the method result. Setters and actions go through run, with their
 * parameters repeated after the lambda. The parsed check fields are read one property at a time,
 * each as a separate call into the service.
 */
package jp.co.calvanor.jposcommon.trace;

import jpos.JposException;
import jpos.services.MICRService15;

/**
 * Trace service for MICR: forwards each call to the real MICR service and traces it.
 */
public class MICRTraceService extends BaseTraceService<MICRService15> implements MICRService15 {
	public boolean getCapValidationDevice() throws JposException { return call( "getCapValidationDevice", () -> m_Service.getCapValidationDevice() ); }
	/**
	 * In JavaPOS, AutoDisable true makes the service disable the device after each data event, so
	 * a later read may find it disabled with no traced setter call in between.
	 */
	public boolean getAutoDisable() throws JposException { return call( "getAutoDisable", () -> m_Service.getAutoDisable() ); }
	public void setAutoDisable(boolean b) throws JposException { run( "setAutoDisable", () -> m_Service.setAutoDisable( b ), b ); }
	/**
	 * Check fields such as account, amount and bank number are Strings passed back as the service
	 * gives them; this wrapper neither parses nor trims them.
	 */
	public String getAccountNumber() throws JposException { return call( "getAccountNumber", () -> m_Service.getAccountNumber() ); }
	public String getAmount() throws JposException { return call( "getAmount", () -> m_Service.getAmount() ); }
	public String getBankNumber() throws JposException { return call( "getBankNumber", () -> m_Service.getBankNumber() ); }
	public int getCheckType() throws JposException { return call( "getCheckType", () -> m_Service.getCheckType() ); }
	public int getCountryCode() throws JposException { return call( "getCountryCode", () -> m_Service.getCountryCode() ); }
	/**
	 * In JavaPOS this is the number of data events the service currently holds in its queue.
	 */
	public int getDataCount() throws JposException { return call( "getDataCount", () -> m_Service.getDataCount() ); }
	public boolean getDataEventEnabled() throws JposException { return call( "getDataEventEnabled", () -> m_Service.getDataEventEnabled() ); }
	public void setDataEventEnabled(boolean b) throws JposException { run( "setDataEventEnabled", () -> m_Service.setDataEventEnabled( b ), b ); }
	public String getEPC() throws JposException { return call( "getEPC", () -> m_Service.getEPC() ); }
	public String getRawData() throws JposException { return call( "getRawData", () -> m_Service.getRawData() ); }
	public String getSerialNumber() throws JposException { return call( "getSerialNumber", () -> m_Service.getSerialNumber() ); }
	public String getTransitNumber() throws JposException { return call( "getTransitNumber", () -> m_Service.getTransitNumber() ); }
	/**
	 * i is the timeout in milliseconds, and JavaPOS uses -1 (JPOS_FOREVER) to wait without limit;
	 * the value is forwarded and traced as given.
	 */
	public void beginInsertion(int i) throws JposException { run( "beginInsertion", () -> m_Service.beginInsertion( i ), i ); }
	public void beginRemoval(int i) throws JposException { run( "beginRemoval", () -> m_Service.beginRemoval( i ), i ); }
	public void clearInput() throws JposException { run( "clearInput", () -> m_Service.clearInput() ); }
	public void endInsertion() throws JposException { run( "endInsertion", () -> m_Service.endInsertion() ); }
	public void endRemoval() throws JposException { run( "endRemoval", () -> m_Service.endRemoval() ); }
	public int getCapPowerReporting() throws JposException { return call( "getCapPowerReporting", () -> m_Service.getCapPowerReporting() ); }
	public int getPowerNotify() throws JposException { return call( "getPowerNotify", () -> m_Service.getPowerNotify() ); }
	public void setPowerNotify(int i) throws JposException { run( "setPowerNotify", () -> m_Service.setPowerNotify( i ), i ); }
	public int getPowerState() throws JposException { return call( "getPowerState", () -> m_Service.getPowerState() ); }
}
