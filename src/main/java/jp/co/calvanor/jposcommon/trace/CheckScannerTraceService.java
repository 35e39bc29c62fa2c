/*
 * Forwards each CheckScanner 1.5 call to the real service that setEntry created and writes one
 * trace line per call through BaseTraceService. Getters go through call(), which writes "returns"
 * and the value. Setters and methods go through run(), which writes "done". A JposException is
 * written with both its codes and then thrown on unchanged. The factory must call setEntry before
 * any of these methods, because m_Service is set only there.
 */
package jp.co.calvanor.jposcommon.trace;

import jpos.JposException;
import jpos.services.CheckScannerService15;

/**
 * Trace service for CheckScanner: forwards each call to the real check scanner service and traces it.
 */
public class CheckScannerTraceService extends BaseTraceService<CheckScannerService15> implements CheckScannerService15 {
	/**
	 * The primitive result is boxed to pass through call() and unboxed on return, so the caller
	 * sees the service's value unchanged.
	 */
	public boolean getCapAttachedData() throws JposException { return call( "getCapAttachedData", () -> m_Service.getCapAttachedData() ); }
	public int getCapColor() throws JposException { return call( "getCapColor", () -> m_Service.getCapColor() ); }
	public int getCapCroppingArea() throws JposException { return call( "getCapCroppingArea", () -> m_Service.getCapCroppingArea() ); }
	public int getCapImageFormat() throws JposException { return call( "getCapImageFormat", () -> m_Service.getCapImageFormat() ); }
	public boolean getCapMICRDevice() throws JposException { return call( "getCapMICRDevice", () -> m_Service.getCapMICRDevice() ); }
	public int getCapOrigin() throws JposException { return call( "getCapOrigin", () -> m_Service.getCapOrigin() ); }
	public int getCapPowerReporting() throws JposException { return call( "getCapPowerReporting", () -> m_Service.getCapPowerReporting() ); }
	public boolean getCapPreScan() throws JposException { return call( "getCapPreScan", () -> m_Service.getCapPreScan() ); }
	public boolean getCapReadArea() throws JposException { return call( "getCapReadArea", () -> m_Service.getCapReadArea() ); }
	public boolean getAutoDisable() throws JposException { return call( "getAutoDisable", () -> m_Service.getAutoDisable() ); }
	public void setAutoDisable(boolean b) throws JposException { run( "setAutoDisable", () -> m_Service.setAutoDisable( b ), b ); }
	/**
	 * A getter's line lists no arguments; if the service returns 2, the line reads "[name]
	 * getColor() returns 2".
	 */
	public int getColor() throws JposException { return call( "getColor", () -> m_Service.getColor() ); }
	/**
	 * The argument goes both to the service and to the trace line, so setting 2 traces as
	 * "setColor(2) done".
	 */
	public void setColor(int i) throws JposException { run( "setColor", () -> m_Service.setColor( i ), i ); }
	public int getDataCount() throws JposException { return call( "getDataCount", () -> m_Service.getDataCount() ); }
	public boolean getDataEventEnabled() throws JposException { return call( "getDataEventEnabled", () -> m_Service.getDataEventEnabled() ); }
	public void setDataEventEnabled(boolean b) throws JposException { run( "setDataEventEnabled", () -> m_Service.setDataEventEnabled( b ), b ); }
	public int getHAreaMax() throws JposException { return call( "getHAreaMax", () -> m_Service.getHAreaMax() ); }
	public int getHAreaMin() throws JposException { return call( "getHAreaMin", () -> m_Service.getHAreaMin() ); }
	/**
	 * text() formats the result with Arrays.deepToString, so the trace line lists every byte of
	 * the image, for example "returns [1, 2, 3]". A large image gives a very long line, and the
	 * caller still gets the array the service returned.
	 */
	public byte[] getImageData() throws JposException { return call( "getImageData", () -> m_Service.getImageData() ); }
	public int getImageDataSize() throws JposException { return call( "getImageDataSize", () -> m_Service.getImageDataSize() ); }
	public int getImageFormat() throws JposException { return call( "getImageFormat", () -> m_Service.getImageFormat() ); }
	public void setImageFormat(int i) throws JposException { run( "setImageFormat", () -> m_Service.setImageFormat( i ), i ); }
	public int getMapMode() throws JposException { return call( "getMapMode", () -> m_Service.getMapMode() ); }
	public void setMapMode(int i) throws JposException { run( "setMapMode", () -> m_Service.setMapMode( i ), i ); }
	public int getOrigin() throws JposException { return call( "getOrigin", () -> m_Service.getOrigin() ); }
	public void setOrigin(int i) throws JposException { run( "setOrigin", () -> m_Service.setOrigin( i ), i ); }
	public int getPowerNotify() throws JposException { return call( "getPowerNotify", () -> m_Service.getPowerNotify() ); }
	public void setPowerNotify(int i) throws JposException { run( "setPowerNotify", () -> m_Service.setPowerNotify( i ), i ); }
	public int getPowerState() throws JposException { return call( "getPowerState", () -> m_Service.getPowerState() ); }
	public int getQuality() throws JposException { return call( "getQuality", () -> m_Service.getQuality() ); }
	/**
	 * If the service rejects the value, no "done" is written. The line ends with "JposException",
	 * the error code and the extended code, and the same exception reaches the caller.
	 */
	public void setQuality(int i) throws JposException { run( "setQuality", () -> m_Service.setQuality( i ), i ); }
	public String getQualityList() throws JposException { return call( "getQualityList", () -> m_Service.getQualityList() ); }
	public int getVAreaMax() throws JposException { return call( "getVAreaMax", () -> m_Service.getVAreaMax() ); }
	public int getVAreaMin() throws JposException { return call( "getVAreaMin", () -> m_Service.getVAreaMin() ); }
	/**
	 * ab1 is formatted only after the service returns, so the trace shows the array's contents as
	 * the service left them, not as the caller passed them in.
	 */
	public void attachedData(byte[] ab1, int i2) throws JposException { run( "attachedData", () -> m_Service.attachedData( ab1, i2 ), ab1, i2 ); }
	public void beginInsertion(int i) throws JposException { run( "beginInsertion", () -> m_Service.beginInsertion( i ), i ); }
	public void beginRemoval(int i) throws JposException { run( "beginRemoval", () -> m_Service.beginRemoval( i ), i ); }
	/**
	 * With no arguments, the varargs array is empty and the line shows empty parentheses:
	 * "clearInput() done".
	 */
	public void clearInput() throws JposException { run( "clearInput", () -> m_Service.clearInput() ); }
	public void endInsertion() throws JposException { run( "endInsertion", () -> m_Service.endInsertion() ); }
	public void endRemoval() throws JposException { run( "endRemoval", () -> m_Service.endRemoval() ); }
	public void preScan() throws JposException { run( "preScan", () -> m_Service.preScan() ); }
	public void resetCroppingArea() throws JposException { run( "resetCroppingArea", () -> m_Service.resetCroppingArea() ); }
	public void resetReadArea() throws JposException { run( "resetReadArea", () -> m_Service.resetReadArea() ); }
	/**
	 * scan passes its argument through both to the service and to the trace, like every other
	 * single-argument method here.
	 */
	public void scan(int i) throws JposException { run( "scan", () -> m_Service.scan( i ), i ); }
	/**
	 * The four values are listed in call order, so a call with 0, 0, 100, 200 traces as
	 * "setCroppingArea(0, 0, 100, 200) done".
	 */
	public void setCroppingArea(int i1, int i2, int i3, int i4) throws JposException { run( "setCroppingArea", () -> m_Service.setCroppingArea( i1, i2, i3, i4 ), i1, i2, i3, i4 ); }
	/**
	 * The trace line is written only after the service's setReadArea has returned or thrown.
	 */
	public void setReadArea(int i1, int i2, int i3, int i4) throws JposException { run( "setReadArea", () -> m_Service.setReadArea( i1, i2, i3, i4 ), i1, i2, i3, i4 ); }
}
