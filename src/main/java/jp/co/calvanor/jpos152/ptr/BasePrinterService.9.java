package jp.co.calvanor.jpos152.ptr;

import java.lang.reflect.Method;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.comm.CommConst;
import jp.co.calvanor.jpos152.comm.CommControl;
import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.comm.IComm;
import jp.co.calvanor.jpos152.comm.ICommControl;
import jp.co.calvanor.jpos152.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos152.ptr.info.InitDataListener;
import jp.co.calvanor.jpos152.ptr.info.PrinterInfo;
import jp.co.calvanor.jpos152.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos152.ptr.util.CreateData;
import jp.co.calvanor.jpos152.ptr.util.CreateRotateData;
import jp.co.calvanor.jpos152.ptr.util.ICreateTransData;
import jp.co.calvanor.jpos152.ptr.util.ImageData;
import jp.co.calvanor.jpos152.ptr.util.InputControl;
import jp.co.calvanor.jpos152.ptr.util.OutputInfo;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos152.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos152.ptr.util.TransmitResponse;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService12;
import jpos.services.POSPrinterService15;

public abstract class BasePrinterService extends CommonService
	implements POSPrinterService15, JposConst, POSPrinterConst, EpsonExtendedConst,
	PrinterInputListener, OutputEmptyListener, OutputErrorListener,
	LineStatusListener, PowerStatusListener, InitDataListener, CommPtrConst, CommConst {
	protected IComm m_BaseCommPort;
	protected String m_strPortName = null; //Port name

	protected int m_iCurrentStation;

	protected int m_iPtrStations;
	protected int m_iCapBitmapStation;
	protected int m_iCapBarCodeStation;
	protected StationSetting[] m_StationSetting = {null, null, null};
	protected PrinterSetting m_PrinterSetting = new PrinterSetting();
	protected PrinterInfo m_PrinterInfo;
	protected BasePrinterCondition m_ErrorCheck = null;
	protected int m_iTransmitType = 0;
	protected int m_iCapRecMarkFeed = 0;
	protected boolean m_bAsyncMode = false;
	protected int m_iMapMode = 0;
	protected int m_iRotateSpecial = 0;
	protected int m_iRecLinesToPaperCut = 0;
	protected int m_iSlpPrintSide = 0;
	protected int m_iCodePage = 0;
	protected int[] m_iCurrentBitmapType = new int[3];
	protected int[] m_iStationType = new int[3];
	protected ICreateTransData[] m_TransData = {null, null, null};
	protected boolean[] m_bTransactionMode = new boolean[3];
	protected boolean[] m_bSetTransactionData = new boolean[3];
	protected CreateRotateData[] m_RotateData = {null, null, null};
	protected int[] m_iRotateMode = {PTR_RP_NORMAL, PTR_RP_NORMAL, PTR_RP_NORMAL};
	protected boolean[] m_bSetRotateData = new boolean[3];
	protected boolean m_bSendBufferClearForUSB = false;

	protected volatile boolean m_bPowerOn = true;

	/** <DD>Check printer state */
	protected void internalCheckHealth() throws JposException {
		//Check Status
		if (m_iState == JPOS_S_BUSY || m_iState == JPOS_S_ERROR) {
			// Busy and error states are rejected before the printer is queried, so a health check
			// never runs alongside an operation in progress.
			throw JposExceptionEx.getObject(JposConst.JPOS_E_BUSY);
		}

		int[] piErrorCode = new int[1];
		String[] psErrorCodeExtended = new String[]{new String()};
		// Error conditions are checked before the line status, so a printer error is reported with
		// its own code instead of as offline.
		int error = m_ErrorCheck.checkError(m_iCurrentStation, piErrorCode, psErrorCodeExtended, 1);

		if (error != JPOS_SUCCESS) {
			m_strCheckHealthText = "Internal HCheck: Error - " + psErrorCodeExtended[0];
			throw JposExceptionEx.getObject(error, piErrorCode[0], psErrorCodeExtended[0]);
		}

		// The offline exception thrown inside this try is caught below and thrown again with the
		// same text and code, so every failure here ends as JPOS_E_OFFLINE.
		try {
			if(! m_BaseCommPort.getLineStatus(4)) {
				m_strCheckHealthText = "Internal HCheck: Error - Offline";
				throw JposExceptionEx.getObject(JPOS_E_OFFLINE, "Offline");
			}
			m_strCheckHealthText = "Internal HCheck: Successful";
		} catch (Exception ex) {
			m_strCheckHealthText = "Internal HCheck: Error - Offline";
			throw JposExceptionEx.getObject(JPOS_E_OFFLINE, "Offline");
		}
	}

	protected ClearBufferThread m_ClearBufferThread = null;

	protected int m_iKanjiType = 0;
	protected boolean m_bInterCharacter = false;

	public void lineStatusAvailable(LineStatusEvent event) {
		boolean bChange = false;

		if (m_iPowerNotify == JPOS_PN_ENABLED && m_bDeviceEnabled) {
			int iPowerState = JPOS_PS_ONLINE;

			// A true value maps to ONLINE. A false value maps to OFF_OFFLINE under standard
			// reporting and to OFFLINE under advanced reporting. Any other reporting level leaves
			// the state unchanged.
			if (event.getValue()) {
				bChange = m_iPowerState != JPOS_PS_ONLINE;
				m_iPowerState = JPOS_PS_ONLINE;
				iPowerState = m_iPowerState;
			} else {
				if (m_iCapPowerReporting == JPOS_PR_STANDARD) {
					bChange = m_iPowerState != JPOS_PS_OFF_OFFLINE;
					m_iPowerState = JPOS_PS_OFF_OFFLINE;
					iPowerState = m_iPowerState;
				} else if (m_iCapPowerReporting == JPOS_PR_ADVANCED) {
					bChange = m_iPowerState != JPOS_PS_OFFLINE;
					m_iPowerState = JPOS_PS_OFFLINE;
					iPowerState = m_iPowerState;
				}
			}

			// A StatusUpdateEvent is queued only when the power state actually changes, so
			// repeated identical line events stay silent.
			if (bChange) {
				addEventObject(new StatusUpdateEvent(m_EventSource, iPowerState));
			}
		}

		// Status data is passed on only for port type 3, only when it is nonzero, and only when it
		// matches the mask pattern.
		if (m_bDeviceEnabled && m_iPortType == 3) {
			int iASBData = event.getASB();

			if (iASBData != 0) {
				if ((iASBData & 0x9b909090) == 0x18000000 && m_InputControl != null) {
					m_InputControl.setASBData(iASBData);
				}
			}
		}
	}

	public synchronized void markFeed(int iMarkFeedType) throws JposException {
		checkOpenClaimEnable();
		if (iMarkFeedType != PTR_MF_TO_TAKEUP &&
			iMarkFeedType != PTR_MF_TO_CUTTER &&
			iMarkFeedType != PTR_MF_TO_CURRENT_TOF &&
			iMarkFeedType != PTR_MF_TO_NEXT_TOF) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}
		// The four mark feed types are single bits, so masking with the capability leaves 0 for an
		// unsupported type. That falls to the default case and is rejected as 1007, separately
		// from the 7001 error for an unknown value.
		iMarkFeedType &= m_iCapRecMarkFeed;
		switch (iMarkFeedType) {
			case PTR_MF_TO_TAKEUP:
			case PTR_MF_TO_CUTTER:
			case PTR_MF_TO_CURRENT_TOF:
			case PTR_MF_TO_NEXT_TOF:
				actualMarkFeed(iMarkFeedType);
				break;

			default:
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}
	}

	public synchronized void open(String logicalName, EventCallbacks cb) throws JposException {
		if (m_bOpened) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1003);
		}

		// The entry must be read before the international setting is copied, because
		// m_bInterCharacter is filled from it.
		readJposEntry(logicalName);
		m_PrinterSetting.setInternational(m_bInterCharacter);

		setCommonProperties();
		setSpecificProperties();
		setJposSetting();
		startJposEventThread(cb);
		// The service counts as opened only after the properties are set and the event thread is
		// running. A failure in any earlier step leaves m_bOpened false.
		m_bOpened = true;
		m_bInitVartieties = false;
		m_bRxTxBug = false;

		// Detect the RXTX version that needs a workaround, if RXTX is present
		try {
			// The class is looked up by reflection so the service still opens when RXTX is absent.
			// Any failure leaves m_bRxTxBug false.
			Class RXTX = Class.forName("gnu.io.RXTXVersion");
			Method method = RXTX.getMethod("getVersion", null);
			if (((String)method.invoke(null, null)).equals("RXTX-1.4-13")) {
				m_bRxTxBug = true;
			}
		} catch (Throwable ex) {
		}

	}

	protected void openPort() throws JposException {
		//Setting and Open port
		try {
			// A failed open is rethrown as JPOS_E_ILLEGAL with the port's result code as the
			// extended code.
			m_BaseCommPort = (IComm)((ICommControl)CommControl.instance()).portOpen(m_iPortType, m_strPortName, m_JposEntry);
			m_BaseCommPort.setPairDevice((POSPrinterService12)this);
			m_BaseCommPort.addLineStatusListener(this, 4);
			m_BaseCommPort.addPowerStatusListener(this);
		} catch (CommControlException ex) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, ex.getResultCode());
		}

		// The input control is created only after the port is open, and it must exist before it is
		// registered as the port's data listener.
		m_InputControl = InputControl.instance(m_strPortName, m_iPortType, m_JposEntry);

		m_BaseCommPort.addDataUpdateListener(m_InputControl);
		m_BaseCommPort.addOutputErrorListener(this);
		m_BaseCommPort.addOutputEmptyListener(this);

		//add InputListener
		m_InputControl.addPrinterInputListener(this);
	}

	protected TransmitResponse m_TransmitResponse;

	/** <DD>Event when data was sent to the printer. */
	public void outputEmptyAvailable(OutputEmptyEvent event) {
		if (m_TransmitResponse != null) {
			m_TransmitResponse.setResponse(event.getOutputID(), 0);
		}
	}

	/** <DD>Event when sending data to the printer failed. */
	public void outputErrorAvailable(OutputErrorEvent oe) {
		if (m_TransmitResponse != null) {
			if (oe.getStatus() < 0) {
				// Status -1 answers the output with response 7 and clears the USB send buffer
				// unless a clear is already under way. Every other status answers with 5.
				if (oe.getStatus() == -1) {
					m_TransmitResponse.setResponse(oe.getOutputID(), 7);
					if (!m_bSendBufferClearForUSB) {
						sendBufferClearForUSB(false);
					}
				} else {
					m_TransmitResponse.setResponse(oe.getOutputID(), 5);
				}
			} else {
				m_TransmitResponse.setResponse(oe.getOutputID(), 5);
			}
		}
	}

	protected boolean m_bPowerOff = false;

	/**
	 * m_bPowerOn is updated even when the device is not claimed. It is volatile because this
	 * callback runs without the service lock.
	 */
	public void powerStatusAvailable(PowerStatusEvent powerstatusevent) {
		if (powerstatusevent.getValue() != 1) { //OFF
			m_bPowerOn = false;
		} else {
			m_bPowerOn = true;
		}

		if (m_bClaimed) {
			if (powerstatusevent.getValue() != 1) { //OFF
				if (m_iPowerNotify == JPOS_PN_ENABLED && m_bDeviceEnabled) {
					int powerState = JPOS_PS_OFF_OFFLINE;
					boolean bChange = false;

					if (m_iCapPowerReporting == JPOS_PR_STANDARD) {
						bChange = m_iPowerState != JPOS_PS_OFF_OFFLINE;
						m_iPowerState = JPOS_PS_OFF_OFFLINE;
						powerState = m_iPowerState;
					} else if (m_iCapPowerReporting == JPOS_PR_ADVANCED) {
						bChange = m_iPowerState != JPOS_PS_OFF;
						m_iPowerState = JPOS_PS_OFF;
						powerState = m_iPowerState;
					}

					if (bChange) {
						addEventObject(new StatusUpdateEvent(m_EventSource, powerState));
					}
				}
				// After power off, error checking and the buffer clear thread both see the off
				// state, and any waiting transmit is answered with response 1.
				m_ErrorCheck.setPower(POWER_OFF_DATA);
				if (m_ClearBufferThread != null) {
					m_ClearBufferThread.setPower(POWER_OFF_DATA);
				}
				m_bPowerOff = true;
				if (m_TransmitResponse != null) {
					m_TransmitResponse.setResponse(0, 1);
				}
			} else {
				m_ErrorCheck.setPower(POWER_ON_DATA);
				// A power on that arrives without a preceding off is handled like an off: waiting
				// transmits are answered and m_bPowerOff is set.
				if (!m_bPowerOff) {
					m_bPowerOff = true;
					if (m_TransmitResponse != null) {
						m_TransmitResponse.setResponse(0, 1);
					}
				}
				m_iInitIndex = powerstatusevent.getIndex();
				if (m_PrinterInfo != null) {
					try {
						m_PrinterInfo.startInitData(m_iInitIndex);
					} catch (JposException jex) {
					}
				}
				// Power-off handling ends only once the last completed initialization index has
				// reached the index carried by this event.
				if (m_iLastInitIndex >= m_iInitIndex) {
					m_OutputData.setPowerOff();
					m_ErrorCheck.setPower(null);
					m_bPowerOff = false;
				}
			}
		}
	}

	public synchronized void printBarCode(int station, String data, int symbology,
		int height, int width, int alignment, int textPosition) throws JposException {
		checkOpenClaimEnable();
		//Check Parameter
		if (data == null) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}
		if (station != PTR_S_RECEIPT && station != PTR_S_SLIP) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}
		if ((station & m_iCapBarCodeStation) != station) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}
		int index = m_PrinterSetting.getStationIndex(station);
		// A station of type 0 cannot print a barcode while the barcode rotation is 90 degrees in
		// either direction.
		if (m_iStationType[index] == 0 &&
			(m_iRotateSpecial == PTR_RP_RIGHT90 || m_iRotateSpecial == PTR_RP_LEFT90)) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}
		checkSymbology(index, symbology); 
		if (height <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7004);
		}
		if (width <= 0) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7005);
		}
		// Negative alignments are allowed only from -1 to -3. Positive values are dot offsets and
		// need a left-margin command.
		if (alignment < 0 && (alignment > POSPrinterConst.PTR_BC_LEFT || alignment < -3)) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7006);
		}
		if (alignment > 0 && m_StationSetting[index].m_SetCmd.m_strLeftMargin == null) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
		}
		if ((alignment == PTR_BC_CENTER || alignment == PTR_BC_RIGHT) && m_StationSetting[index].m_SetCmd.m_strAlignment == null) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
		}
		if (textPosition != POSPrinterConst.PTR_BC_TEXT_NONE &&
			textPosition != POSPrinterConst.PTR_BC_TEXT_ABOVE &&
			textPosition != POSPrinterConst.PTR_BC_TEXT_BELOW) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7007);
		}
		int width_d = 0;
		int height_d = 0;
		int linelength = 0;
		// When the barcode is rotated 90 degrees, its axes swap. Width is converted with the
		// vertical DPI, height with the horizontal DPI, the limit becomes the page-mode width, and
		// alignment is ignored.
		if (m_iRotateSpecial == PTR_RP_RIGHT90 || m_iRotateSpecial == PTR_RP_LEFT90) {
			width_d = changeDotMode(width, m_StationSetting[index].getVDPI());
			height_d = changeDotMode(height, m_StationSetting[index].getHDPI());
			linelength = m_StationSetting[index].getPageModeWidth();
			alignment = 0;
		} else {
			width_d = changeDotMode(width, m_StationSetting[index].getHDPI());
			height_d = changeDotMode(height, m_StationSetting[index].getVDPI());
			linelength = m_StationSetting[index].getLineWidth();
			if (alignment == PTR_BC_CENTER || alignment == PTR_BC_RIGHT) {
				//Not change
			} else {
				if (alignment == PTR_BC_LEFT) {
					alignment = 0;
				} else {
					alignment = changeDotMode(alignment, m_StationSetting[index].getHDPI());
				}
			}
		}
		if (width_d > linelength) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7005);
		}
		if (alignment >= linelength) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7006);
		}
		// The barcode must fit the line together with its offset. For example, with a 512-dot
		// line, a 400-dot width plus a 150-dot offset gives 550 and is rejected.
		if (width_d + alignment > linelength) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7005);
		}
		actualPrintBarcode(station, data, symbology, height_d, width_d, alignment, textPosition, linelength);

	}

	public synchronized void printBitmap(int station, String fileName, int width, int alignment) throws JposException {
		//checkOpenClaimEnable
		checkOpenClaimEnable();

		//Check Parameter
		if (fileName == null) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}
		if (station != PTR_S_RECEIPT && station != PTR_S_SLIP) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}
		if ((station & m_iCapBitmapStation) != station) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}

		//Get from stationsetting and printer setting.
		int index = m_PrinterSetting.getStationIndex(station);
		int widthDot = 0;
		int alignmentDot = 0;
		// Bitmap limits always use the normal line width, because every rotated mode is rejected
		// below.
		int linelength = m_StationSetting[index].getLineWidth();

		if (width != PTR_BM_ASIS) {
			if (width <= 0) {
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
			}
			widthDot = changeDotMode(width, m_StationSetting[index].getHDPI());
		}

		//Cal width
		if (alignment > POSPrinterConst.PTR_BM_LEFT || alignment < POSPrinterConst.PTR_BM_RIGHT) {
			if (alignment > 0) {
				alignmentDot = changeDotMode(alignment, m_StationSetting[index].getHDPI());
			} else if (alignment == 0) {
				alignmentDot = 0;
			} else {
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7004);
			}
		} else {
			alignmentDot = 0;
		}

		//Check Alignment
		if (alignment > 0 && m_StationSetting[index].m_SetCmd.m_strLeftMargin == null) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
		}
		if ((alignment == PTR_BM_CENTER || alignment == PTR_BM_RIGHT) && m_StationSetting[index].m_SetCmd.m_strAlignment == null) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
		}

		if (alignment == PTR_BM_LEFT) {
			alignment = 0;
		} else if (alignment > 0) {
			alignment = alignmentDot;
		}

		if (widthDot > linelength) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
		}
		if (alignmentDot >= linelength) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7004);
		}
		// For example, with a 512-dot line, a 300-dot bitmap at a 250-dot offset gives 550 and is
		// rejected as 7004.
		if (widthDot + alignmentDot > linelength) { 
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7004);
		}
		if (width != PTR_BM_ASIS) {
			width = widthDot;
		}

		switch (m_iRotateMode[index]) {
			case PTR_RP_RIGHT90:
			case PTR_RP_LEFT90:
			case PTR_RP_ROTATE180:
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);

			default:
				ImageData img = new ImageData();
				// When both low bits of the bitmap type are set, type 2 is used.
				if ((m_iCurrentBitmapType[index] & 3) == 3) {
					img.m_iBitmapType = 2;
				} else {
					img.m_iBitmapType = m_iCurrentBitmapType[index];
				}

				getImageData(index, fileName, width, alignment, img, m_iRotateMode[index] == PTR_RP_ROTATE180);

				actualPrintBitmap(index, alignment, img, m_iRotateMode[index] == PTR_RP_ROTATE180);

				if (m_bTransactionMode[index]) {
					if (station == PTR_S_SLIP) {
						if (!m_TransData[index].checkSlipSide(m_iSlpPrintSide)) {
							throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
						}
					}
					// Inside a transaction, the bitmap is appended to the buffered data and not
					// sent. Slip printing must stay on the side the transaction began on.
					byte[] baTmp = checkTransactionCondition(index, POSPrinterConst.PTR_RP_NORMAL);
					m_TransData[index].setProperties(
						m_iCodePage,
						m_iMapMode,
						m_StationSetting[index].getCanCR(),
						m_iRecLinesToPaperCut,
						false);

					// Start the bitmap on a new line
					if (m_TransData[index].getCursor() != 0) {
						m_TransData[index].setData(0x0a);
						m_TransData[index].setCursor(0);
					}

					m_TransData[index].setData(baTmp);
					m_TransData[index].setData(img.m_baPrintCommand);

					m_bSetTransactionData[index] = true;

				} else {
					TransmitInfo[] transmitinfo = {getTransmitInfo(index)};
					// A bitmap sent directly always requests a feed and is never rotated 180
					// degrees.
					transmitinfo[0].setMustFeed(true);
					transmitinfo[0].setRotate180(false);

					OutputInfo info = new OutputInfo(station, img.m_baPrintCommand, m_iTransmitType,
						transmitinfo, m_bAsyncMode, false, true, true);
					dataOutput(info);
				}
		}
	}


	protected InputControl m_InputControl;

	protected OutputToPrinter m_OutputData;

	public synchronized void printImmediate(int station, String data) throws JposException {
		checkOpenClaimEnable();
		//Check Parameter
		if (data == null) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}
		if (station != PTR_S_RECEIPT && station != PTR_S_SLIP && station != PTR_S_JOURNAL) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		if ((station & m_iPtrStations) != station) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}
		int index = m_PrinterSetting.getStationIndex(station);
		// Immediate output skips transaction and rotation buffering and always passes false for
		// the asynchronous flag, whatever m_bAsyncMode is.
		CreateData cd = new CreateData(m_StationSetting[index]);
		cd.setProperties(
			m_iCodePage,
			m_iMapMode,
			m_StationSetting[index].getCanCR(),
			m_iRecLinesToPaperCut,
			m_iRotateMode[index] == PTR_RP_ROTATE180);

		byte[] outputdata = cd.create(data, m_iKanjiType != 0);
		TransmitInfo[] transmitinfo = {getTransmitInfo(index)};
		transmitinfo[0].setMustFeed(cd.getNeedFeed());
		OutputInfo info = new OutputInfo(station, outputdata, m_iTransmitType,
			transmitinfo, false, true, true, cd.getCursor() == 0);
		dataOutput(info);
	}

	public synchronized void printNormal(int station, String data) throws JposException {
		checkOpenClaimEnable();
		//Check Parameter
		if (data == null) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}
		if (station != PTR_S_RECEIPT && station != PTR_S_SLIP &&
			station != PTR_S_JOURNAL) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}

		if ((station & m_iPtrStations) != station) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
		}
		int index = m_PrinterSetting.getStationIndex(station);

		switch (m_iRotateMode[index]) {
			case PTR_RP_RIGHT90:
			case PTR_RP_LEFT90:
				// Slip print side 2 cannot take 90-degree rotated text.
				if (station == PTR_S_SLIP && m_iSlpPrintSide == 2) {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
				}
				byte[] rt = checkRotateCondition(index);

				m_RotateData[index].m_iCodePage = m_iCodePage;
				m_RotateData[index].m_iMapMode = m_iMapMode;

				if (rt.length != 0) {
					m_RotateData[index].appendRotateData(rt);
				}

				// Station type 0 always builds rotated text without kanji handling.
				if (m_iStationType[index] == 0) { 
					m_RotateData[index].create(data, false);
				} else {
					m_RotateData[index].create(data, m_iKanjiType != 0);
				}

				m_bSetRotateData[index] = true;

				// When a transaction is open, it is also marked as holding data.
				if (m_TransData[index] != null) {
					m_bSetTransactionData[index] = true;
				}
				break;

			default:
				if (m_bTransactionMode[index]) {
					if (station == PTR_S_SLIP) {	// for Slip
						if (!m_TransData[index].checkSlipSide(m_iSlpPrintSide)) {
							throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
						}
					}
					// Prefix bytes from the transaction check are stored ahead of the new text.
					byte[] rtt = checkTransactionCondition(index, m_iRotateMode[index]);
					m_TransData[index].setProperties(
						m_iCodePage,
						m_iMapMode,
						m_StationSetting[index].getCanCR(),
						m_iRecLinesToPaperCut,
						m_iRotateMode[index] == PTR_RP_ROTATE180
					);

					byte[] temp = m_TransData[index].create(data, m_iKanjiType != 0);

					m_TransData[index].setData(rtt);
					m_TransData[index].setData(temp);
					m_bSetTransactionData[index] = true;

				} else {
					CreateData cd = new CreateData(m_StationSetting[index]);
					cd.setProperties(
						m_iCodePage,
						m_iMapMode,
						m_StationSetting[index].getCanCR(),
						m_iRecLinesToPaperCut,
						m_iRotateMode[index] == PTR_RP_ROTATE180
					);

					byte[] outputdata = cd.create(data, m_iKanjiType != 0);
					TransmitInfo[] transmitinfo = {getTransmitInfo(index)};
					transmitinfo[0].setMustFeed(cd.getNeedFeed());

					OutputInfo info = new OutputInfo(station, outputdata, m_iTransmitType,
						transmitinfo, m_bAsyncMode, false, true, cd.getCursor() == 0);
					dataOutput(info);
				}
		}
	}

	protected int m_iInitIndex = 0;
	protected int m_iLastInitIndex = 0;
	protected boolean m_bInitVartieties = false;

	protected boolean m_bRxTxBug = false;

}
