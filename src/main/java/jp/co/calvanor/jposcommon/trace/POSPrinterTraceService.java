/*
 * Forwards the POS printer members to m_Service one for one. Capability and status getters, and
 * the read side of each settable property, go through call, whose result each method returns.
 * Setters, print actions, insertion actions and cartridge actions go through run, with their
 * parameters repeated after the lambda in declaration order. The journal, receipt and slip
 * stations appear as parallel Jrn, Rec and Slp members. No member checks a capability, station
 * number or string before forwarding, so every validation and state rule belongs to the wrapped
 * service.
 */
package jp.co.calvanor.jposcommon.trace;

import jpos.JposException;
import jpos.services.POSPrinterService15;

/**
 * Trace service for POSPrinter: forwards each call to the real printer service and traces it.
 */
public class POSPrinterTraceService extends BaseTraceService<POSPrinterService15> implements POSPrinterService15 {
	/**
	 * The Cap getters from here through getCapTransaction are capability queries with no setters;
	 * each passes call a lambda and no trace arguments.
	 */
	public int getCapCharacterSet() throws JposException { return call( "getCapCharacterSet", () -> m_Service.getCapCharacterSet() ); }
	/**
	 * Each concurrent capability covers one station pair (journal with receipt, journal with slip,
	 * receipt with slip) and says whether the two can print at the same time.
	 */
	public boolean getCapConcurrentJrnRec() throws JposException { return call( "getCapConcurrentJrnRec", () -> m_Service.getCapConcurrentJrnRec() ); }
	public boolean getCapConcurrentJrnSlp() throws JposException { return call( "getCapConcurrentJrnSlp", () -> m_Service.getCapConcurrentJrnSlp() ); }
	public boolean getCapConcurrentRecSlp() throws JposException { return call( "getCapConcurrentRecSlp", () -> m_Service.getCapConcurrentRecSlp() ); }
	public boolean getCapCoverSensor() throws JposException { return call( "getCapCoverSensor", () -> m_Service.getCapCoverSensor() ); }
	/**
	 * Among the boolean capabilities, receipt and slip carry the journal set plus BarCode, Bitmap,
	 * Left90, Right90 and Rotate180. Only receipt adds Papercut and Stamp, and only slip adds
	 * Fullslip.
	 */
	public boolean getCapJrn2Color() throws JposException { return call( "getCapJrn2Color", () -> m_Service.getCapJrn2Color() ); }
	public boolean getCapJrnBold() throws JposException { return call( "getCapJrnBold", () -> m_Service.getCapJrnBold() ); }
	public boolean getCapJrnDhigh() throws JposException { return call( "getCapJrnDhigh", () -> m_Service.getCapJrnDhigh() ); }
	public boolean getCapJrnDwide() throws JposException { return call( "getCapJrnDwide", () -> m_Service.getCapJrnDwide() ); }
	public boolean getCapJrnDwideDhigh() throws JposException { return call( "getCapJrnDwideDhigh", () -> m_Service.getCapJrnDwideDhigh() ); }
	public boolean getCapJrnEmptySensor() throws JposException { return call( "getCapJrnEmptySensor", () -> m_Service.getCapJrnEmptySensor() ); }
	public boolean getCapJrnItalic() throws JposException { return call( "getCapJrnItalic", () -> m_Service.getCapJrnItalic() ); }
	public boolean getCapJrnNearEndSensor() throws JposException { return call( "getCapJrnNearEndSensor", () -> m_Service.getCapJrnNearEndSensor() ); }
	public boolean getCapJrnPresent() throws JposException { return call( "getCapJrnPresent", () -> m_Service.getCapJrnPresent() ); }
	public boolean getCapJrnUnderline() throws JposException { return call( "getCapJrnUnderline", () -> m_Service.getCapJrnUnderline() ); }
	public boolean getCapRec2Color() throws JposException { return call( "getCapRec2Color", () -> m_Service.getCapRec2Color() ); }
	public boolean getCapRecBarCode() throws JposException { return call( "getCapRecBarCode", () -> m_Service.getCapRecBarCode() ); }
	public boolean getCapRecBitmap() throws JposException { return call( "getCapRecBitmap", () -> m_Service.getCapRecBitmap() ); }
	public boolean getCapRecBold() throws JposException { return call( "getCapRecBold", () -> m_Service.getCapRecBold() ); }
	public boolean getCapRecDhigh() throws JposException { return call( "getCapRecDhigh", () -> m_Service.getCapRecDhigh() ); }
	public boolean getCapRecDwide() throws JposException { return call( "getCapRecDwide", () -> m_Service.getCapRecDwide() ); }
	public boolean getCapRecDwideDhigh() throws JposException { return call( "getCapRecDwideDhigh", () -> m_Service.getCapRecDwideDhigh() ); }
	public boolean getCapRecEmptySensor() throws JposException { return call( "getCapRecEmptySensor", () -> m_Service.getCapRecEmptySensor() ); }
	public boolean getCapRecItalic() throws JposException { return call( "getCapRecItalic", () -> m_Service.getCapRecItalic() ); }
	public boolean getCapRecLeft90() throws JposException { return call( "getCapRecLeft90", () -> m_Service.getCapRecLeft90() ); }
	public boolean getCapRecNearEndSensor() throws JposException { return call( "getCapRecNearEndSensor", () -> m_Service.getCapRecNearEndSensor() ); }
	/**
	 * cutPaper further down does not read this capability first, so a cut on a printer without a
	 * cutter is still forwarded.
	 */
	public boolean getCapRecPapercut() throws JposException { return call( "getCapRecPapercut", () -> m_Service.getCapRecPapercut() ); }
	public boolean getCapRecPresent() throws JposException { return call( "getCapRecPresent", () -> m_Service.getCapRecPresent() ); }
	public boolean getCapRecRight90() throws JposException { return call( "getCapRecRight90", () -> m_Service.getCapRecRight90() ); }
	public boolean getCapRecRotate180() throws JposException { return call( "getCapRecRotate180", () -> m_Service.getCapRecRotate180() ); }
	public boolean getCapRecStamp() throws JposException { return call( "getCapRecStamp", () -> m_Service.getCapRecStamp() ); }
	public boolean getCapRecUnderline() throws JposException { return call( "getCapRecUnderline", () -> m_Service.getCapRecUnderline() ); }
	public boolean getCapSlp2Color() throws JposException { return call( "getCapSlp2Color", () -> m_Service.getCapSlp2Color() ); }
	public boolean getCapSlpBarCode() throws JposException { return call( "getCapSlpBarCode", () -> m_Service.getCapSlpBarCode() ); }
	public boolean getCapSlpBitmap() throws JposException { return call( "getCapSlpBitmap", () -> m_Service.getCapSlpBitmap() ); }
	public boolean getCapSlpBold() throws JposException { return call( "getCapSlpBold", () -> m_Service.getCapSlpBold() ); }
	public boolean getCapSlpDhigh() throws JposException { return call( "getCapSlpDhigh", () -> m_Service.getCapSlpDhigh() ); }
	public boolean getCapSlpDwide() throws JposException { return call( "getCapSlpDwide", () -> m_Service.getCapSlpDwide() ); }
	public boolean getCapSlpDwideDhigh() throws JposException { return call( "getCapSlpDwideDhigh", () -> m_Service.getCapSlpDwideDhigh() ); }
	public boolean getCapSlpEmptySensor() throws JposException { return call( "getCapSlpEmptySensor", () -> m_Service.getCapSlpEmptySensor() ); }
	public boolean getCapSlpFullslip() throws JposException { return call( "getCapSlpFullslip", () -> m_Service.getCapSlpFullslip() ); }
	public boolean getCapSlpItalic() throws JposException { return call( "getCapSlpItalic", () -> m_Service.getCapSlpItalic() ); }
	public boolean getCapSlpLeft90() throws JposException { return call( "getCapSlpLeft90", () -> m_Service.getCapSlpLeft90() ); }
	public boolean getCapSlpNearEndSensor() throws JposException { return call( "getCapSlpNearEndSensor", () -> m_Service.getCapSlpNearEndSensor() ); }
	public boolean getCapSlpPresent() throws JposException { return call( "getCapSlpPresent", () -> m_Service.getCapSlpPresent() ); }
	public boolean getCapSlpRight90() throws JposException { return call( "getCapSlpRight90", () -> m_Service.getCapSlpRight90() ); }
	public boolean getCapSlpRotate180() throws JposException { return call( "getCapSlpRotate180", () -> m_Service.getCapSlpRotate180() ); }
	public boolean getCapSlpUnderline() throws JposException { return call( "getCapSlpUnderline", () -> m_Service.getCapSlpUnderline() ); }
	public boolean getCapTransaction() throws JposException { return call( "getCapTransaction", () -> m_Service.getCapTransaction() ); }
	public boolean getAsyncMode() throws JposException { return call( "getAsyncMode", () -> m_Service.getAsyncMode() ); }
	/**
	 * With AsyncMode true, JavaPOS print methods queue their output and return before printing
	 * ends, so a forwarded printNormal can return while the paper is still moving.
	 */
	public void setAsyncMode(boolean b) throws JposException { run( "setAsyncMode", () -> m_Service.setAsyncMode( b ), b ); }
	public int getCharacterSet() throws JposException { return call( "getCharacterSet", () -> m_Service.getCharacterSet() ); }
	/**
	 * Character set numbers are not checked against getCharacterSetList; the int is forwarded as
	 * given.
	 */
	public void setCharacterSet(int i) throws JposException { run( "setCharacterSet", () -> m_Service.setCharacterSet( i ), i ); }
	public String getCharacterSetList() throws JposException { return call( "getCharacterSetList", () -> m_Service.getCharacterSetList() ); }
	public boolean getCoverOpen() throws JposException { return call( "getCoverOpen", () -> m_Service.getCoverOpen() ); }
	/**
	 * ErrorLevel, ErrorStation and ErrorString describe the most recent printer error in JavaPOS.
	 * Each is read by its own separate call, so nothing here reads the three together.
	 */
	public int getErrorLevel() throws JposException { return call( "getErrorLevel", () -> m_Service.getErrorLevel() ); }
	public int getErrorStation() throws JposException { return call( "getErrorStation", () -> m_Service.getErrorStation() ); }
	public String getErrorString() throws JposException { return call( "getErrorString", () -> m_Service.getErrorString() ); }
	public boolean getFlagWhenIdle() throws JposException { return call( "getFlagWhenIdle", () -> m_Service.getFlagWhenIdle() ); }
	/**
	 * In JavaPOS the service sets FlagWhenIdle back to false after it reports that the output
	 * queue is empty. A later getFlagWhenIdle can therefore return false with no traced setter
	 * call in between.
	 */
	public void setFlagWhenIdle(boolean b) throws JposException { run( "setFlagWhenIdle", () -> m_Service.setFlagWhenIdle( b ), b ); }
	/**
	 * The typeface list is returned as one String, with no parsing here.
	 */
	public String getFontTypefaceList() throws JposException { return call( "getFontTypefaceList", () -> m_Service.getFontTypefaceList() ); }
	public boolean getJrnEmpty() throws JposException { return call( "getJrnEmpty", () -> m_Service.getJrnEmpty() ); }
	public boolean getJrnLetterQuality() throws JposException { return call( "getJrnLetterQuality", () -> m_Service.getJrnLetterQuality() ); }
	public void setJrnLetterQuality(boolean b) throws JposException { run( "setJrnLetterQuality", () -> m_Service.setJrnLetterQuality( b ), b ); }
	public int getJrnLineChars() throws JposException { return call( "getJrnLineChars", () -> m_Service.getJrnLineChars() ); }
	/**
	 * A characters-per-line value that is not in getJrnLineCharsList is still forwarded, because
	 * that list is not consulted.
	 */
	public void setJrnLineChars(int i) throws JposException { run( "setJrnLineChars", () -> m_Service.setJrnLineChars( i ), i ); }
	public String getJrnLineCharsList() throws JposException { return call( "getJrnLineCharsList", () -> m_Service.getJrnLineCharsList() ); }
	public int getJrnLineHeight() throws JposException { return call( "getJrnLineHeight", () -> m_Service.getJrnLineHeight() ); }
	/**
	 * Line height and line spacing are in the units chosen by MapMode, so the same traced number
	 * means a different size under a different map mode.
	 */
	public void setJrnLineHeight(int i) throws JposException { run( "setJrnLineHeight", () -> m_Service.setJrnLineHeight( i ), i ); }
	public int getJrnLineSpacing() throws JposException { return call( "getJrnLineSpacing", () -> m_Service.getJrnLineSpacing() ); }
	public void setJrnLineSpacing(int i) throws JposException { run( "setJrnLineSpacing", () -> m_Service.setJrnLineSpacing( i ), i ); }
	public int getJrnLineWidth() throws JposException { return call( "getJrnLineWidth", () -> m_Service.getJrnLineWidth() ); }
	public boolean getJrnNearEnd() throws JposException { return call( "getJrnNearEnd", () -> m_Service.getJrnNearEnd() ); }
	public int getMapMode() throws JposException { return call( "getMapMode", () -> m_Service.getMapMode() ); }
	/**
	 * MapMode picks the unit, such as dots or metric, used for line heights, spacings, widths and
	 * bitmap and bar code sizes; changing it changes how the other traced numbers must be read.
	 */
	public void setMapMode(int i) throws JposException { run( "setMapMode", () -> m_Service.setMapMode( i ), i ); }
	/**
	 * In JavaPOS an asynchronous print request sets OutputID, and the output-complete event later
	 * carries the same ID, so reading it straight after a print pairs the request with its
	 * completion.
	 */
	public int getOutputID() throws JposException { return call( "getOutputID", () -> m_Service.getOutputID() ); }
	public String getRecBarCodeRotationList() throws JposException { return call( "getRecBarCodeRotationList", () -> m_Service.getRecBarCodeRotationList() ); }
	public boolean getRecEmpty() throws JposException { return call( "getRecEmpty", () -> m_Service.getRecEmpty() ); }
	public boolean getRecLetterQuality() throws JposException { return call( "getRecLetterQuality", () -> m_Service.getRecLetterQuality() ); }
	public void setRecLetterQuality(boolean b) throws JposException { run( "setRecLetterQuality", () -> m_Service.setRecLetterQuality( b ), b ); }
	public int getRecLineChars() throws JposException { return call( "getRecLineChars", () -> m_Service.getRecLineChars() ); }
	public void setRecLineChars(int i) throws JposException { run( "setRecLineChars", () -> m_Service.setRecLineChars( i ), i ); }
	public String getRecLineCharsList() throws JposException { return call( "getRecLineCharsList", () -> m_Service.getRecLineCharsList() ); }
	public int getRecLineHeight() throws JposException { return call( "getRecLineHeight", () -> m_Service.getRecLineHeight() ); }
	public void setRecLineHeight(int i) throws JposException { run( "setRecLineHeight", () -> m_Service.setRecLineHeight( i ), i ); }
	public int getRecLineSpacing() throws JposException { return call( "getRecLineSpacing", () -> m_Service.getRecLineSpacing() ); }
	public void setRecLineSpacing(int i) throws JposException { run( "setRecLineSpacing", () -> m_Service.setRecLineSpacing( i ), i ); }
	/**
	 * In JavaPOS this is the number of lines to feed before printed text passes the receipt
	 * cutter; it is returned as read.
	 */
	public int getRecLinesToPaperCut() throws JposException { return call( "getRecLinesToPaperCut", () -> m_Service.getRecLinesToPaperCut() ); }
	public int getRecLineWidth() throws JposException { return call( "getRecLineWidth", () -> m_Service.getRecLineWidth() ); }
	public boolean getRecNearEnd() throws JposException { return call( "getRecNearEnd", () -> m_Service.getRecNearEnd() ); }
	/**
	 * The sideways limits apply to rotatePrint with left or right rotation; they are plain reads
	 * with no caching here.
	 */
	public int getRecSidewaysMaxChars() throws JposException { return call( "getRecSidewaysMaxChars", () -> m_Service.getRecSidewaysMaxChars() ); }
	public int getRecSidewaysMaxLines() throws JposException { return call( "getRecSidewaysMaxLines", () -> m_Service.getRecSidewaysMaxLines() ); }
	public int getRotateSpecial() throws JposException { return call( "getRotateSpecial", () -> m_Service.getRotateSpecial() ); }
	/**
	 * RotateSpecial sets the rotation used for bar codes; its int is forwarded unchecked.
	 */
	public void setRotateSpecial(int i) throws JposException { run( "setRotateSpecial", () -> m_Service.setRotateSpecial( i ), i ); }
	public String getSlpBarCodeRotationList() throws JposException { return call( "getSlpBarCodeRotationList", () -> m_Service.getSlpBarCodeRotationList() ); }
	public boolean getSlpEmpty() throws JposException { return call( "getSlpEmpty", () -> m_Service.getSlpEmpty() ); }
	public boolean getSlpLetterQuality() throws JposException { return call( "getSlpLetterQuality", () -> m_Service.getSlpLetterQuality() ); }
	public void setSlpLetterQuality(boolean b) throws JposException { run( "setSlpLetterQuality", () -> m_Service.setSlpLetterQuality( b ), b ); }
	public int getSlpLineChars() throws JposException { return call( "getSlpLineChars", () -> m_Service.getSlpLineChars() ); }
	public void setSlpLineChars(int i) throws JposException { run( "setSlpLineChars", () -> m_Service.setSlpLineChars( i ), i ); }
	public String getSlpLineCharsList() throws JposException { return call( "getSlpLineCharsList", () -> m_Service.getSlpLineCharsList() ); }
	public int getSlpLineHeight() throws JposException { return call( "getSlpLineHeight", () -> m_Service.getSlpLineHeight() ); }
	public void setSlpLineHeight(int i) throws JposException { run( "setSlpLineHeight", () -> m_Service.setSlpLineHeight( i ), i ); }
	public int getSlpLinesNearEndToEnd() throws JposException { return call( "getSlpLinesNearEndToEnd", () -> m_Service.getSlpLinesNearEndToEnd() ); }
	public int getSlpLineSpacing() throws JposException { return call( "getSlpLineSpacing", () -> m_Service.getSlpLineSpacing() ); }
	public void setSlpLineSpacing(int i) throws JposException { run( "setSlpLineSpacing", () -> m_Service.setSlpLineSpacing( i ), i ); }
	public int getSlpLineWidth() throws JposException { return call( "getSlpLineWidth", () -> m_Service.getSlpLineWidth() ); }
	public int getSlpMaxLines() throws JposException { return call( "getSlpMaxLines", () -> m_Service.getSlpMaxLines() ); }
	public boolean getSlpNearEnd() throws JposException { return call( "getSlpNearEnd", () -> m_Service.getSlpNearEnd() ); }
	public int getSlpSidewaysMaxChars() throws JposException { return call( "getSlpSidewaysMaxChars", () -> m_Service.getSlpSidewaysMaxChars() ); }
	public int getSlpSidewaysMaxLines() throws JposException { return call( "getSlpSidewaysMaxLines", () -> m_Service.getSlpSidewaysMaxLines() ); }
	/**
	 * i is the insertion timeout in milliseconds, and -1 (JPOS_FOREVER) waits without limit; in
	 * JavaPOS beginInsertion is followed by endInsertion before the slip is printed.
	 */
	public void beginInsertion(int i) throws JposException { run( "beginInsertion", () -> m_Service.beginInsertion( i ), i ); }
	public void beginRemoval(int i) throws JposException { run( "beginRemoval", () -> m_Service.beginRemoval( i ), i ); }
	/**
	 * In JavaPOS clearOutput drops queued asynchronous output; it takes no arguments, so run gets
	 * only the label and the lambda.
	 */
	public void clearOutput() throws JposException { run( "clearOutput", () -> m_Service.clearOutput() ); }
	/**
	 * i is the cut percentage, where in JavaPOS 100 asks for a full cut and smaller values for a
	 * partial one; the value is forwarded unchecked.
	 */
	public void cutPaper(int i) throws JposException { run( "cutPaper", () -> m_Service.cutPaper( i ), i ); }
	public void endInsertion() throws JposException { run( "endInsertion", () -> m_Service.endInsertion() ); }
	public void endRemoval() throws JposException { run( "endRemoval", () -> m_Service.endRemoval() ); }
	/**
	 * The seven arguments keep the JavaPOS order station, data, symbology, height, width,
	 * alignment, text position, and follow the lambda in that order, so the traced list lines up
	 * with the forwarded call.
	 */
	public void printBarCode(int i1, String str2, int i3, int i4, int i5, int i6, int i7) throws JposException { run( "printBarCode", () -> m_Service.printBarCode( i1, str2, i3, i4, i5, i6, i7 ), i1, str2, i3, i4, i5, i6, i7 ); }
	/**
	 * printBitmap puts the station first and the file name second, whereas setBitmap below starts
	 * with a bitmap number before the station.
	 */
	public void printBitmap(int i1, String str2, int i3, int i4) throws JposException { run( "printBitmap", () -> m_Service.printBitmap( i1, str2, i3, i4 ), i1, str2, i3, i4 ); }
	/**
	 * In JavaPOS printImmediate prints at once even in async mode, bypassing the queue that
	 * clearOutput empties.
	 */
	public void printImmediate(int i1, String str2) throws JposException { run( "printImmediate", () -> m_Service.printImmediate( i1, str2 ), i1, str2 ); }
	/**
	 * str2 is forwarded and traced unchanged, so any JavaPOS escape sequences for bold, cut and
	 * similar effects appear in the traced arguments as raw text.
	 */
	public void printNormal(int i1, String str2) throws JposException { run( "printNormal", () -> m_Service.printNormal( i1, str2 ), i1, str2 ); }
	/**
	 * i1 names the stations to print on together, while str2 and str3 carry the text for the first
	 * and second station.
	 */
	public void printTwoNormal(int i1, String str2, String str3) throws JposException { run( "printTwoNormal", () -> m_Service.printTwoNormal( i1, str2, str3 ), i1, str2, str3 ); }
	/**
	 * In JavaPOS, rotatePrint starts and ends a rotated print mode per station; the start and the
	 * end are separate forwarded calls, each with its own station and rotation value.
	 */
	public void rotatePrint(int i1, int i2) throws JposException { run( "rotatePrint", () -> m_Service.rotatePrint( i1, i2 ), i1, i2 ); }
	/**
	 * The five arguments are bitmap number, station, file name, width and alignment; print data
	 * later refers to a stored bitmap by its number through an escape sequence.
	 */
	public void setBitmap(int i1, int i2, String str3, int i4, int i5) throws JposException { run( "setBitmap", () -> m_Service.setBitmap( i1, i2, str3, i4, i5 ), i1, i2, str3, i4, i5 ); }
	/**
	 * i1 selects the top or bottom logo, and str2 holds the logo data, which is forwarded as text
	 * without interpretation.
	 */
	public void setLogo(int i1, String str2) throws JposException { run( "setLogo", () -> m_Service.setLogo( i1, str2 ), i1, str2 ); }
	/**
	 * i2 chooses whether the station enters or leaves transaction mode, so one transaction takes
	 * two forwarded calls, opening and closing, with the print calls between them.
	 */
	public void transactionPrint(int i1, int i2) throws JposException { run( "transactionPrint", () -> m_Service.transactionPrint( i1, i2 ), i1, i2 ); }
	/**
	 * validateData asks the service whether str2 could print on station i1, without printing it;
	 * any refusal comes from the service, not from this wrapper.
	 */
	public void validateData(int i1, String str2) throws JposException { run( "validateData", () -> m_Service.validateData( i1, str2 ), i1, str2 ); }
	public int getCapPowerReporting() throws JposException { return call( "getCapPowerReporting", () -> m_Service.getCapPowerReporting() ); }
	public int getPowerNotify() throws JposException { return call( "getPowerNotify", () -> m_Service.getPowerNotify() ); }
	public void setPowerNotify(int i) throws JposException { run( "setPowerNotify", () -> m_Service.setPowerNotify( i ), i ); }
	public int getPowerState() throws JposException { return call( "getPowerState", () -> m_Service.getPowerState() ); }
	/**
	 * Unlike the boolean capabilities above, the cartridge and color capabilities are ints, which
	 * in JavaPOS are bit masks of the sensors or colors supported.
	 */
	public int getCapJrnCartridgeSensor() throws JposException { return call( "getCapJrnCartridgeSensor", () -> m_Service.getCapJrnCartridgeSensor() ); }
	public int getCapJrnColor() throws JposException { return call( "getCapJrnColor", () -> m_Service.getCapJrnColor() ); }
	public int getCapRecCartridgeSensor() throws JposException { return call( "getCapRecCartridgeSensor", () -> m_Service.getCapRecCartridgeSensor() ); }
	public int getCapRecColor() throws JposException { return call( "getCapRecColor", () -> m_Service.getCapRecColor() ); }
	public int getCapRecMarkFeed() throws JposException { return call( "getCapRecMarkFeed", () -> m_Service.getCapRecMarkFeed() ); }
	public boolean getCapSlpBothSidesPrint() throws JposException { return call( "getCapSlpBothSidesPrint", () -> m_Service.getCapSlpBothSidesPrint() ); }
	public int getCapSlpCartridgeSensor() throws JposException { return call( "getCapSlpCartridgeSensor", () -> m_Service.getCapSlpCartridgeSensor() ); }
	public int getCapSlpColor() throws JposException { return call( "getCapSlpColor", () -> m_Service.getCapSlpColor() ); }
	public int getCartridgeNotify() throws JposException { return call( "getCartridgeNotify", () -> m_Service.getCartridgeNotify() ); }
	/**
	 * CartridgeNotify turns cartridge status events on or off; like PowerNotify, it is a plain int
	 * forwarded unchecked.
	 */
	public void setCartridgeNotify(int i) throws JposException { run( "setCartridgeNotify", () -> m_Service.setCartridgeNotify( i ), i ); }
	public int getJrnCartridgeState() throws JposException { return call( "getJrnCartridgeState", () -> m_Service.getJrnCartridgeState() ); }
	public int getJrnCurrentCartridge() throws JposException { return call( "getJrnCurrentCartridge", () -> m_Service.getJrnCurrentCartridge() ); }
	/**
	 * The current cartridge for a station is one of the colors in that station's color capability,
	 * but the wrapper forwards any int.
	 */
	public void setJrnCurrentCartridge(int i) throws JposException { run( "setJrnCurrentCartridge", () -> m_Service.setJrnCurrentCartridge( i ), i ); }
	public int getRecCartridgeState() throws JposException { return call( "getRecCartridgeState", () -> m_Service.getRecCartridgeState() ); }
	public int getRecCurrentCartridge() throws JposException { return call( "getRecCurrentCartridge", () -> m_Service.getRecCurrentCartridge() ); }
	public void setRecCurrentCartridge(int i) throws JposException { run( "setRecCurrentCartridge", () -> m_Service.setRecCurrentCartridge( i ), i ); }
	public int getSlpCartridgeState() throws JposException { return call( "getSlpCartridgeState", () -> m_Service.getSlpCartridgeState() ); }
	public int getSlpCurrentCartridge() throws JposException { return call( "getSlpCurrentCartridge", () -> m_Service.getSlpCurrentCartridge() ); }
	public void setSlpCurrentCartridge(int i) throws JposException { run( "setSlpCurrentCartridge", () -> m_Service.setSlpCurrentCartridge( i ), i ); }
	public int getSlpPrintSide() throws JposException { return call( "getSlpPrintSide", () -> m_Service.getSlpPrintSide() ); }
	/**
	 * getSlpPrintSide reports the side now selected, and changePrintSide is forwarded without
	 * reading getCapSlpBothSidesPrint first.
	 */
	public void changePrintSide(int i) throws JposException { run( "changePrintSide", () -> m_Service.changePrintSide( i ), i ); }
	/**
	 * i is the mark feed type; getCapRecMarkFeed reports which types the printer supports, but it
	 * is not consulted before this call is forwarded.
	 */
	public void markFeed(int i) throws JposException { run( "markFeed", () -> m_Service.markFeed( i ), i ); }
}
