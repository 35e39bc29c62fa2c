package jp.co.calvanor.jpos152.ptr;
import java.util.StringTokenizer;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.comm.CommConst;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos152.ptr.info.InitDataListener;
import jp.co.calvanor.jpos152.ptr.util.AsyncDataBuffer;
import jp.co.calvanor.jpos152.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos152.ptr.util.CreateRotateData;
import jp.co.calvanor.jpos152.ptr.util.CreateTransData;
import jp.co.calvanor.jpos152.ptr.util.ICreateTransData;
import jp.co.calvanor.jpos152.ptr.util.OutputInfo;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos152.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos152.ptr.util.PrinterTransmitInfo;
import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.StatusUpdateEvent;
import jpos.services.POSPrinterService15;

public abstract class BasePrinterService extends CommonService
		implements POSPrinterService15, JposConst, POSPrinterConst, 
        EpsonExtendedConst, PrinterInputListener, OutputEmptyListener,
		OutputErrorListener, LineStatusListener, 
		PowerStatusListener, InitDataListener, CommPtrConst, CommConst {

	protected IAsyncThread m_AsyncThread;

    protected AsyncDataBuffer m_AsyncData = new AsyncDataBuffer();

    protected ClearBufferThread m_ClearBufferThread = null;

    protected boolean m_bIdleEvent  = false;

	/**
	 * Per-station arrays index receipt at 0, journal at 1 and slip at 2. This entry holds the
	 * chosen position in the line-chars list.
	 */
	protected int[]	m_iCharFontType = new int[3];

	protected int m_iPtrStations;

	protected StationSetting[] m_StationSetting = new StationSetting[] { null, null, null };

	protected PrinterSetting m_PrinterSetting = new PrinterSetting();

	protected BasePrinterCondition m_ErrorCheck = null;

	protected PrinterTransmitInfo m_PrinterTransInfo = new PrinterTransmitInfo();

	protected int m_iTransmitType = 0;

	protected boolean m_bCapJrnPresent = false;

	protected boolean m_bCapRecPresent = false;

	protected int m_iCapRecColor = 0;

	protected boolean m_bCapSlpPresent = false;

	protected int m_iCapSlpColor = 0;

	protected boolean m_bAsyncMode = false;

	protected boolean m_bFlagWhenIdle = false;

	protected int m_iMapMode = 0;

	protected int m_iRotateSpecial = 0;

	protected int[] m_iLineChars = new int[3];

	protected int[] m_iLineSpacing = new int[3];

	protected boolean[] m_bLetterQuality = new boolean[3];

	protected String m_strJrnLineCharsList = "";

	protected String m_strRecLineCharsList = "";

	protected int m_iRecLinesToPaperCut = 0;

	protected String m_strRecBarCodeRotationList = "";

	protected int m_iRecCurrentCartridge = PTR_COLOR_PRIMARY;

	protected String m_strSlpLineCharsList = "";

	protected int m_iSlpPrintSide = 0;

	protected int m_iSlpCurrentCartridge = PTR_COLOR_PRIMARY;

	protected int m_iCodePage = 0;

	protected ICreateTransData[] m_TransData = new ICreateTransData[] { null, null, null } ;

	protected boolean[] m_bTransactionMode = new boolean[3];

	protected boolean[] m_bSetTransactionData = new boolean[3];

	protected TransmitInfo[] m_StartTransactTransmitInfo = new TransmitInfo[] { null, null, null };

    protected CreateRotateData[]  m_RotateData  = new CreateRotateData[]{ null, null, null } ;

	/**
	 * Rotation mode per station. While it is not normal, a transaction cannot be started on that
	 * station.
	 */
	protected int[]	m_iRotateMode = { PTR_RP_NORMAL, PTR_RP_NORMAL, PTR_RP_NORMAL };

		@Override
    public synchronized void setJrnLineChars(int jrnLineChars)
			throws JposException {

        checkOpenClaimEnable();

		if (m_bCapJrnPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		// The list is read as ascending, so its last entry is the largest allowed width, and it
		// must hold at least one entry. The first entry not below the request is chosen. Example:
		// list "42,56" with a request of 50 selects index 1 and 56 characters.
		StringTokenizer aStringToken = new StringTokenizer(m_strJrnLineCharsList, ",");
		int[] aLineChars = new int[aStringToken.countTokens()];
		int i = 0;
		while(aStringToken.hasMoreTokens()) {
			aLineChars[i++] = Integer.parseInt(aStringToken.nextToken().trim());
		}

		if (jrnLineChars <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		if (jrnLineChars > aLineChars[aLineChars.length - 1]) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		for (i=0; i<aLineChars.length; i++) {
			if (jrnLineChars <= aLineChars[i]) {
				m_iCharFontType[1] = i;
				m_iLineChars[1] = aLineChars[i];
				m_StationSetting[1].setLineChars(i);
				break;
			}
		}

		setJrnCharcterFontInfo();

		return;
	}

		@Override
    public synchronized void setJrnLineHeight(int jrnLineHeight)
			throws JposException {

		checkOpenClaimEnable();

		if (m_bCapJrnPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		// The height is only checked for range. Nothing is stored.
		if (jrnLineHeight <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		return;
	}

		@Override
    public synchronized void setJrnLineSpacing(int jrnLineSpacing)
			throws JposException {

		checkOpenClaimEnable();

		if (m_bCapJrnPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		if (jrnLineSpacing <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		// The converted spacing is capped so that spacing times vertical pitch stays at or below
		// 255. Example: pitch 2 gives a cap of 127.
		int iMax = 255 / m_StationSetting[1].getVPich();
		m_iLineSpacing[1]
				= changeDotMode(jrnLineSpacing, m_StationSetting[1].getVDPI());
		if (m_iLineSpacing[1] > iMax) {
			m_iLineSpacing[1] = iMax;
		}
		m_StationSetting[1].setLineSpace(m_iLineSpacing[1]);

		return;
	}

		@Override
    public synchronized void setLogo(int location, String data)
			throws JposException {

		checkOpenClaimEnable();

		if ((location < PTR_L_TOP) || (location > PTR_L_BOTTOM)) {
			throw JposExceptionEx.getObject(JposException.JPOS_E_ILLEGAL, 7001);
		}

		// Logo data may not itself contain the top or bottom logo print sequences, so a logo can
		// never print a logo.
		if ((data.indexOf("\u001b|tL") != -1) || (data.indexOf("\u001b|bL") != -1)) {
			throw JposExceptionEx.getObject(JposException.JPOS_E_ILLEGAL, 7002);
		}

		// Each station that exists gets the same logo. Null slots are skipped.
		for (int i=0; i<m_StationSetting.length; i++) {
			if (m_StationSetting[i] != null) {
				switch(location) {
				case PTR_L_TOP:
					m_StationSetting[i].m_SetCmd.m_strTopLogo = data;
					break;
				case PTR_L_BOTTOM:
					m_StationSetting[i].m_SetCmd.m_strBottomLogo = data;
					break;
				default:
					throw JposExceptionEx.getObject(JposException.JPOS_E_ILLEGAL, 7001);
				}
			}
		}
		return;
	}

		@Override
    public synchronized void setMapMode(int mapMode)
			throws JposException {

        // Only opened is required here, so the mode can be set before claim and enable.
        checkOpened();

		if ((mapMode < PTR_MM_DOTS) ||
			 (mapMode > PTR_MM_METRIC)) {
			throw JposExceptionEx.getObject(JposException.JPOS_E_ILLEGAL, 7001);
		}

		m_iMapMode = mapMode;

		return;
	}

	/**
	 * Empty here, so it does nothing unless a subclass overrides it. It is called after the
	 * receipt line chars change.
	 */
	protected void setRecCharcterFontInfo() {
		return;
	}

		@Override
    public synchronized void setRecCurrentCartridge(int current)
			throws JposException {

		checkOpenClaimEnable();

		if (m_bCapRecPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		// The cartridge is validated against the receipt colour capability before it is stored.
		checkCartridgeCollor(m_iCapRecColor, current);

		m_iRecCurrentCartridge = current;

		return;
	}

		@Override
    public synchronized void setRecLetterQuality(boolean recLetterQuality)
			throws JposException {

		checkOpenClaimEnable();

		if (m_bCapRecPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		// Index 0 is the receipt. Both the cached array and the station setting are updated so
		// they stay in step.
		m_bLetterQuality[0] = recLetterQuality;
		m_StationSetting[0].setLetterQuality(recLetterQuality);

		return;
	}

		@Override
    public synchronized void setRecLineChars(int recLineChars)
			throws JposException {

        checkOpenClaimEnable();

		if (m_bCapRecPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		// Same rule as the journal: the list must be ascending and non-empty, and the request
		// rounds up to the next listed width.
		StringTokenizer aStringToken = new StringTokenizer(m_strRecLineCharsList, ",");
		int[] aLineChars = new int[aStringToken.countTokens()];
		int i = 0;
		while (aStringToken.hasMoreTokens()) {
			aLineChars[i++] = Integer.parseInt(aStringToken.nextToken().trim());
		}

		if (recLineChars <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		if (recLineChars > aLineChars[aLineChars.length - 1]) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		for (i=0; i<aLineChars.length; i++) {
			if (recLineChars <= aLineChars[i]) {
				m_iCharFontType[0] = i;
				m_iLineChars[0] = aLineChars[i];
				m_StationSetting[0].setLineChars(i);
				break;
			}
		}

		setRecCharcterFontInfo();

		return;
	}

		@Override
    public synchronized void setRecLineHeight(int recLineHeight)
			throws JposException {

		checkOpenClaimEnable();

		if (m_bCapRecPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		if (recLineHeight <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		return;
	}

		@Override
    public synchronized void setRecLineSpacing(int recLineSpacing)
			throws JposException {

        checkOpenClaimEnable();

		if (m_bCapRecPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		if (recLineSpacing <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		// Same cap as the journal: 255 divided by the station's vertical pitch.
		int iMax = 255 / m_StationSetting[0].getVPich();
		m_iLineSpacing[0]
				= changeDotMode(recLineSpacing, m_StationSetting[0].getVDPI());
		if (m_iLineSpacing[0] > iMax) {
			m_iLineSpacing[0] = iMax;
		}
		m_StationSetting[0].setLineSpace(m_iLineSpacing[0]);

		return;
	}

		@Override
    public synchronized void setRotateSpecial(int rotateSpecial)
			throws JposException {

		checkOpened();

		// Only opened is required. Any value outside the four rotation constants is rejected.
		if (
		    (rotateSpecial != PTR_RP_NORMAL)
		 && (rotateSpecial != PTR_RP_RIGHT90)
		 && (rotateSpecial != PTR_RP_LEFT90)
		 && (rotateSpecial != PTR_RP_ROTATE180)
		) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		// Right and left rotation must each appear in the barcode rotation list. An empty list
		// rejects every value, including normal.
		if ((m_strRecBarCodeRotationList.indexOf("R90") == -1) &&
			(rotateSpecial == PTR_RP_RIGHT90)) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		if ((m_strRecBarCodeRotationList.indexOf("L90") == -1) &&
			(rotateSpecial == PTR_RP_LEFT90)) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		if (m_strRecBarCodeRotationList.equals("")) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		m_iRotateSpecial = rotateSpecial;

		return;
	}

	    public void setScanning(boolean bScanning) {
        return;
    }

    public void setSlipConfigration(int slipConfig) {

		// EPTRの実装ではなにもしない。
		return;
	}

    public void setSlipPositioningFlag(boolean slipPF) {

		// EPTRの実装ではなにもしない。
		return;
	}

	/**
	 * Empty here, so it does nothing unless a subclass overrides it. It is called after the slip
	 * line chars change.
	 */
	protected void setSlpCharcterFontInfo() {
		return;
	}

		@Override
    public synchronized void setSlpCurrentCartridge(int slpCurrentCartridge)
			throws JposException {

		checkOpenClaimEnable();

		if (m_bCapSlpPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		// The cartridge is validated against the slip colour capability before it is stored.
		checkCartridgeCollor(m_iCapSlpColor, slpCurrentCartridge);

		m_iSlpCurrentCartridge = slpCurrentCartridge;

		return;
	}

		@Override
    public synchronized void setSlpLetterQuality(boolean slpLetterQuality)
			throws JposException {

        checkOpenClaimEnable();

		if (m_bCapSlpPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		// Index 2 is the slip. Both the cached array and the station setting are updated so they
		// stay in step.
		m_bLetterQuality[2] = slpLetterQuality;
		m_StationSetting[2].setLetterQuality(slpLetterQuality);

		return;
	}

		@Override
    public synchronized void setSlpLineChars(int slpLineChars)
			throws JposException {

		checkOpenClaimEnable();

		if (m_bCapSlpPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		// Same rule as the journal: the list must be ascending and non-empty, and the request
		// rounds up to the next listed width.
		StringTokenizer aStringToken = new StringTokenizer(m_strSlpLineCharsList, ",");
		int[] aLineChars = new int[aStringToken.countTokens()];
		int i = 0;
		while (aStringToken.hasMoreTokens()) {
			aLineChars[i++] = Integer.parseInt(aStringToken.nextToken().trim());
		}

		if (slpLineChars <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		if (slpLineChars > aLineChars[aLineChars.length - 1]) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		for (i=0; i<aLineChars.length; i++) {
			if (slpLineChars <= aLineChars[i]) {
				m_iCharFontType[2] = i;
				m_iLineChars[2] = aLineChars[i];
				m_StationSetting[2].setLineChars(i);
				break;
			}
		}

		setSlpCharcterFontInfo();

		return;
	}

		@Override
    public synchronized void setSlpLineHeight(int slpLineHeight)
			throws JposException {

		checkOpenClaimEnable();

		if (m_bCapSlpPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		if (slpLineHeight <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		return;
	}

		@Override
    public synchronized void setSlpLineSpacing(int slpLineSpacing)
			throws JposException {

		checkOpenClaimEnable();

		if (m_bCapSlpPresent == false) {
			throw  JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		if (slpLineSpacing <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		// Same cap as the journal: 255 divided by the station's vertical pitch.
		int iMax = 255 / m_StationSetting[2].getVPich();
		m_iLineSpacing[2]
				= changeDotMode(slpLineSpacing, m_StationSetting[2].getVDPI());
		if (m_iLineSpacing[2] > iMax) {
			m_iLineSpacing[2] = iMax;
		}
		m_StationSetting[2].setLineSpace(m_iLineSpacing[2]);

		return;
	}

	protected void setSpecificProperties() {

		return;
	}

	protected synchronized void setState(int state) {

		m_iState = state;

		// BUSY with nothing left in the async buffer is stored as IDLE instead. The idle event is
		// queued only once while m_bIdleEvent is false, and only when FlagWhenIdle is set.
		if ((m_iState == JPOS_S_BUSY) && (m_AsyncData.getSize() == 0L)) {
			m_iState = JPOS_S_IDLE;
		}

		if ((m_bFlagWhenIdle == true) && (m_iState == JPOS_S_IDLE) && (m_bIdleEvent == false)){
			m_bIdleEvent = true;
			addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_IDLE));
		}
		return;
	}

	protected void setTransmitInfo(int station, TransmitInfo transmitInfo) {

		m_PrinterTransInfo.updateTramsmitInfo(station, transmitInfo);

		return;
	}

	protected void stopClearBufferThread() {

        m_ErrorCheck.stopReset();
        return;
	}

	protected void stopThread() {

		// Each reference is cleared after stopping, so a second call does nothing.
		if (m_AsyncThread != null) {
			m_AsyncThread.stopThread();
			m_AsyncThread = null;
		}

		if (m_ClearBufferThread != null) {
			m_ClearBufferThread.stopThread();
			m_ClearBufferThread = null;
		}

		return;
	}

		@Override
    public synchronized void transactionPrint(int station, int control)
			throws JposException {

        checkOpenClaimEnable();

        if (
		    (station != PTR_S_JOURNAL)
        && (station != PTR_S_SLIP)
        && (station != PTR_S_RECEIPT)
		) {
            throw JposExceptionEx.getObject(JposException.JPOS_E_ILLEGAL, 7001);
        }

		// The single station bit must also be one this printer has. The check above already forces
		// exactly one station.
		if ((station & m_iPtrStations) != station) {
            throw JposExceptionEx.getObject(JposException.JPOS_E_ILLEGAL, 1007);
        }

		if ((control != PTR_TP_TRANSACTION) && (control != PTR_TP_NORMAL)) {
            throw JposExceptionEx.getObject(JposException.JPOS_E_ILLEGAL, 7002);
        }

		int index = m_PrinterSetting.getStationIndex(station);

		// Asking for the mode already in effect returns without error or output, so repeated
		// starts or ends are harmless.
		if ((m_bTransactionMode[index] == true) && (control == PTR_TP_TRANSACTION)) {
			return;
		} else if ((m_bTransactionMode[index] == false) && (control == PTR_TP_NORMAL)) {
			return;
		}

		int iOldRotate;
		// Starting is refused while a rotation is active on this station, and that check runs
		// before any state changes. The start snapshot is taken here with mustFeed set, and
		// m_bSetTransactionData starts false so an empty transaction sends nothing at end.
		if (control == PTR_TP_TRANSACTION) {				// Transaction Start
        	if (m_RotateData[index] != null) {
            	throw JposExceptionEx.getObject(JposException.JPOS_E_ILLEGAL);
        	}
        	m_TransData[index] = new CreateTransData(m_StationSetting[index]);
        	m_TransData[index].setProperties(
        					m_iCodePage,
        					m_iMapMode,
        					m_StationSetting[index].getCanCR(),
        					m_iRecLinesToPaperCut,
        					(m_iRotateMode[index] == PTR_RP_ROTATE180));
        	m_TransData[index].setTransactionProperties(
        					m_PrinterTransInfo.m_TransmitInfo[index].getCharacterSet(),
        					m_PrinterTransInfo.m_TransmitInfo[index].getFont(),
        					m_PrinterTransInfo.m_TransmitInfo[index].getLineSpace(),
        					m_PrinterTransInfo.m_TransmitInfo[index].getCharHeight(),
        					m_PrinterTransInfo.m_TransmitInfo[index].getLetterQuality());
        	m_TransData[index].setSlipSide(m_iSlpPrintSide);
        	m_StartTransactTransmitInfo[index] 	= getTransmitInfo(index);
        	m_StartTransactTransmitInfo[index].setMustFeed(true);
        	m_bSetTransactionData[index] 		= false;
        	m_bTransactionMode[index] 			= true;
		} else {											// Transaction End
			// A slip transaction must end on the same print side it was built for. The exception
			// leaves transaction mode on.
			if ((station == PTR_S_SLIP) && (!m_TransData[index].checkSlipSide(m_iSlpPrintSide))) {
				throw JposExceptionEx.getObject(JposException.JPOS_E_ILLEGAL);
			}

			// iOldRotate stays 0 unless a rotation is suspended below, so only a suspended
			// rotation is restored after the buffered data goes out.
			iOldRotate = 0;
			if (m_bSetTransactionData[index] == true) {
				// An active rotation is switched back to normal before the buffered data is built,
				// then restored through rotatePrint once the transaction state is cleared.
				if (m_RotateData[index] != null)	{
					iOldRotate = m_iRotateMode[index];
					actualRotatePrint(index, PTR_RP_NORMAL);
				}

				ByteArray data = new ByteArray(m_TransData[index].getData());
				data.append(checkTransactionCondition(index, m_iRotateMode[index], false));
				// A non-zero cursor means the last line is still open, so a line feed is appended
				// to flush it.
				if (m_TransData[index].getCursor() != 0) {
                    data.append(0x0a);
				}
				TransmitInfo[] transmitInfo = new TransmitInfo[] { m_StartTransactTransmitInfo[index] };
				TransmitInfo[] endTransmitInfo = new TransmitInfo[] { getTransmitInfo(index) };
				OutputInfo output = new OutputInfo(
			    		station,										//	station
			    		data.getBytes(),							    //	data
			    		m_iTransmitType,								//	transmitType
			    		transmitInfo,									//	startTransactTransmitInfo
			    		endTransmitInfo,								//	endTransactTransmitInfo
			    		m_bAsyncMode,									//	asyncMode
						false,
						true,
						true);
				dataOutput(output);
			}

          	// The transaction state is cleared whether or not any data was sent.
          	m_StartTransactTransmitInfo[index]  = null;
        	m_TransData[index]  = null;
        	m_bTransactionMode[index]   = false;
			if (iOldRotate != 0) {
				rotatePrint(station, iOldRotate);
			}
		}

        return;
	}

		@Override
    public synchronized void validateData(int station, String data)
			throws JposException {

        checkOpenClaimEnable();

		// Same station rules as transactionPrint: exactly one station, and one the printer has,
		// before checkData runs.
		if (
		    (station != PTR_S_JOURNAL)
        && (station != PTR_S_SLIP)
        && (station != PTR_S_RECEIPT)
		) {
            throw JposExceptionEx.getObject(JposException.JPOS_E_ILLEGAL, 7001);
        }

		if ((station & m_iPtrStations) != station) {
            throw JposExceptionEx.getObject(JposException.JPOS_E_ILLEGAL, 1007);
        }

		checkData(station, data);

		return;
	}

	/**
	 * The unchecked cast is erased at runtime, so any Throwable, checked or not, is thrown without
	 * being declared. The return type lets callers write "throw rethrow(t)".
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }
}
