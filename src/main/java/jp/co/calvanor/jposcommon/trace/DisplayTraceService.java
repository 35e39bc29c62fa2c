/*
 * Routes each line display member through one of two inherited helpers. Getters pass their own
 * method name and a lambda that reads m_Service to call, and return whatever call gives back.
 * Setters and display actions pass run the name, a forwarding lambda and then the same parameters
 * again. The class declares no fields, and each lambda reads the inherited m_Service only when a
 * helper executes it. Each label is a string literal, so a renamed or copied member keeps its old
 * label until the literal is edited by hand, and the compiler will not notice.
 */
package jp.co.calvanor.jposcommon.trace;

import jpos.JposException;
import jpos.services.LineDisplayService15;

/**
 * Trace service for LineDisplay: forwards each call to the real line display service and traces it.
 */
public class DisplayTraceService extends BaseTraceService<LineDisplayService15> implements LineDisplayService15 {
	/**
	 * Capability getters like this one have no setter and pass call no trace arguments, since the
	 * lambda takes none; the int or boolean the service returns is the method's result.
	 */
	public int getCapBlink() throws JposException { return call( "getCapBlink", () -> m_Service.getCapBlink() ); }
	public boolean getCapBrightness() throws JposException { return call( "getCapBrightness", () -> m_Service.getCapBrightness() ); }
	public int getCapCharacterSet() throws JposException { return call( "getCapCharacterSet", () -> m_Service.getCapCharacterSet() ); }
	public boolean getCapDescriptors() throws JposException { return call( "getCapDescriptors", () -> m_Service.getCapDescriptors() ); }
	public boolean getCapHMarquee() throws JposException { return call( "getCapHMarquee", () -> m_Service.getCapHMarquee() ); }
	public boolean getCapICharWait() throws JposException { return call( "getCapICharWait", () -> m_Service.getCapICharWait() ); }
	public boolean getCapVMarquee() throws JposException { return call( "getCapVMarquee", () -> m_Service.getCapVMarquee() ); }
	public int getCharacterSet() throws JposException { return call( "getCharacterSet", () -> m_Service.getCharacterSet() ); }
	/**
	 * i is used twice: the lambda captures it for the forwarded call, and it is listed after the
	 * lambda as the traced argument. It must never be reassigned in the body, because a lambda may
	 * only capture effectively final locals.
	 */
	public void setCharacterSet(int i) throws JposException { run( "setCharacterSet", () -> m_Service.setCharacterSet( i ), i ); }
	/**
	 * The list arrives as one String and is returned without parsing; in JavaPOS it is a
	 * comma-separated set of character set numbers, one of which setCharacterSet accepts.
	 */
	public String getCharacterSetList() throws JposException { return call( "getCharacterSetList", () -> m_Service.getCharacterSetList() ); }
	public int getColumns() throws JposException { return call( "getColumns", () -> m_Service.getColumns() ); }
	public int getCurrentWindow() throws JposException { return call( "getCurrentWindow", () -> m_Service.getCurrentWindow() ); }
	public void setCurrentWindow(int i) throws JposException { run( "setCurrentWindow", () -> m_Service.setCurrentWindow( i ), i ); }
	public int getCursorColumn() throws JposException { return call( "getCursorColumn", () -> m_Service.getCursorColumn() ); }
	public void setCursorColumn(int i) throws JposException { run( "setCursorColumn", () -> m_Service.setCursorColumn( i ), i ); }
	public int getCursorRow() throws JposException { return call( "getCursorRow", () -> m_Service.getCursorRow() ); }
	public void setCursorRow(int i) throws JposException { run( "setCursorRow", () -> m_Service.setCursorRow( i ), i ); }
	public boolean getCursorUpdate() throws JposException { return call( "getCursorUpdate", () -> m_Service.getCursorUpdate() ); }
	public void setCursorUpdate(boolean b) throws JposException { run( "setCursorUpdate", () -> m_Service.setCursorUpdate( b ), b ); }
	public int getDeviceBrightness() throws JposException { return call( "getDeviceBrightness", () -> m_Service.getDeviceBrightness() ); }
	/**
	 * No range check is made here: a value such as 150 reaches both the wrapped setter and the
	 * trace arguments, and only the wrapped service decides whether to refuse it.
	 */
	public void setDeviceBrightness(int i) throws JposException { run( "setDeviceBrightness", () -> m_Service.setDeviceBrightness( i ), i ); }
	public int getDeviceColumns() throws JposException { return call( "getDeviceColumns", () -> m_Service.getDeviceColumns() ); }
	public int getDeviceDescriptors() throws JposException { return call( "getDeviceDescriptors", () -> m_Service.getDeviceDescriptors() ); }
	public int getDeviceRows() throws JposException { return call( "getDeviceRows", () -> m_Service.getDeviceRows() ); }
	public int getDeviceWindows() throws JposException { return call( "getDeviceWindows", () -> m_Service.getDeviceWindows() ); }
	public int getInterCharacterWait() throws JposException { return call( "getInterCharacterWait", () -> m_Service.getInterCharacterWait() ); }
	public void setInterCharacterWait(int i) throws JposException { run( "setInterCharacterWait", () -> m_Service.setInterCharacterWait( i ), i ); }
	public int getMarqueeFormat() throws JposException { return call( "getMarqueeFormat", () -> m_Service.getMarqueeFormat() ); }
	public void setMarqueeFormat(int i) throws JposException { run( "setMarqueeFormat", () -> m_Service.setMarqueeFormat( i ), i ); }
	public int getMarqueeRepeatWait() throws JposException { return call( "getMarqueeRepeatWait", () -> m_Service.getMarqueeRepeatWait() ); }
	public void setMarqueeRepeatWait(int i) throws JposException { run( "setMarqueeRepeatWait", () -> m_Service.setMarqueeRepeatWait( i ), i ); }
	public int getMarqueeType() throws JposException { return call( "getMarqueeType", () -> m_Service.getMarqueeType() ); }
	public void setMarqueeType(int i) throws JposException { run( "setMarqueeType", () -> m_Service.setMarqueeType( i ), i ); }
	public int getMarqueeUnitWait() throws JposException { return call( "getMarqueeUnitWait", () -> m_Service.getMarqueeUnitWait() ); }
	public void setMarqueeUnitWait(int i) throws JposException { run( "setMarqueeUnitWait", () -> m_Service.setMarqueeUnitWait( i ), i ); }
	public int getRows() throws JposException { return call( "getRows", () -> m_Service.getRows() ); }
	/**
	 * Actions without parameters give run only the label and the lambda, so the name alone
	 * identifies the call.
	 */
	public void clearDescriptors() throws JposException { run( "clearDescriptors", () -> m_Service.clearDescriptors() ); }
	public void clearText() throws JposException { run( "clearText", () -> m_Service.clearText() ); }
	/**
	 * The six ints keep the JavaPOS order viewport row, viewport column, viewport height, viewport
	 * width, window height, window width, and follow the lambda in that same order.
	 * createWindow(0, 0, 1, 20, 1, 40) is therefore forwarded and traced as 0, 0, 1, 20, 1, 40.
	 */
	public void createWindow(int i1, int i2, int i3, int i4, int i5, int i6) throws JposException { run( "createWindow", () -> m_Service.createWindow( i1, i2, i3, i4, i5, i6 ), i1, i2, i3, i4, i5, i6 ); }
	public void destroyWindow() throws JposException { run( "destroyWindow", () -> m_Service.destroyWindow() ); }
	/**
	 * str1 goes unchanged to the service and to the trace arguments, null included; i2 is the
	 * display attribute in the JavaPOS signature.
	 */
	public void displayText(String str1, int i2) throws JposException { run( "displayText", () -> m_Service.displayText( str1, i2 ), str1, i2 ); }
	/**
	 * Row and column come before the text and attribute in the JavaPOS signature, so
	 * displayTextAt(1, 5, "OK", 0) is forwarded and traced as 1, 5, "OK", 0.
	 */
	public void displayTextAt(int i1, int i2, String str3, int i4) throws JposException { run( "displayTextAt", () -> m_Service.displayTextAt( i1, i2, str3, i4 ), i1, i2, str3, i4 ); }
	public void refreshWindow(int i) throws JposException { run( "refreshWindow", () -> m_Service.refreshWindow( i ), i ); }
	/**
	 * i1 is the scroll direction and i2 the number of units to scroll; both are forwarded and
	 * traced as given.
	 */
	public void scrollText(int i1, int i2) throws JposException { run( "scrollText", () -> m_Service.scrollText( i1, i2 ), i1, i2 ); }
	public void setDescriptor(int i1, int i2) throws JposException { run( "setDescriptor", () -> m_Service.setDescriptor( i1, i2 ), i1, i2 ); }
	/**
	 * These four power members have the same bodies in the cash drawer, keylock, MICR, MSR and
	 * printer trace services.
	 */
	public int getCapPowerReporting() throws JposException { return call( "getCapPowerReporting", () -> m_Service.getCapPowerReporting() ); }
	public int getPowerNotify() throws JposException { return call( "getPowerNotify", () -> m_Service.getPowerNotify() ); }
	/**
	 * JavaPOS accepts PowerNotify only while the device is disabled; this wrapper does not check
	 * the state and forwards the value regardless.
	 */
	public void setPowerNotify(int i) throws JposException { run( "setPowerNotify", () -> m_Service.setPowerNotify( i ), i ); }
	public int getPowerState() throws JposException { return call( "getPowerState", () -> m_Service.getPowerState() ); }
}
