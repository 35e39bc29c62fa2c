/*
 * Declares what a display window object offers its owning DMDisplayService: geometry, cursor
 * position, attributes, character set, marquee and teletype settings, text placement through
 * setData, and byte producers such as getDisplayData, getViewportData and getWindowCommand that
 * yield bytes for the device. The service is attached through setDMDispObject, and the enabled
 * state is passed in through setDeviceEnabled.
 */
package jp.co.calvanor.jpos152.disp.util;

import jp.co.calvanor.jpos152.disp.DMDisplayService;

import jpos.JposException;

public interface DisplayWindow{
	public void setDisplayType(int type);
	public boolean isMarqueeOn();
	public boolean isTeletypeOn();

	/**
	 * Accessors that declare JposException may refuse a call with a JPOS error; the attribute,
	 * character set, repeat, notify and viewport members declare none, so they cannot report
	 * failure that way.
	 */
	public int getRows() throws JposException;
	public int getColumns() throws JposException;

	public boolean getCursorUpdate() throws JposException;
	public void setCursorUpdate(boolean blUpdate) throws JposException;

	public int getCursorRow() throws JposException;
	public void setCursorRow(int row) throws JposException;
	public int getCursorColumn() throws JposException;
	public void setCursorColumn(int column) throws JposException;

	public int getAttribute();
	public void setAttribute(int attribute);

	public void setCharacterSet(int characterSet);

	public int getMarqueeFormat() throws JposException;
	public void setMarqueeFormat(int format) throws JposException;

	public boolean getMarqueeRepeat();
	public void setMarqueeRepeat(boolean blRepeat);

	public int getMarqueeRepeatWait() throws JposException;
	public void setMarqueeRepeatWait(int marqueeRepeatWait) throws JposException;

	public int getMarqueeType() throws JposException;
	public void setMarqueeType(int marqueeType) throws JposException;

	public int getMarqueeUnitWait() throws JposException;
	public void setMarqueeUnitWait(int marqueeUnitWait) throws JposException;

	public int getInterCharacterWait() throws JposException;
	public void setInterCharacterWait(int interCharacterWait) throws JposException;

	public boolean getNotify();
	public void setNotify(boolean blNotify);

	public boolean checkTeletypeData();
	public byte[] getNowMarqueeOutput();

	public byte[] getDisplayData();
	public byte[] getViewportData();
	public int getViewportRows();
	public int getViewportColumns();
	public int getViewportRowPosition();
	public int getViewportColumnPosition();
	public void refreshWindow();

	public void setDeviceEnabled(boolean enabled);
	public void setDMDispObject( DMDisplayService dmDispObj );
	public void notifyEx();
	public void notifyAllEx();
	/**
	 * refreshWindow is an action, while getRefreshWindow and setRefreshWindow read and set a
	 * separate boolean.
	 */
	public boolean getRefreshWindow();
	public void setRefreshWindow(boolean blRefresh);

	public void setData(String strData, int column, int attr) throws JposException;
	public void setData(String strData, int column, int attr, int appear, int disappear) throws JposException;

	public byte[] getWindowCommand(int id);
	public int getWaitingTime();
	public void saveData();
	public void undoData();
	
	public boolean isMarqueeEmpty();
	public void scroll(int direction, int units);

	public void setTeletypeData();
	public void clear();

	public boolean getClearText();
	public void setClearText(boolean blClearText);

	public void setStressMarquee(boolean marquee);

	public void supportKanji(int iKanjiMode);
}
