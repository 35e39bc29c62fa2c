/*
 * Abstract JavaPOS line display service that answers capability and geometry properties from
 * protected fields, and leaves text output, cursor, window, marquee and descriptor work abstract
 * for a device class to implement. Each concrete getter calls checkOpened first and only then
 * returns its field, so every property read depends on that check passing. Nothing in this class
 * writes the capability fields; device constructors such as those of the DM-D classes assign them
 * before any getter can run. Status-update and direct-IO events are forwarded to the callback
 * object cb, which open receives.
 */
package jp.co.calvanor.jpos152.disp;

import java.util.Vector;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.comm.CommConst;

import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.LineDisplayService15;

/**
 * Implements LineDisplayService15 together with the LineDisplayConst and CommConst constant
 * interfaces, so their constants can be used unqualified here and in subclasses. Being abstract,
 * it cannot be instantiated until a subclass supplies every abstract property and method.
 */
public abstract class BaseDisplayService
extends
	CommonService
implements
	LineDisplayService15
	, LineDisplayConst
	, CommConst
	{

	/**
	 * Allocated with ten zero slots for every instance; this class neither fills nor reads it.
	 */
	protected int			m_sCharacterSetList[] = new int[10] ;
	/**
	 * Null until a subclass assigns it; the DM-D display constructors set the five levels 0, 20,
	 * 40, 60 and 100.
	 */
	protected int			m_sBrightnesList[] ;
	
	
	
	/**
	 * The capability fields from here to m_iDeviceDescriptors start at Java defaults (false, 0, or
	 * null for the string) and are returned unchanged by the getters below.
	 */
	protected boolean		m_bCapBrightness ;			// Property No.1
	protected int			m_iDeviceBrightness ;		// Property No.2
	protected int			m_iDeviceColumns ;			// Property No.3
	protected int			m_iDeviceRows ;				// Property No.4
	protected int			m_iCapCharacterSet ;		// Property No.5
	protected int			m_iCharacterSet ;			// Property No.6
	protected int			m_iCapBlink ;				// Property No.7
	protected boolean		m_bCapVMarquee ;			// Property No.8
	protected boolean		m_bCapHMarquee ;			// Property No.9
	protected boolean		m_bCapDescriptors ;			// Property No.10
	protected boolean		m_bCapICharWait ;			// Property No.11
	protected String		m_strCharacterSetList ;		// Property No.12
	protected int			m_iDeviceWindows ;			// Property No.13
	protected int			m_iCurrentWindow ;			// Property No.14
	protected int			m_iDeviceDescriptors ;		// Property No.15



	/**
	 * Static, so the four Vectors are shared by every instance of every subclass in the JVM; each
	 * starts empty with an initial capacity of 0.
	 */
	protected static Vector[] g_Claimed = new Vector[] {
		new Vector(0) , new Vector(0) ,
		new Vector(0) , new Vector(0) } ;

	// $Property
	public int getCapBlink() throws JposException
	{
		// If checkOpened throws, the JposException propagates and the field is not read; every
		// concrete getter in this class follows the same order.
		checkOpened();
		return m_iCapBlink;
	}

	// $Property
	public boolean getCapBrightness() throws JposException
	{
		checkOpened();
		return m_bCapBrightness;
	}
	
	// $Property
	public int getCapCharacterSet() throws JposException
	{
		checkOpened();
		return m_iCapCharacterSet;
	}
	
	// $Property
	public boolean getCapDescriptors() throws JposException
	{
		checkOpened();
		return m_bCapDescriptors;
	}
	
	// $Property
	public boolean getCapHMarquee() throws JposException
	{
		checkOpened();
		return m_bCapHMarquee;
	}
	
	// $Property
	public boolean getCapICharWait() throws JposException
	{
		checkOpened();
		return m_bCapICharWait;
	}

	
	// $Property
	public boolean getCapVMarquee() throws JposException{
		checkOpened();
		return m_bCapVMarquee;
	}

	// $Property
	public int getCharacterSet() throws JposException
	{
		checkOpened();
		return m_iCharacterSet;
	}

	// $Property
	public String getCharacterSetList() throws JposException
	{
		checkOpened();
		return m_strCharacterSetList;
	}

	// $Property
	public abstract int getColumns() throws JposException ;

	// $Property
	public int getCurrentWindow() throws JposException
	{
		checkOpened();
		return m_iCurrentWindow;
	}

	// $Property
	public abstract int getCursorColumn() throws JposException ;

	// $Property
	public abstract int getCursorRow() throws JposException ;

	// $Property
	public abstract boolean getCursorUpdate() throws JposException ;

	// $Property
	public int getDeviceBrightness() throws JposException{
		checkOpened();
		return m_iDeviceBrightness;
	}

	// $Property
	public int getDeviceColumns() throws JposException
	{
		checkOpened();
		return m_iDeviceColumns;
	}
	
	// $Property
	public int getDeviceDescriptors() throws JposException
	{
		checkOpened();
		return m_iDeviceDescriptors;
	}

	// $Property
	public int getDeviceRows() throws JposException
	{
		checkOpened();
		return m_iDeviceRows;
	}

	// $Property
	public int getDeviceWindows() throws JposException
	{
		checkOpened();
		return m_iDeviceWindows;
	}

	// $Property
	public abstract int getInterCharacterWait() throws JposException ;

	// $Property
	public abstract int getMarqueeFormat() throws JposException ;

	// $Property
	public abstract int getMarqueeRepeatWait() throws JposException ;

	// $Property
	public abstract int getMarqueeType() throws JposException ;

	// $Property
	public abstract int getMarqueeUnitWait() throws JposException ;

	// $Property
	public abstract int getRows() throws JposException ;

	// $Method
	public abstract void clearDescriptors() throws JposException ;

	// $Method
	public abstract void clearText() throws JposException ;

	// $Method
	public abstract void createWindow(
		int viewportRow,
		int viewportColumn,
		int viewportHeight,
		int viewportWidth,
		int windowHeight,
		int windowWidth)
	throws JposException ;

	// $Method
	public abstract void destroyWindow() throws JposException ;

	// $Method
	public abstract void displayText(
		String data,
		int attribute)
	throws JposException ;

	// $Method
	public abstract void displayTextAt(
		int row,
		int column,
		String data,
		int attribute)
	throws JposException ;

	// $Method
	public abstract void refreshWindow(int window) throws JposException ;

	// $Method
	public abstract void scrollText(
		int direction,
		int units)
	throws JposException ;

	// $Property Set
	public abstract void setCharacterSet(int characterSet) throws JposException ;

	// $Property Set
	public abstract void setCurrentWindow(int currentWindow)
	throws JposException ;

	// $Property Set
	public abstract void setCursorColumn(int cursorColumn)
	throws JposException ;

	// $Property Set
	public abstract void setCursorRow(int cursorRow) throws JposException ;

	// $Property Set
	public abstract void setCursorUpdate(boolean cursorUpdate)
	throws JposException ;

	// $Property Set
	public abstract void setDescriptor(
		int descriptor,
		int attribute)
	throws JposException;

	// $Property Set
	public abstract void setDeviceBrightness(int deviceBrightness)
	throws JposException;
	
	// $Property Set
	public abstract void setInterCharacterWait(int interCharacterWait)
	throws JposException;
	
	// $Property Set
	public abstract void setMarqueeFormat(int marqueeFormat)
	throws JposException;
	
	// $Property Set
	public abstract void setMarqueeRepeatWait(int marqueeRepeatWait)
	throws JposException;
	
	// $Property Set
	public abstract void setMarqueeType(int marqueeType)
	throws JposException;


	// $Property Set
	public abstract void setMarqueeUnitWait(int marqueeUnitWait)
	throws JposException;

	/**
	 * Each display subclass sets its own flow control type in its constructor (1 or 2); this class
	 * does not read it.
	 */
	protected int			m_iFlowControl ;
	/**
	 * These fields are declared for subclasses; none of them is read or written in this class.
	 */
	protected boolean		m_bInitialized ;
	protected boolean		m_bCurWindowChanged ;
	protected int			m_iDeviceGraphicRows ;
	protected int			m_iDeviceGraphicColumns ;
	protected int			m_iConnectionType ;
	protected int			m_iKanjiType ;
	protected String		m_portName ;
	protected int			m_iDisplayNumber ;

	// $Event
	protected void fireDataEvent(DataEvent evt) {
	}

	// $Event
	protected void fireDirectIOEvent(DirectIOEvent e) {
		// Hands the event straight to cb, so cb must already be set when this runs; open is where
		// the callbacks object is received.
		cb.fireDirectIOEvent(e);
	}

	// $Event
	protected void fireErrorEvent(ErrorEvent evt) {
	}

	// $Event
	protected void fireOutputCompleteEvent(OutputCompleteEvent evt) {
	}

	// $Event
	protected void fireStatusUpdateEvent(StatusUpdateEvent e) {
		// Same direct forwarding to cb, with no filtering or queuing in this class.
		cb.fireStatusUpdateEvent(e);
	}

}
