/*
 * Caches capability and status information for one printer per port, and runs the start-up
 * exchange that queries the device and sends its settings. instance() keeps a static registry
 * keyed by port name, so every caller on a port shares one reference-counted object that close()
 * releases when the count reaches zero. Each query helper sets a waiting flag, writes a command,
 * and polls every 5 ms until dataUpdate stores the reply and clears the flag, or a timeout throws
 * JPOS_E_FAILURE. initData opens the port, clears buffers, reads status, identifies the device on
 * its first run, applies mode settings, sends one settings block and closes the port.
 * startInitData either runs that directly or hands it to an InitializeThread.
 */
package jp.co.calvanor.jpos152.ptr.info;

import java.util.Vector;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.comm.CommControl;
import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.comm.IComm;
import jp.co.calvanor.jpos152.comm.ICommControl;
import jp.co.calvanor.jpos152.comm.events.DataUpdateEvent;
import jp.co.calvanor.jpos152.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.ptr.util.InputControl;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos152.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;

/**********************************************************************
 * 	Class Overview
 **********************************************************************
 * This class provides a base of information of printer. The value used by JposCommon exists. 
 **********************************************************************/
public abstract class PrinterInfo implements GetPrinterResponse, PrinterInputListener, LineStatusListener, JposConst, EpsonExtendedConst, POSPrinterConst{
	public static final int	PAPER_SIZE_58MM = 58;
	public static final int	PAPER_SIZE_60MM = 60;
	public static final int	PAPER_SIZE_70MM = 70;
	public static final int	PAPER_SIZE_76MM = 76;
	public static final int	PAPER_SIZE_80MM = 80;
	public static final int	PAPER_SIZE_82MM = 82;

	/**
	 * Values held in m_iKanjiType: getKanjiType(IComm) falls back to KANJI_JAPANESE whenever the
	 * language query fails or matches nothing, and initData stores 0 (KANJI_NONE) when the TypeID
	 * reports no Kanji support.
	 */
	public static final int KANJI_NONE			= 0;
	public static final int KANJI_JAPANESE		= 1;
	public static final int KANJI_SIMPLIFIED	= 2;
	public static final int KANJI_TRADITIONAL	= 3;
	public static final int KANJI_HANGUL		= 4;

	/**
	 * Kinds of setting check and change; the dispatchers (checkPowerMode, checkPrinterMode,
	 * changePrinterMode) pick the ByFactory or ByMemory variant from these, and any other value
	 * skips the step.
	 */
	protected static final int	NO_SETTING = 0;
	protected static final int	MEMORY_SETTING = 1;
	protected static final int	FACTORY_SETTING = 2;

	/** Port name */
	protected String			m_strPortName 			= null;
	/** Port type */
	protected int				m_iPortType				= 0;
	/** Input control */
	protected InputControl				m_objInCtrl				= null;

	/**
	 * Passed to CommControl.portOpen each time initData opens the port.
	 */
	private JposEntry m_JposEntry = null;

	/* Vecter below */
	private static Vector g_vPortName = new Vector(1);
	/**
	 * Parallel registries: the port name at index i in g_vPortName belongs to the PrinterInfo at
	 * index i in g_vPrinterInfo. instance() looks up by name and reads the same index, and close()
	 * removes from both, so the two must always be added and removed together.
	 */
	private static Vector g_vPrinterInfo = new Vector(1);

	/** Initial value listener */
	protected Vector			m_vInitListener 		= new Vector(0);

	/* Response data from printer below */
	/** INPUT command */
	protected byte				m_byteINPUT				= 0;

	/** GS I command */
	protected byte[]			ma_byteGSI				= null;
	/** GS ( command */
	protected byte[]			ma_byteGS_PARENTHESIS	= null;
	
	/**
	 * Reply buffer for getGSI_3D, filled by dataUpdate for kind 11 events and also for kind 8
	 * events through the case fall-through.
	 */
	protected byte[]			ma_byteGSI_3D			= null;
	
	/* Information below is get by above */
	/** Waiting GS I */
	protected boolean			m_bGetGS				= false;
	/** Waiting INPUT */
	protected boolean			m_bGetINPUT				= false;
	/** Waiting GS ( */
	protected boolean			m_bGetGS_PARENTHESIS	= false;
	/** Waiting ASB */
	protected boolean			m_bGetASB				= false;
	/** Waiting Ink ASB */
	protected boolean			m_bGetInkASB			= false;
	/** Waiting Ext ASB */
	protected boolean			m_bGetExtASB			= false;
	/** Waiting GS I 3D */
	protected boolean			m_bGetGSI_3D			= false;
	/* ROM version */
	protected int 				m_iRomVersion			= 0;
	/* Type ID */
	protected int 				m_iTypeID				= 0;
	/* Device ID */
	protected int	 			m_iDeviceID				= -1;
	
	/* Kanji type */
	protected int 				m_iKanjiType 			= 0x00;
	/* Supporting Power reporting */		
	protected boolean			m_bSupportPowerReporting	= false;
	/* m_bInit is true when (initData) is executed */
	protected boolean			m_bInit					= false;

	/** ASB */
	protected int				m_iASB					= 0;

	/** flag for stop PrinterInfo Thread */
	protected boolean 			m_bStopFlag				= false;
	/** Printer initial */
	protected InitializeThread	m_initThread			= null;


	// デバイスの違いを吸収する為、設定値を変数に保持
	/** Ink ASB */
	protected boolean			m_bHaveInkASB			= false;
	/** ExtASB */
	protected boolean			m_bHaveExtASB			= false;
	/** 2Color support */
	protected boolean			m_bHave2Color			= false;
	/** Slip support */
	protected boolean			m_bHaveSlip				= false;
	/** Validation support */
	protected boolean			m_bHaveValidation		= false;
	/** DLE_DC4 support */
	protected boolean			m_bSupportDLE_DC4		= false;
	/**
	 * Set from bit 0x01 of the TypeID in getTypeID; it decides whether initData asks for the Kanji
	 * type.
	 */
	protected boolean			m_bSupportKanji			= false;
	/** Auto Cutter support */
	protected boolean			m_bHaveAutoCutter		= false;
	/** MICR */
	protected boolean			m_bHaveMICR				= false;
	/** ECC79 */
	protected boolean			m_bHaveECC				= false;
	/** EP */
	protected boolean			m_bHaveEP				= false;
	/**
	 * m_bU375Compatible is only read through its getter; m_bSupportMultiLang decides whether
	 * getKanjiType queries the printer or assumes Japanese.
	 */
	protected boolean			m_bU375Compatible		= false;
	protected boolean			m_bSupportMultiLang		= false;
		
	
	// Prefix of every command sent to the printer
	protected final static byte[] SELECT = new byte[]{};
	/**
	 * SELECT starts every ByteArray built in this class; GET_ASB is the body that getASB appends
	 * to it.
	 */
	protected final static byte[] GET_ASB = new byte[]{};

	/**
	 * Set by lineStatusAvailable and by the line-status polls in changePrinterModeByFactory and
	 * changePrinterModeByMemory; those polls end once it becomes true.
	 */
	protected boolean m_bGetListener = false;

	/**
	 * Highest index accepted by startInitData; an index equal to or below it is ignored.
	 */
	protected int m_iLastInitIndex = 0;
	
	/**
	 * Which check and change variant each mode step uses; checkPowerModeBy* overwrite
	 * m_iPrinterModeSettingType with their own kind when a change is needed.
	 */
	protected int m_iPowerModeSettingType = 0;
	protected int m_iPaperSizeSettingType = 0;
	protected int m_iColorSettingType = 0;
	protected int m_iPrinterModeSettingType = 0;

	/**
	 * True means the check is done; setPrinterMode runs checkPowerMode or checkPrinterMode only
	 * while the matching flag is false, and those methods set it back to true when they finish.
	 */
	protected boolean m_bSetPowerMode = true;
	protected boolean m_bSetPrintMode = true;
	/**
	 * Set by checkPowerModeBy* and cleared at the start of setPrinterMode and at the end of
	 * changePrinterMode.
	 */
	protected boolean m_bNeedSetting = false;			// Printer setting changed flag
	protected boolean m_bChangePowerMode = false;		// Power mode changed flag
	/**
	 * Number of instance() callers sharing this object; close() decrements it and tears down on
	 * reaching zero.
	 */
	private		int	m_iOpenCounter		= 0;
	
	/**
	 * Receives the Kanji flag and character set; it may be null, and every use checks for that
	 * except in setPrinterSetting.
	 */
	protected PrinterSetting m_PrinterSetting = null;
	protected int m_iSupportLabel = 0;
	protected int m_iLineWidth = 0;
	protected int m_iLabelHeight = 0;

	/**
	 * When non-empty, getTypeID sends these bytes and decides m_bHaveECC from the reply.
	 */
	protected byte[] m_baECCData = null;

	/**
	 * While true, getStationSettingCommand returns the current setting command so it goes into the
	 * initialization block; initData clears it after sending.
	 */
	protected boolean m_bSetPrinterSetting = false;
	
	/**
	 * Guards the index bookkeeping in startInitData apart from this object's monitor, so a new
	 * index can be recorded while initData holds the monitor.
	 */
	protected Object m_LockObject = new Object();
	
	/**********************************************************************
	//	Summary : Constructor
	//	Parameter :none
	//	Return value :none
	**********************************************************************/
	protected PrinterInfo(){
		// Subclasses are created through reflection in instance(); their constructors run after
		// this one and can change these defaults.
		m_bInit					= false;

		// デバイスの違いを吸収する為、設定値を変数に保持
		m_bHaveInkASB			= false;			// Ink ASB
		m_bHaveExtASB			= false;			// ExtASB
		m_bHave2Color			= false;			// 2Color support
		m_bHaveSlip				= false;			// Slip support
		m_bHaveValidation		= false;			// Validation support
		m_bSupportDLE_DC4		= false;			// DLE_DC4 support
		m_bU375Compatible		= false;
		m_bSupportMultiLang		= false;

		m_bSupportKanji 		= false;
		m_bHaveAutoCutter		= false;

		m_bHaveMICR		= false;
		m_bHaveEP		= false;
		m_iPowerModeSettingType = NO_SETTING;
		m_iPaperSizeSettingType = NO_SETTING;
		m_iColorSettingType = NO_SETTING;
		m_iPrinterModeSettingType = NO_SETTING;


		m_bSetPowerMode = true;
		m_bSetPrintMode = true;
		m_bNeedSetting = false;
		m_bChangePowerMode = false;

	}
	/**********************************************************************
	//	Summary :Add InitDataListener
	//	Parameter :Specified InitDataListener
	//	Return value :None
	**********************************************************************/
	public void addInitDataListener(InitDataListener listener){
		// Locks the vector itself; a listener already present is not added twice.
		synchronized(m_vInitListener){
			if ( m_vInitListener.indexOf(listener) == -1)
				m_vInitListener.addElement(listener);
		}
	}
	/**********************************************************************
	//	Summary :Analyze the ROM version (overridden by subclasses)
	//	Parameter :None
	//	Return value :None
	**********************************************************************/
	protected void analyzeRomVersion (){
	}

	/**
	 * Runs the variant chosen by checkPowerModeBy*; with NO_SETTING nothing is sent, but
	 * m_bNeedSetting is still cleared.
	 */
	protected void changePrinterMode(IComm comm) throws JposException, CommControlException
	{
		switch(m_iPrinterModeSettingType){
		case FACTORY_SETTING:
			changePrinterModeByFactory(comm);
			break;
		case MEMORY_SETTING:
			changePrinterModeByMemory(comm);
			break;
		default:
		}
		// プリンタ設定が正しく反映されたのでフラグをクリア
		m_bNeedSetting = false;
	}

	/**
	 * Frames the subclass's mode command between two sequences carrying m_iDeviceID, writes it,
	 * waits 3 s, then polls line status 1 every 5 ms for up to 45 s, so the worst case is about 48
	 * s before JPOS_E_FAILURE. An empty command returns at once without writing. m_iDeviceID must
	 * already have been read by getDeviceID.
	 */
	protected void changePrinterModeByFactory(IComm comm) throws JposException, CommControlException
	{
		byte[] cmd = getChangePrinterModeCommand();
		if(cmd == null || cmd.length == 0) return;

		ByteArray ba = new ByteArray(SELECT);
		ba.append("");
		ba.append(m_iDeviceID);
		ba.append("");
		ba.append((byte)0xfe);
		ba.append((byte)0x80);
		ba.append("");
		ba.append(cmd);
		ba.append("");
		ba.append(m_iDeviceID);
		ba.append("");
		ba.append((byte)0xfd);
		ba.append("");

		// Cleared before the write so that an earlier line-status event cannot end the wait before
		// the printer reacts.
		m_bGetListener = false;
		write(comm, ba.getBytes(), -1);
		try{
			Thread.sleep(3000);
		}
		catch(Exception e){
		}
		long start = System.currentTimeMillis();
		do{
			try{
				Thread.sleep(5);
			}
			catch(InterruptedException ie){
			}
			// Either this direct poll or a lineStatusAvailable callback can end the loop.
			if(comm.getLineStatus(1)){
				m_bGetListener = true;
			}
		} while(m_bGetListener == false && System.currentTimeMillis() - start < 45000);
		if(m_bGetListener == false){
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
		}
	}

	/**
	 * First requires the status reply to carry 0x20 at index 1, then writes the mode command,
	 * waits 5 s and polls line status for up to 45 s, about 50 s at worst.
	 */
	protected void changePrinterModeByMemory(IComm comm) throws JposException, CommControlException
	{
		byte[] cmd = getChangePrinterModeCommand();
		if(cmd == null || cmd.length == 0) return;

		ByteArray ba = new ByteArray(SELECT);
		ba.append("");
		byte[] data = getGS_PARENTHESIS(comm, ba);
		// Index 1 is always present, because dataUpdate only stores replies of this kind that are
		// at least 3 bytes long.
		if(data[1] != 0x20){
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
		}

		ba = new ByteArray(SELECT);
		ba.append(cmd);
		ba.append("");

		m_bGetListener = false;
		write(comm, ba.getBytes(), -1);

		try{
			Thread.sleep(5000);
		}
		catch(Exception e){
		}

		long start = System.currentTimeMillis();
		do{
			try{
				Thread.sleep(5);
			}
			catch(InterruptedException ie){
			}
			if(comm.getLineStatus(1)){
				m_bGetListener = true;
			}
		} while(m_bGetListener == false && System.currentTimeMillis() - start < 45000);
		if(m_bGetListener == false){
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
		}
	}

	/**
	 * Empty hook called by checkPrinterMode for the color check; the three others below are the
	 * same kind of hook.
	 */
	protected void checkColorModeByFactory(IComm comm) throws JposException, CommControlException{
	}

	protected void checkColorModeByMemory(IComm comm) throws JposException, CommControlException{
	}

	/**
	 * Any non-zero one-byte reply is rejected with JPOS_E_ILLEGAL; initData calls this a second
	 * time if the first attempt throws.
	 */
	protected void checkEpson(IComm comm) throws JposException, CommControlException
	{
		ByteArray ba = new ByteArray(SELECT);
		ba.append("");

		byte result = getINPUT(comm, ba);

		if(result != 0){
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "");
		}
	}

	protected void checkPaperSizeModeByFactory(IComm comm) throws JposException, CommControlException{
	}

	protected void checkPaperSizeModeByMemory(IComm comm) throws JposException, CommControlException{
	}

	/**
	 * m_bSetPowerMode is set to true only when the check returns normally; if it throws, the flag
	 * keeps its value, so the check runs again on the next setPrinterMode.
	 */
	protected void checkPowerMode(IComm comm) throws JposException, CommControlException
	{
		switch(m_iPowerModeSettingType){
		case FACTORY_SETTING:
			checkPowerModeByFactory(comm);
			break;
		case MEMORY_SETTING:
			checkPowerModeByMemory(comm);
			break;
		default:
		}
		// プリンタ設定が正しく反映されたのでフラグをクリア
		m_bSetPowerMode = true;
	}

	/**
	 * Needs a 3-byte reply (dataUpdate accepts only replies beginning with 0x5f). When byte 1
	 * differs from 0x31, changePrinterMode will run the factory variant; otherwise no power change
	 * is needed.
	 */
	protected void checkPowerModeByFactory(IComm comm) throws JposException, CommControlException{
		byte[] data;
		ByteArray ba = new ByteArray(SELECT);
		ba.append("");
		data = getGSI(comm, ba);
		if ( data.length != 3){
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
		}
		else{
			if (data[1] != 0x31 ){	// Check Power mode and set bit ?
				// プリンタ設定不正なのでフラグ設定
				m_bNeedSetting = true;
				m_bChangePowerMode = true;
				m_iPrinterModeSettingType = FACTORY_SETTING;
			}
			else{
				// 電源モード変更の必要なしなのでフラグをクリア
				m_bChangePowerMode = false;
			}
		}
	}

	/**
	 * Needs an 11-byte reply; 0x30 at index 9 requests the memory variant of the change.
	 */
	protected void checkPowerModeByMemory(IComm comm) throws JposException, CommControlException{
		byte[] data;
		ByteArray ba = new ByteArray(SELECT);
		ba.append("");
		data = getGS_PARENTHESIS(comm, ba);
		if ( data.length != 0x0b){
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
		}
		else{
			if ( data [9] == 0x30){
				// プリンタ設定不正なのでフラグ設定
				m_bNeedSetting = true;
				m_bChangePowerMode = true;
				m_iPrinterModeSettingType = MEMORY_SETTING;
			}
			else{
				// 電源モード変更の必要なしなのでフラグをクリア
				m_bChangePowerMode = false;
			}
		}
	}
	
	/**
	 * Checks paper size, then color, through the subclass hooks; there is no default, so
	 * NO_SETTING skips a step, and m_bSetPrintMode is set only when both return normally.
	 */
	protected void checkPrinterMode(IComm comm) throws JposException, CommControlException
	{
		switch(m_iPaperSizeSettingType){
		case FACTORY_SETTING:
			checkPaperSizeModeByFactory(comm);
			break;
		case MEMORY_SETTING:
			checkPaperSizeModeByMemory(comm);
			break;
		}
		switch(m_iColorSettingType){
		case FACTORY_SETTING:
			checkColorModeByFactory(comm);
			break;
		case MEMORY_SETTING:
			checkColorModeByMemory(comm);
			break;
		}
		m_bSetPrintMode = true;
		return;
	}				
	
	/**********************************************************************
	//	Summary :Clear buffer
	//	Parameter :none
	//	Return value :none
	**********************************************************************/
	protected void clearBuffer(IComm comm) throws JposException, CommControlException
	{
		// Without DLE_DC4 support the clear is only written, with send-wait 0. With it, the
		// printer must answer, and a reply without 0x25 at index 1 raises JPOS_E_FAILURE.
		if(m_bSupportDLE_DC4 == false){
			ByteArray ba = new ByteArray(SELECT);
			ba.append("");
			write(comm, ba.getBytes(),0);
		}
		else{
			ByteArray ba = new ByteArray(SELECT);
			ba.append("");
			byte[] data = getGS_PARENTHESIS(comm, ba, 0);
		    if ( data[1] != 0x25){
				throw JposExceptionEx.getObject(JPOS_E_FAILURE);
			}
		}
	}
	/**********************************************************************
	//	Summary :Close PrinterInfo
	//	Parameter : none
	//	Return value :None
	**********************************************************************/
	public synchronized void close(){
		// A close when the count is already zero does nothing. The last close stops the init
		// thread before m_objInCtrl is set to null, because initData dereferences m_objInCtrl.
		if(m_iOpenCounter == 0)
			return;
		m_iOpenCounter--;
		if(m_iOpenCounter == 0){
			stopInitThread();
			m_vInitListener.removeAllElements();
			if(g_vPortName.indexOf(m_strPortName) != -1){
				g_vPortName.removeElement(m_strPortName);
			}
			if(g_vPrinterInfo.indexOf(this) != -1){
				g_vPrinterInfo.removeElement(this);
			}
			m_objInCtrl.close();
			m_objInCtrl.removePrinterInputListener(this);
			m_objInCtrl = null;
			m_PrinterSetting = null;
			m_vInitListener = null;
		}
	}
	/**********************************************************************
	//	Summary :Obtain data from printer
	//	Parameter :Data from printer
	//	Return value :None
	**********************************************************************/
	public void dataUpdate(PrinterInputEvent pe){
		// Called back with replies from the input control. Each branch stores its data only while
		// the matching wait flag is set, so unrequested replies are dropped, except the ASB, which
		// always updates m_iASB.
		switch(pe.getKind()){
			case	0:
				byte aB = pe.getByte();
				if (m_bGetINPUT == true){
					m_byteINPUT = aB;
					m_bGetINPUT = false;
				}
				break;
			case	1:
				m_iASB = pe.getNewValue();
				if (m_bGetASB == true){
					m_bGetASB = false;
				}
				break;
			case	2:
				byte[] ac = pe.getData();
				if (m_bGetGS == true){
					// Other kind 2 data are ignored, and the wait goes on until a reply starting
					// with 0x5f arrives or the 4 s timeout ends it.
					if (ac[0] == 0x5f){
						ma_byteGSI = ac;
						m_bGetGS = false;
					}
				}
				break;
			case	4:
				if (m_bGetInkASB == true){
					m_bGetInkASB = false;
				}
				break;
			case	8:
				byte[] ad = pe.getData();
				// Replies shorter than 3 bytes are ignored, which keeps the index 1 reads in
				// callers within bounds; replies with 0x22, 0x23 or 0x24 at index 1 never complete
				// a wait.
				if(ad.length >= 3){
					// 0x22, 0x23, 0x24 の応答は対象外
					if (ad[1] != 0x22 && ad[1] != 0x23 && ad[1] != 0x24 ){
						if (m_bGetGS_PARENTHESIS == true)
						{
							ma_byteGS_PARENTHESIS = ad;
							m_bGetGS_PARENTHESIS = false;
						}
					}
				}
				// 続けてGSI3Dのチェックも行う
			case  11:
				// GSI3Dのチェック
				byte[] ai = pe.getData();
				// Reached both for kind 11 and, by fall-through, for kind 8, so one kind 8 reply
				// can complete a pending GS ( wait and a pending GSI 3D wait together.
				if(ai.length >= 3){
					if (m_bGetGSI_3D == true){
						ma_byteGSI_3D = ai;
						m_bGetGSI_3D = false;
					}
				}
				break;
		}
	}
	/**********************************************************************
	//	Summary :Initialize the printer
	//	Parameter :Port system
	//	Return value :None
	**********************************************************************/
	protected void deviceInitialize(IComm comm)throws JposException, CommControlException{
		// initData ignores any exception thrown here.
		ByteArray ba = new ByteArray(SELECT);
		ba.append("");
		write(comm,ba.getBytes(), -1);
	}

	/**********************************************************************
	//	Summary :Acquire ASB
	//	Parameter : none
	//	Return value : none
	**********************************************************************/

	protected void getASB(IComm comm) throws JposException, CommControlException
	{
		// The flag is set before the write so a reply that arrives at once is not missed; the
		// value itself reaches m_iASB through dataUpdate kind 1. Times out after 4 s.
		ByteArray ba = new ByteArray(SELECT);
		ba.append(GET_ASB);
		m_bGetASB = true;
		write(comm, ba.getBytes(), -1);
		long start = System.currentTimeMillis();
		do{
			try{
				Thread.sleep(5);
			}
			catch(InterruptedException ie){
			}	
		} while(m_bGetASB == true && System.currentTimeMillis() - start < 4000);

		if (m_bGetASB == true){
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
		}
	}

	/**
	 * Default body appended to the initialization block in initData; empty unless a subclass
	 * overrides it.
	 */
	protected byte[] getASBCommand()
	{
		return new byte[]{};
	}

	/**
	 * Builds a 4-byte block with the ASB layout from up to six one-byte real-time replies, moving
	 * masked bits into place. Example: a first reply of 0x6c gives result[0] = 0x10 | 0x0c = 0x1c
	 * and result[1] = 0x60 >> 5 = 3. The slip and validation queries run only when supported and
	 * also set marker bits 2 and 8 in result[3].
	 */
	protected byte[] getASBfromRealtimeStatus(IComm comm) throws JposException, CommControlException	{
		byte[] result = new byte[4];
		result[0] = 0x10;			// ASB よりわかる情報のみ設定する
		result[1] = 0;
		result[2] = 0;
		result[3] = 0;
		ByteArray ba;
		byte data;
		ba = new ByteArray(SELECT);
		ba.append("");
		data = getINPUT(comm, ba,0);
		// Each mask is applied to the byte promoted to int, so sign extension never reaches the
		// stored bits.
		result[0] |= (data & 0x0c);
		result[1] |= ((data & 0x60) >> 5);

		ba = new ByteArray(SELECT);
		ba.append("");
		data = getINPUT(comm, ba,0);
		result[0] |= ((data & 0x0c) << 3);

		ba = new ByteArray(SELECT);
		ba.append("");
		data = getINPUT(comm, ba,0);

		result[1] |=  ((data & 0x6C));

		ba = new ByteArray(SELECT);
		ba.append("");
		data = getINPUT(comm, ba,0);
		result[2] |=  ((data & 0x0c) >> 2);
		result[2] |=  ((data & 0x60) >> 3);

		if (m_bHaveSlip == true){
			ba = new ByteArray(SELECT);
			ba.append("");
			data = getINPUT(comm, ba,0);
			result[2] |= (data & 0x60);
			result[3] |= ((data & 0x04) >> 2);
			result[3] |= 2;
		}

		if (m_bHaveValidation == true){
			ba = new ByteArray(SELECT);
			ba.append("");
			data = getINPUT(comm, ba , 0);
			result[3] |= (data & 0x64);		// 100
			result[3] |= 8;
		}			

		return result;

	}

	/**
	 * Reads the ASB, then the ink and extended ASB when present. Any CommControlException switches
	 * to real-time status: listeners are told duringRealtimeStatus(true), synthesized blocks go to
	 * the input control, and false is always sent afterwards. Even after a successful switch the
	 * method throws JPOS_E_EXTENDED, a comm failure during it becomes JPOS_E_NOHARDWARE, and a
	 * JposException from the first path passes through uncaught.
	 */
	protected void getAllASB(IComm comm)  throws JposException, CommControlException
	{
		try {
			// ASBの取得
			getASB(comm);

			
			if (m_bHaveInkASB == true){
				getInkASB(comm);
			}
			if(m_bHaveExtASB == true) {
				getExtASB(comm);
			}
		}
		catch(CommControlException e){
			try{
				// リアルタイムステータスを発行します。
				try{
					for(int i=0;i<m_vInitListener.size() ;i++)
					{
						((InitDataListener)m_vInitListener.elementAt(i)).duringRealtimeStatus(true);	
					}
					byte[] b = getASBfromRealtimeStatus(comm);
					// The synthesized block is wrapped like received data and handed to the input
					// control through dataUpdateAvailable.
					DataUpdateEvent pe =  new DataUpdateEvent(this,b,this);
					m_objInCtrl.dataUpdateAvailable(pe);

					if(m_bHaveInkASB == true){
						byte[] b2 = getInkASBfromRealtimeStatus(comm);
						DataUpdateEvent pe2 =  new DataUpdateEvent(this,b2,this);
						m_objInCtrl.dataUpdateAvailable(pe2);
					}
				}
				catch(JposException je){
					throw je;
				}
			}
			catch(CommControlException ce)
			{
				throw JposExceptionEx.getObject(JPOS_E_NOHARDWARE);
			}
			finally{
				for(int i=0;i<m_vInitListener.size() ;i++)
				{
					((InitDataListener)m_vInitListener.elementAt(i)).duringRealtimeStatus(false);	
				}
			}

		// ASB could not be obtained directly
		throw JposExceptionEx.getObject(JPOS_E_EXTENDED);
		}
	}

	/**
	 * The default is empty, which makes both changePrinterMode variants return without sending
	 * anything.
	 */
	protected byte[] getChangePrinterModeCommand()
	{
		return new byte[0];
	}
	/**********************************************************************
	//	Summary :Get ModelID
	//	Parameter : none
	//	Return value : none
	**********************************************************************/
	protected void getDeviceID(IComm comm) throws JposException, CommControlException{
		// The reply byte is sign-extended into the int, so a reply of 0xA0 is stored as -96.
		// m_iDeviceID stays -1 until this succeeds.
		ByteArray ba = new ByteArray(SELECT);
		ba.append("");
		m_iDeviceID = getINPUT(comm, ba);
	}
	/**
	 * Succeeds only if something clears m_bGetExtASB within 4 s; otherwise it throws
	 * JPOS_E_FAILURE.
	 */
	protected void getExtASB(IComm comm) throws JposException, CommControlException
	{
		ByteArray ba = new ByteArray(SELECT);
		ba.append("");
		ba.append((byte)0xff);
		m_bGetExtASB = true;
		write(comm, ba.getBytes(),-1);		long start = System.currentTimeMillis();
		do{
			try{
				Thread.sleep(5);
			}
			catch(InterruptedException ie){}	
		} while ((m_bGetExtASB == true) && System.currentTimeMillis() - start < 4000);
		if(m_bGetExtASB == true){
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
		}
	}

	/**
	 * Clears the previous reply first so that a stale array from an earlier query is never
	 * returned. It returns the stored array itself, not a copy.
	 */
	protected byte[] getGSI(IComm comm, ByteArray ba) throws JposException, CommControlException
	{
		ma_byteGSI = null;
		m_bGetGS = true;
		write(comm, ba.getBytes(), -1);
		long start = System.currentTimeMillis();
		do{
			try{
				Thread.sleep(5);
			}
			catch(InterruptedException ie){
			}	
		} while(m_bGetGS == true && System.currentTimeMillis() - start < 4000);

		if ((m_bGetGS == true) || (ma_byteGSI == null)){
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
		}
		return ma_byteGSI;		
	}

	/**
	 * Same wait pattern as getGSI, on the GSI 3D flag and buffer.
	 */
	protected byte[] getGSI_3D(IComm comm, ByteArray ba) throws JposException, CommControlException
	{
		ma_byteGSI_3D = null;
		m_bGetGSI_3D = true;
		write(comm, ba.getBytes(), -1);
		long start = System.currentTimeMillis();
		do{
			try{
				Thread.sleep(5);
			}
			catch(InterruptedException ie){
			}	
		} while(m_bGetGSI_3D == true && System.currentTimeMillis() - start < 4000);

		if ((m_bGetGSI_3D == true) || (ma_byteGSI_3D == null)){
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
		}
		return ma_byteGSI_3D;		
	}

	/**
	 * Uses send-wait -1, as most callers here do; clearBuffer passes 0 instead.
	 */
	protected byte[] getGS_PARENTHESIS(IComm comm, ByteArray ba)throws JposException, CommControlException{
		return getGS_PARENTHESIS(comm, ba, -1);
	}

	protected byte[] getGS_PARENTHESIS(IComm comm, ByteArray ba, int waitSend) throws JposException, CommControlException{

		ma_byteGS_PARENTHESIS = null;
		m_bGetGS_PARENTHESIS = true;
		write(comm, ba.getBytes(), waitSend);
		long start = System.currentTimeMillis();
		do{
			try{
				Thread.sleep(5);
			}
			catch(InterruptedException ie){
			}	
		} while(m_bGetGS_PARENTHESIS == true && System.currentTimeMillis() - start < 4000);
		if((m_bGetGS_PARENTHESIS == true) || (ma_byteGS_PARENTHESIS == null)){
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
		}
		return ma_byteGS_PARENTHESIS;		
	}

	public boolean getHaveAutoCutter(){
		return m_bHaveAutoCutter;
	}
	public boolean getHaveECC(){
		return m_bHaveECC;
	}
	public boolean getHaveEP(){
		return m_bHaveEP;
	}
	public boolean getHaveMICR(){
		return m_bHaveMICR;
	}
	protected byte getINPUT(IComm comm, ByteArray ba)	throws JposException, CommControlException{
		return getINPUT(comm,ba, -1);
	}
	/**
	 * The result is reset to 0 before writing, and a timeout throws rather than returning that 0.
	 */
	protected byte getINPUT(IComm comm, ByteArray ba, int sendevent)	throws JposException, CommControlException{
		m_bGetINPUT = true;
		m_byteINPUT = 0;
		write(comm, ba.getBytes(), sendevent);
		long start = System.currentTimeMillis();
		do{
			try{
				Thread.sleep(5);
			}
			catch(InterruptedException ie){
			}	
		} while(m_bGetINPUT == true && System.currentTimeMillis() - start < 4000);
		if (m_bGetINPUT == true){
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
		}
		return m_byteINPUT;		
	}

	/**
	 * Only a kind 4 event clears the ink flag, and dataUpdate does not store its data.
	 */
	protected void getInkASB(IComm comm) throws JposException, CommControlException
	{
		ByteArray ba = new ByteArray(SELECT);
		ba.append(0x1d);
		ba.append(0x6a);
		ba.append(0xff);
		m_bGetInkASB = true;
		write(comm, ba.getBytes(), -1);
		long start = System.currentTimeMillis();
		do{
			try{
				Thread.sleep(5);
			}
			catch(InterruptedException ie){
			}	
		} while(m_bGetInkASB == true && System.currentTimeMillis() - start < 4000);
		if (m_bGetInkASB == true){
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
		}
	}

	/**
	 * Starts from fixed header bytes and ORs in shifted bits. Example: a reply of 0x0c gives (0x0c
	 * >> 2) | (0x04 >> 1) = 3 | 2 = 3, so result[1] becomes 0x43. The second query runs only on
	 * two-color models.
	 */
	protected byte[] getInkASBfromRealtimeStatus(IComm comm) throws JposException, CommControlException
	{
		byte[] result = new byte[4];
		result[0] = 0x35;
		result[1] = 0x40;
		result[2] = 0x40;
		result[3] = 0;
		ByteArray ba = new ByteArray(SELECT);
		ba.append("");
		byte data = getINPUT(comm, ba, 0);
		result[1] |= ((data & 0x0c) >> 2) | ((data & 4) >> 1);
		if ( m_bHave2Color == true )	{
			ba = new ByteArray(SELECT);
			ba.append("");
			data = getINPUT(comm, ba, 0);
			result[1] |=  ( data & 0x20 ) >> 2;
			result[2] |= ( data & 0x0c ) >> 2;
		}
		return result;
	}

	/**
	 * Returns the value last set by the query overload below or by initData.
	 */
	public int	getKanjiType(){
		return m_iKanjiType;
	}
	
	protected void getKanjiType(IComm comm) throws CommControlException
	{

		if ( m_bSupportMultiLang == false){
			m_iKanjiType = KANJI_JAPANESE;
		}
		else{
			byte[] data = null;
			ByteArray ba = new ByteArray(SELECT);
			ba.append("");
			try{
				data = getGSI(comm, ba);
			}
			catch(JposException je){}

			if(data == null || data.length <= 1){
				m_iKanjiType = KANJI_JAPANESE;
			}
			else{
				StringBuffer sb  = new StringBuffer();
				for(int i=1;i<data.length;i++){
					sb.append((char)data[i]);
				}
				if(sb.toString().indexOf("") != -1){
					m_iKanjiType = KANJI_JAPANESE;
				}
				else if(sb.toString().indexOf("") != -1)
					m_iKanjiType = KANJI_SIMPLIFIED;
				else if(sb.toString().indexOf("") != -1)
					m_iKanjiType = KANJI_TRADITIONAL;
				else
					m_iKanjiType = KANJI_JAPANESE;			
			}
		}
		if(m_PrinterSetting != null){
			if ( m_iKanjiType == KANJI_JAPANESE){
				m_PrinterSetting.setCharacterSet(932);		// Shift-JIS
			}
			else{
				m_PrinterSetting.setCharacterSet(437);		// US DOS;
			}
		}
	}

	public int getLabel(){
		return m_iSupportLabel;
	}

	public int getLabelHeight(){
		return m_iLabelHeight;
	}

	public int getLineWidth(){
		return m_iLineWidth;
	}

	protected byte[] getMICRSettingCommand()
	{
		return new byte[0];
	}
	
	/**
	 * Returns nothing unless DLE_DC4 is supported. initData puts the false form at the start of
	 * its block and the true form at its end, and the true form is left empty for port type 3.
	 */
	protected byte[] getOfflineSettingCommand(boolean b) {
		ByteArray ba = new ByteArray();
		if(m_bSupportDLE_DC4 == true){
			if(b == true && m_iPortType != 3){
				ba.append("");
				ba.append("");
				ba.append("");
			}
			else if(b == false){
				ba.append("");
				ba.append("");
				ba.append("");
			}
		}
		return ba.getBytes();
	}
	
	/**
	 * analyzeRomVersion must run after m_iRomVersion is stored, because subclasses derive their
	 * capabilities from it there.
	 */
	protected void getRomID(IComm comm) throws JposException, CommControlException{
		ByteArray ba = new ByteArray(SELECT);
		ba.append("");
		m_iRomVersion = getINPUT(comm, ba);
		analyzeRomVersion();
	}

	public int	getRomVersion(){
		return m_iRomVersion;
	}

	/**
	 * Returns the setting command only while m_bSetPrinterSetting is true, so unchanged settings
	 * are not resent on every initialization.
	 */
	protected byte[] getStationSettingCommand()
	{
		if(m_PrinterSetting != null && m_bSetPrinterSetting == true){
			return m_PrinterSetting.getCurrentSettingCommand();
		}
		else{
			return new byte[0];
		}
	}
	public boolean getSupportDLE_DC4()
	{
		return m_bSupportDLE_DC4;
	}
	public boolean getSupportKanji()
	{
		return m_bSupportKanji;
	}

	/**
	 * The reply is a bit mask: 0x01 Kanji, 0x02 auto cutter, 0x08 MICR, 0x40 EP. The fallback
	 * value 3 turns on Kanji and the auto cutter but not MICR or EP. When m_baECCData is empty,
	 * m_bHaveECC keeps its earlier value.
	 */
	protected void getTypeID(IComm comm) throws JposException, CommControlException
	{
		ByteArray ba = new ByteArray(SELECT);
		ba.append("");			// TypeID
		// TypeIDの取得に問題ある場合を考慮して以下の処理を作成しました。
		try{
			m_iTypeID = getINPUT(comm, ba);
		}
		catch(JposException e){
			// Windows以外でポート種別0の場合は処理を続行
			if(CommonService.g_bWindows == true || m_iPortType != 0){
				throw JposExceptionEx.getObject(JPOS_E_FAILURE);
			}
			else{
				// TypeIDはとりあえずKanjiサポートに設定しておく
				m_iTypeID = 3; 
			}
		}

		m_bSupportKanji = ( m_iTypeID & 0x01 ) != 0;

		m_bHaveAutoCutter = ( m_iTypeID & 0x02 ) != 0;
		
		m_bHaveMICR =  ( m_iTypeID & 0x08 ) != 0;
		m_bHaveEP =  ( m_iTypeID & 0x40 ) != 0;
		if(m_baECCData != null && m_baECCData.length != 0)
		{
			ba = new ByteArray(SELECT);
			ba.append(m_baECCData);	// ECCデータ取得コマンドセット
			byte[] data = getGSI_3D(comm, ba);	// ECCデータの取得
			// ECC needs exactly a 4-byte reply with bit 0x10 set at index 2.
			if(data != null && data.length == 4 && (data[2] & 0x10) == 0x10){
				m_bHaveECC = true;
			}
			else{
				m_bHaveECC = false;
			}
		}
		if(m_PrinterSetting != null)
			m_PrinterSetting.setKanji(m_bSupportKanji);
	}
	
	public boolean getU375Compatible() {
		return m_bU375Compatible;
	}

	/**********************************************************************
	//	Summary :Initialize the printer
	//	Parameter : Port system
	//	Return value : None
	**********************************************************************/	
	protected synchronized void initData(boolean reset) throws JposException{

		// The port is opened on every call and closed in finally, so it is held only while this
		// method runs.
		IComm	comm = null;	ICommControl ctrl = CommControl.instance();
		
		// Port open
		try{
			comm = (IComm)ctrl.portOpen(m_iPortType, m_strPortName, m_JposEntry); 
			// Line status 4 feeds lineStatusAvailable, which the mode-change polls depend on.
			comm.addLineStatusListener(this, 4);
		}
		catch(CommControlException ce){
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, ce.getResultCode());
		}
						
		// Listener add
		m_objInCtrl.addPrinterInputListener(this);
		try{
			if(!m_bInit || !reset){

				int retrycount = 0;
				while(true){
					++retrycount;
					
					// 回復可能エラーをクリアするためにまずバッファクリアを送信する。
					try{
						// Breaks on the first success. On port type 2, JPOS_E_FAILURE is retried,
						// so at most three attempts are made and the third failure is thrown;
						// other errors, and every error on other port types, are thrown at once.
						clearBuffer(comm);
						break;
					}
					catch(JposException e)
					{
						// ポート種別2の場合のみ、最大3回まで試行する
						if(m_iPortType == 2 && e.getErrorCode() == JPOS_E_FAILURE && retrycount < 3)
							continue;

						throw e;
					} 
				}						

				// リセットコマンド
				try{
					deviceInitialize(comm);
				}
				catch(Exception e){
				}
			}

			getAllASB(comm);

			// The identity queries run only until one initialization succeeds; later runs reuse
			// the cached values.
			if(!m_bInit){
				try{
					checkEpson(comm);
				}catch(JposException e1){
					checkEpson(comm);
				}
				// Order matters: the ROM version feeds analyzeRomVersion, the TypeID decides Kanji
				// support, and the device ID is needed by changePrinterModeByFactory inside
				// setPrinterMode.
				getRomID(comm);
				getTypeID(comm);
				getDeviceID(comm);

				if(m_bSupportKanji ==  true){
					getKanjiType(comm);
				} else{
					m_iKanjiType = 0;
				}
			}

			setPrinterMode(comm);

			if ( reset == false ){
				// A run without reset always includes the station settings in the block.
				m_bSetPrinterSetting = true;
			}

			// Offline notification off, MICR, station, ASB command, then offline notification back
			// on, all sent in one write whose ASB answer sendInitData waits for.
			ByteArray ba = new ByteArray(SELECT);
			ba.append(getOfflineSettingCommand(false));
			ba.append(getMICRSettingCommand());				
			ba.append(getStationSettingCommand());
			ba.append(getASBCommand());
			ba.append(getOfflineSettingCommand(true));
			sendInitData(comm, ba.getBytes());

			m_bSetPrinterSetting = false;

			if(m_initThread != null)
				m_initThread.setInit(true);
			
		} catch(CommControlException ce){
			// Comm failures during initialization are reported as JPOS_E_OFFLINE, keeping the comm
			// result code.
			throw JposExceptionEx.getObject(JPOS_E_OFFLINE,ce.getResultCode());
		}catch(JposException je){
			throw je;
		}
		finally{
			// Port close
			m_objInCtrl.removePrinterInputListener(this);
			try{
				comm.removeLineStatusListener(this, 4);
				comm.portClose();	
			}catch(CommControlException ce){
				// A JposException thrown here replaces any exception already leaving the try
				// block.
				throw new JposException(JPOS_E_ILLEGAL, 1101);
			}
		}
	}
	/**********************************************************************
	//	Summary :Instanceization
	//	Parameter :Model, port name, port system, entry
	//	Return value :The instance that it was instanced sets to the initial value
	**********************************************************************/
	public static synchronized PrinterInfo instance(String Model, String strPortName, int iPortType, JposEntry entry){

		PrinterInfo 		prInfo	= null;	InputControl		inCtrl	= null;
		int	openCounter = 0;
		
		int index;
		index = g_vPortName.indexOf(strPortName);	
		
		if ( index  != -1 ){
			prInfo = (PrinterInfo)g_vPrinterInfo.elementAt(index);
			openCounter = prInfo.m_iOpenCounter;
			openCounter++;
			prInfo.m_iOpenCounter = openCounter;
		}
		else{
			String cls = CheckInformationClass.getInformationClass(Model);
			if ( cls == null){
				prInfo = null;
			}
			else{
				try{
					inCtrl = InputControl.instance(strPortName, iPortType, entry);

					prInfo = (PrinterInfo)Class.forName(cls).newInstance();
					prInfo.m_strPortName		= strPortName;
					prInfo.m_iPortType			= iPortType;
					prInfo.m_bInit				= false;
					prInfo.m_objInCtrl			= inCtrl;
		
					// Register
					g_vPortName.addElement(prInfo.m_strPortName);
					g_vPrinterInfo.addElement(prInfo);
					prInfo.m_iOpenCounter = 1;
				} catch(Exception e){
					prInfo	 = null;
				}
			}
		}
		return prInfo;
	}
	/**
	 * Mirrors the event value, so a false event can reset the flag during a mode-change wait.
	 */
	public void lineStatusAvailable(LineStatusEvent lsevent){
		if(lsevent.getValue())
		{
			m_bGetListener = true;
		}
		else
		{
			m_bGetListener = false;
		}
	}
	/**********************************************************************
	//	Summary :Delete InitDataListener
	//	Parameter :InitDataListener instance
	//	Return value :None
	**********************************************************************/
	public void removeInitDataListener(InitDataListener listener){
		// Locks the vector; a listener that is not registered is ignored.
		synchronized (m_vInitListener){
			int	index = m_vInitListener.indexOf(listener);
			if ( index != -1)
				m_vInitListener.removeElementAt(index);
		}
	}

	/**********************************************************************
	//	Summary :Send the initial data and wait for ASB
	//	Parameter :Port, initial data
	//	Return value :None
	**********************************************************************/
	protected void sendInitData(IComm comm, byte[] aby) throws JposException, CommControlException{
		// Waits up to 13 s for an ASB. If one arrives with bit 0x08000000 set (for example
		// 0x08000010), the buffer is cleared, with its failure ignored, and JPOS_E_OFFLINE is
		// thrown. If no ASB arrives in time, the method returns normally.
		m_bGetASB = true;
		write(comm, aby, -1);
		long start = System.currentTimeMillis();
		do{
			try{
				Thread.sleep(5);
			}
			catch(InterruptedException ie){
			}
		}while(m_bGetASB == true && System.currentTimeMillis() - start < 13000);
		// 受信したASBにエラービットが立っている場合
		if (m_bGetASB == false &&  (m_iASB & 0x08000000) != 0 ){

			try{
				clearBuffer(comm);
			}catch(JposException je){
			}
			throw JposExceptionEx.getObject(JPOS_E_OFFLINE);
		}
	}
	
	/**
	 * m_bNeedSetting is cleared first so that only checks run in this call can request
	 * changePrinterMode.
	 */
	protected void setPrinterMode(IComm comm) throws JposException, CommControlException
	{
		// Printer status check
		m_bNeedSetting = false;	
		// check the current Power mode
		if( m_bSetPowerMode == false)
			this.checkPowerMode(comm);

		// Check Paper size and print mode
		if( m_bSetPrintMode == false)
			this.checkPrinterMode(comm);
		
		// need setting ?
		if(m_bNeedSetting == true){
			// Change current printer status to user's setting
            changePrinterMode(comm);
		}
	}
	
	/**********************************************************************
	//	Summary : Set printer setting
	//	Parameter : PrinterSetting printersetting
	//	Return value : None
	**********************************************************************/
	public synchronized void setPrinterSetting(PrinterSetting p){
		// A different setting object forces the print mode to be checked again on the next
		// initialization.
		if(m_PrinterSetting != p){
			m_bSetPrintMode = false;
		}
		m_PrinterSetting = p;
		// Before the first successful initialization, getTypeID and getKanjiType push these values
		// instead, once they are known.
		if(m_bInit == true){
			m_PrinterSetting.setKanji(m_bSupportKanji);
			if(  m_iKanjiType ==  KANJI_JAPANESE ){
				m_PrinterSetting.setCharacterSet(932);		// Shift-JIS
			}
			else{
				m_PrinterSetting.setCharacterSet(437);		// US DOS
			}
		}
		// Makes the next initialization block include this object's station settings.
		m_bSetPrinterSetting = true;
	}

	/**********************************************************************
	//	Summary :Start the function for initial value transmission
	//	Parameter :index
	//	Return value :None
	**********************************************************************/
	public void startInitData(int index) throws JposException{

		// Index 0 runs initData(true) on the caller's thread. Any other index only records itself
		// and starts or wakes the init thread, and only when it is newer than every index seen
		// before.
		synchronized(m_LockObject)
		{
			if(index == 0){
			}
			else{
				 
				// 既に処理済みのインデックスの場合は処理をしない
				if(this.m_iLastInitIndex >= index){
					return;
				}
				else{
					this.m_iLastInitIndex = index; 
				}
				// A thread that is still working is left alone, because it will run again with the
				// recorded index.
				if(this.m_initThread == null || this.m_initThread.isWork() == false){
					startInitThread();
				}
				return;
			}
		}
		// The index lock is released before this monitor is taken, so other callers can record
		// indexes while initialization runs.
		synchronized(this){
			try{
				initData(true);
			}catch(JposException je){
				throw je;
			}
			// Set only after success, so a failed run leaves m_bInit false and the next run
			// repeats the full clear and identity queries.
			m_bInit			= true;
		}
	}

	private void startInitThread()
	{
		// The thread is created once; later calls restart it and notify it while holding its
		// monitor, as Object.notify requires.
		if(m_initThread == null){
			m_initThread = new InitializeThread();
			m_initThread.setPrinterInfo(this);
			m_initThread.startThread();
			m_initThread.start();
		}else{
			// 既存のスレッドを再開する
			synchronized(m_initThread){
				m_initThread.startThread();
				m_initThread.notify();
			}
		}

	}


	private synchronized void stopInitThread()
	{
		if(m_initThread == null)
			return;

		// The reference is dropped after stopping, so the next startInitThread creates a new
		// thread.
		m_initThread.stopThread(5000);
		m_initThread = null;
		
	}
	/**
	 * Every write goes through here with channel 1 and the caller's send-wait value.
	 */
	private void write(IComm comm, byte[]aby, int sendwait) throws JposException, CommControlException{
		comm.writeData(this, aby, 1, sendwait);
	}

}
