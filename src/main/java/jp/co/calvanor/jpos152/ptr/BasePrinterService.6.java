package jp.co.calvanor.jpos152.ptr;
import java.util.Vector;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.comm.CommConst;
import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.comm.IComm;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos152.ptr.info.InitDataListener;
import jp.co.calvanor.jpos152.ptr.info.PrinterInfo;
import jp.co.calvanor.jpos152.ptr.util.AsyncDataBuffer;
import jp.co.calvanor.jpos152.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos152.ptr.util.CreateRotateData;
import jp.co.calvanor.jpos152.ptr.util.ICreateTransData;
import jp.co.calvanor.jpos152.ptr.util.InputControl;
import jp.co.calvanor.jpos152.ptr.util.OutputInfo;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos152.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos152.ptr.util.PrinterTransmitInfo;
import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos152.ptr.util.TransmitResponse;
import jp.co.calvanor.jpos152.util.PortInfo;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.DirectIOEvent;
import jpos.services.POSPrinterService15;

public abstract class BasePrinterService extends jp.co.calvanor.jpos152.CommonService
              implements POSPrinterService15, JposConst, POSPrinterConst, EpsonExtendedConst,
                         PrinterInputListener, OutputEmptyListener, OutputErrorListener,
                         LineStatusListener, PowerStatusListener, InitDataListener, CommPtrConst, CommConst {

    protected InputControl m_InputControl;
    protected OutputToPrinter m_OutputData;
    protected TransmitResponse m_TransmitResponse;

    protected IAsyncThread m_AsyncThread;
    protected AsyncDataBuffer m_AsyncData = new AsyncDataBuffer();

    protected IComm m_BaseCommPort;
    protected ClearBufferThread m_ClearBufferThread = null;
    protected String m_strPortName = null;
    // setting information
    protected int m_iCurrentStation;
    /**
     * The per-station arrays of size 3 here and below share one index. cutPaper passes index + 2
     * as the station code.
     */
    protected StationSetting[] m_StationSetting = {null, null, null};
    protected PrinterSetting m_PrinterSetting = new PrinterSetting();
    protected PrinterInfo m_PrinterInfo;
    // Error Check
    protected BasePrinterCondition m_ErrorCheck = null;
    //for BMTransmit
    protected PrinterTransmitInfo m_PrinterTransInfo = new PrinterTransmitInfo();
    protected int m_iTransmitType = 0;

    // claimed ports, one list per port type
    protected static Vector[] ms_vClaimed = new Vector[] {
        new Vector(0),
        new Vector(0),
        new Vector(0),
        new Vector(0)
    };
    // extend function
    protected int m_iOutputID = 0;
    protected boolean m_bCapRecPapercut = false;
    protected boolean m_bCapSlpPresent = false;
    protected boolean m_bAsyncMode = false;
    protected int m_iErrorLevel = 0;
    protected String m_strErrorString = "";
    protected int m_iMapMode = 0;

    protected int m_iRecLinesToPaperCut = 0;

    protected boolean m_bOnSelectSlp = false;
    // Status
    protected boolean m_bPowerOff = false;

    protected int m_iCodePage = 0;

    protected int m_iDownloadFreeSize = 0;

    protected ICreateTransData m_TransData[] = { null, null, null };
    protected boolean m_bTransactionMode[] = new boolean[3];
    protected boolean m_bSetTransactionData[] = new boolean[3];
    protected TransmitInfo m_StartTransactTransmitInfo[] = { null, null, null };
    protected CreateRotateData m_RotateData[] = { null, null, null };
    protected int m_iRotateMode[] = { PTR_RP_NORMAL, PTR_RP_NORMAL, PTR_RP_NORMAL };
    protected boolean m_bSetRotateData[] = new boolean[3];// data set yet
    protected TransmitInfo m_StartRotateTransmitInfo[] = { null, null, null };
    protected int m_iInitIndex = 0;
    protected int m_iLastInitIndex = 0;

    protected String     m_strSupportSymbology[] = {"","",""};   // for barcode type table

    protected byte[] m_baBarCodeData = new byte[0];

    protected boolean m_bEjectingSlip = false;

    //for initializing
    protected boolean m_bNowInitializing = false;

    protected boolean m_bInitVartieties = false;

    protected boolean m_bSendBufferClearForUSB = false;
    protected boolean m_bSendCleaData = false;

    protected boolean m_bRxTxBug = false;

	protected volatile boolean m_bPowerOn = true;
 // Method
    public synchronized void claim(int timeout) throws JposException {
        int portNameIndex = -1;
        checkOpened();
        if ((timeout < -1)) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
        }
        if (m_bClaimed) {
            return;
        }
        long startTime = System.currentTimeMillis();
        // do-while means a timeout of 0 still tries once. -1 retries every 10 ms without limit.
        do {
            // GetUnclaimedIndex
            portNameIndex = getPortNameIndex();
            if (portNameIndex == -1) {
                PortInfo portinfo = new PortInfo(m_strPortName);
                ms_vClaimed[m_iPortType].addElement(portinfo);
                portNameIndex = getPortNameIndex();
            }
            // ms_vClaimed is static, so every service instance in the JVM shares the claim flag
            // per port type and name. The flag is set before openPort so other instances polling
            // here see the port as taken. Every failure below must reset it, or the port stays
            // blocked.
            if (!((PortInfo)ms_vClaimed[m_iPortType].elementAt(portNameIndex)).getClaimed()) {
                ((PortInfo)ms_vClaimed[m_iPortType].elementAt(portNameIndex)).setClaimed(true);
                try{
                    openPort();
                } catch(JposException je) {
                    ((PortInfo)ms_vClaimed[m_iPortType].elementAt(portNameIndex)).setClaimed(false);
                    throw je;
                }

                // Command Check
                try{
                    initDevice();
                    m_bNowInitializing = false;
                } catch(JposException je) {
                    closePort();
                    ((PortInfo)ms_vClaimed[m_iPortType].elementAt(portNameIndex)).setClaimed(false);
                    // FAILURE and NOHARDWARE from initDevice are reported as JPOS_E_FAILURE. Any
                    // other code is reported as JPOS_E_OFFLINE.
                    if (je.getErrorCode() != JPOS_E_FAILURE && je.getErrorCode() != JPOS_E_NOHARDWARE) {
                        throw JposExceptionEx.getObject(JPOS_E_OFFLINE, 1009);
                    }
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE);
                }

                if (m_bCapSlpPresent) {
                    checkASB(m_InputControl.getASBData(), -1);
                    if (m_bOnSelectSlp) {
                        // send FF and wait until the slip selection ends (up to 6 seconds)
                        try {
                            byte[] FF = {0x0C};
                            m_BaseCommPort.writeData(this, FF, 1, 1);
                        } catch(CommControlException e) {
                            closePort();
                            ((PortInfo)ms_vClaimed[m_iPortType].elementAt(portNameIndex)).setClaimed(false);
                            throw JposExceptionEx.getObject(JPOS_E_OFFLINE, 1009);
                        }
                        long timeout2 = System.currentTimeMillis();
                        // Nothing in this loop changes m_bOnSelectSlp, so another thread has to
                        // clear it. The wait polls every 100 ms and gives up after 6000 ms, which
                        // releases the port and throws.
                        while (m_bOnSelectSlp) {
                            try {Thread.sleep(100);} catch(Exception e) {}
                            if (System.currentTimeMillis() - timeout2 >= 6000) {
                                break;
                            }
                        }
                        if (m_bOnSelectSlp) {
                            closePort();
                            ((PortInfo)ms_vClaimed[m_iPortType].elementAt(portNameIndex)).setClaimed(false);
                            throw JposExceptionEx.getObject(JPOS_E_FAILURE);
                        }

                    }
                }
                // ClearBuffer Thread
                if (m_ClearBufferThread == null && m_iPortType == 2) {
                    m_ClearBufferThread = new ClearBufferThread();
                    m_ClearBufferThread.setService(this);
                    m_ClearBufferThread.start();
                }
                m_bClaimed = true;
                m_bPowerOn = true;
                super.callNotify();
                // initVartieties runs only on the first successful claim of this instance. A
                // re-claim keeps the earlier settings.
                if (!m_bInitVartieties) {
                    initVartieties();
                }
                m_bInitVartieties = true;

                resetPrinterTransInfo();

                if (m_OutputData == null) {
                    m_OutputData  = new OutputToPrinter();
                    m_OutputData.init(this);
                    m_TransmitResponse = new TransmitResponse();
                }

                m_bPowerOff = false;
                m_AsyncData.resetPendingCount();

                m_baBarCodeData = new byte[0];

                m_ErrorCheck.setPower(null);

                return;
            } else {
                // thread sleep
                CommonService.sleep(10);
            }
        }while((System.currentTimeMillis() - startTime) < timeout || timeout == -1);

        // error
        if (!m_bClaimed) {
            throw JposExceptionEx.getObject(JPOS_E_TIMEOUT);
        }

        m_bEjectingSlip = false;
    }

    protected void clearAsyncData(boolean multithread) throws JposException {
        m_AsyncData.removeAll(multithread);
    }

    protected void clearBufferingData() {
        for (int i = 0; i < m_RotateData.length; i++) {
            m_RotateData[i] = null;
            m_bSetRotateData[i] = false;
            m_StartRotateTransmitInfo[i] = null;
            m_iRotateMode[i] = PTR_RP_NORMAL;

            m_TransData[i] = null;
            m_bTransactionMode[i] = false;
            m_StartTransactTransmitInfo[i] = null;
        }
    }

    protected void clearEvents() {
    }

    protected void clearImageData() throws JposException {
    }

    public synchronized void clearOutput() throws JposException {
        checkOpenClaim();
        clearOutputEvent();
        clearAsyncData(false);
        clearBufferingData();

        // removeAll(false) can leave entries in the queue. The state becomes idle (2) only when
        // the queue is really empty, otherwise busy (3).
        if (m_AsyncData.isEmpty()) {
            m_iState = 2;
        } else {
            m_iState = 3;
        }
        m_iErrorLevel = 1;
        m_strErrorString = "";

    }

    protected void clearOutputEvent() throws JposException {
        m_JposEventQueue.clearOutput();
        if (m_AsyncThread != null){
            m_AsyncThread.getErrorResponse(true);
        }
    }

    public synchronized void close() throws JposException {
        checkOpened();
        // release runs while all fields are still set. Only afterwards is the instance torn down.
        if (m_bClaimed) {
            release();
        }
        super.close();

        m_bOpened = false;
        m_InputControl = null;
        m_OutputData = null;
        m_TransmitResponse = null;
        m_AsyncThread = null;
        m_AsyncData = null;
        m_BaseCommPort = null;
        m_ClearBufferThread = null;
        // After close, nearly every field is null, so any later call other than open fails on the
        // null references.
        m_StationSetting = null;
        m_PrinterSetting = null;
        m_PrinterInfo = null;
        m_ErrorCheck = null;
        m_PrinterTransInfo = null;

        m_TransData = null;
        m_StartTransactTransmitInfo = null;
        m_RotateData = null;
        m_StartRotateTransmitInfo = null;
        m_strSupportSymbology = null;
    }

    protected void closePort() {

        // Listeners are removed before the port is closed, so no status events reach this instance
        // during or after the close.
        m_BaseCommPort.removeLineStatusListener(this, 4);
        m_BaseCommPort.removePowerStatusListener(this);
        m_BaseCommPort.removeOutputErrorListener(this);
        m_BaseCommPort.removeOutputEmptyListener(this);

        m_InputControl.close();
        m_InputControl.removePrinterInputListener(this);
        // The input control's listeners on the comm port are removed only once no instance uses it
        // any more.
        if (m_InputControl.getInstanceCount() == 0) {
            m_BaseCommPort.removeDataUpdateListener(m_InputControl);
            m_BaseCommPort.removeInputErrorListener(m_InputControl);
        }

        try {
            m_BaseCommPort.setPairDevice(null);
            m_BaseCommPort.portClose();
        } catch(CommControlException e) {}

        m_PrinterInfo = null;
        // The port field is null from here on. Code paths after closePort must not reach
        // m_BaseCommPort until openPort runs again.
        m_BaseCommPort = null;
    }

    // bytes 2..5 hold the ID in base 95, offset by 0x20
    protected int convProIDtoOutID(byte[] b) {
        // Expects at least 6 bytes. Example: bytes 2..5 of 0x20,0x20,0x21,0x22 give
        // ((0*95+0)*95+1)*95+2 = 97. The largest result, 95^4-1 = 81450624, still fits in an int.
        int ret = 0;
        for (int i = 2; i < 6; i++) {
            ret = (ret * 95) + (b[i] - 0x20);
        }
        return(ret);
    }

    public synchronized void cutPaper(int percentage) throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapRecPapercut) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        }
        if (percentage < 1 || percentage > 100) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
        }
        // Only station index 0 is used for cutting.
        int loop = 0;

        // A cut is refused in either 90-degree rotation mode.
        switch(m_iRotateMode[loop]) {
        case PTR_RP_RIGHT90:
        case PTR_RP_LEFT90:
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Invalid Mode");
        default:
            if (m_bTransactionMode[loop]) {
                byte[] aaby = checkTransactionCondition(loop, m_iRotateMode[loop]);
                m_TransData[loop].setProperties(m_iCodePage, m_iMapMode, m_StationSetting[loop].getCanCR(), m_iRecLinesToPaperCut,
                        (m_iRotateMode[loop] == PTR_RP_ROTATE180));
                byte[] cabyCutCommand = m_StationSetting[loop].m_SetCmd.getCutterCommand(percentage);

                m_TransData[loop].setData(aaby);
                // If the current line holds data, a line feed ends it before the cut, and the
                // cursor goes back to column 0.
                if (m_TransData[loop].getCursor() != 0) {
                    m_TransData[loop].setData(0x0A);
                    m_TransData[loop].setData(cabyCutCommand);
                    m_TransData[loop].setCursor(0);
                }
                m_TransData[loop].setData(cabyCutCommand);
                m_bSetTransactionData[loop] = true;
            } else {
                byte[] cabyBuffer = m_StationSetting[loop].m_SetCmd.getCutterCommand(percentage);
                TransmitInfo[] TransmitInfo = {getTransmitInfo(loop)};
                TransmitInfo[0].setMustFeed(true);
                // The station code is the index plus 2. The transmit is marked to feed before the
                // cut.
                dataOutput(new OutputInfo(loop + 0x02, cabyBuffer, m_iTransmitType,
                                          TransmitInfo, m_bAsyncMode, false, true, true));
            }
            break;
        }
    }

    public void dataOutput(OutputInfo outputinfo) throws JposException {

        if (!outputinfo.getAsyncMode()) {
            // Synchronous, non-immediate output is refused while the state is 3 or 4 (busy or
            // error in JposConst terms). Immediate output bypasses this check.
            if (!outputinfo.getImmediate() && (m_iState == 3 || m_iState == 4)) {
                throw JposExceptionEx.getObject(JPOS_E_BUSY);
            }

            // The error check runs only when flow control is requested or power is known to be
            // off. 1008 is the default extended code if checkError leaves it unchanged.
            if (outputinfo.getFlowControl() != 0) {
                int aiError[] = new int[1];
                aiError[0] = 1008;
                String astrErrorString[] = {new String()};
                int iRet = m_ErrorCheck.checkError(outputinfo.getStation(), aiError, astrErrorString, 1);
                if (iRet != 0) {
                    throw JposExceptionEx.getObject(iRet, aiError[0], astrErrorString[0]);
                }
            } else if (m_bPowerOff) {
                int aiError[] = new int[1];
                aiError[0] = 1008;
                String astrErrorString[] = {new String()};
                int iRet = m_ErrorCheck.checkError(outputinfo.getStation(), aiError, astrErrorString, 1);
                if (iRet != 0) {
                    throw JposExceptionEx.getObject(iRet, aiError[0], astrErrorString[0]);
                }
            }
        }
        if (outputinfo.getAsyncMode() && !outputinfo.getImmediate()) {
            // The ID is stamped and the state moved from 2 to 3 under the lock on m_AsyncData.
            // This keeps the queue consumer from seeing queued data while the state still reads
            // idle.
            m_iOutputID++;
            synchronized (m_AsyncData) {
                if (m_iState == 2) {
                    m_iState = 3;
                }
                outputinfo.setOutputID(m_iOutputID);
                m_AsyncData.setData(outputinfo);
            }
        } else { // Sync Output
            // Station 4 and the other stations cannot be mixed in sync output. Station 0 skips
            // this check.
            if (outputinfo.getStation() != 0) {
                if (m_iCurrentStation == 4 && outputinfo.getStation() != 4) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
                }
                if (m_iCurrentStation != 4 && outputinfo.getStation() == 4) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
                }
            }
            m_OutputData.output(outputinfo, true, m_iCurrentStation);
        }
    }

    public void dataUpdate(PrinterInputEvent fPrinterInputEvent) {
        if (fPrinterInputEvent.getKind() == 1) {
            int iNewASB = fPrinterInputEvent.getNewValue();
            int iChangeASB = fPrinterInputEvent.getChangeValue();
            // When both the new and the changed status hold all bits of 0x20040000, bit 0x40000 is
            // dropped before the status reaches the error check and checkASB.
            if ((iChangeASB != -1 || iChangeASB != 0) && ((iNewASB & 0x20040000) == 0x20040000) && ((iChangeASB & 0x20040000) == 0x20040000)) {

                iNewASB &= (~0x40000);
                iChangeASB &= (~0x40000);
            }
            m_ErrorCheck.setASB(iNewASB);
            checkASB(iNewASB, iChangeASB);
            if (m_iPortType == 2) {
                int iNewASBForClear = fPrinterInputEvent.getNewValue();
                int iChangeASBForClear = fPrinterInputEvent.getChangeValue();
                if (iChangeASBForClear != -1 || iChangeASBForClear != 0) {
                    // The raw status is used here, not the masked one. When a bit of 0x200c0800
                    // turns on, the buffer is marked for clearing. If a bit of 0xc0000 is also on,
                    // the clear is sent now, unless one is already being sent. Otherwise it is
                    // deferred through m_bSendCleaData.
                    if ((iNewASBForClear & 0x200c0800) != 0 && (iChangeASBForClear & 0x200c0800) != 0) {
                        m_ErrorCheck.setClearBuffer(true);

                        if ((iNewASBForClear & 0xc0000) != 0) {
                            if (!m_bSendBufferClearForUSB) {
                                sendBufferClearForUSB(true);
                                m_bSendCleaData = false;
                            } else {
                                m_bSendCleaData = true;
                            }
                        } else {
                            m_bSendCleaData = true;
                        }
                    } else if ((iNewASBForClear & 0x200c0800) == 0 && (iChangeASBForClear & 0x200c0800) != 0) {
                        if(!m_bSendBufferClearForUSB && m_bSendCleaData) {
                            sendBufferClearForUSB(true);
                        }
                        m_bSendCleaData = false;
                    } else if (((iNewASBForClear & 0xc0000) != 0) && m_bSendCleaData && !m_bSendBufferClearForUSB) {
                        sendBufferClearForUSB(true);
                        m_bSendCleaData = false;
                    }
                }
            }

        } else if (fPrinterInputEvent.getKind() == 4) {
            int iNewASBInk = fPrinterInputEvent.getNewValue();
            m_ErrorCheck.setASBInk(iNewASBInk);
            if (m_bDeviceEnabled) {
                checkInkASB(iNewASBInk, false);
            }
        } else if (fPrinterInputEvent.getKind() == 0) { // DirectIO

            if (!m_bClaimed) {
                return;
            }

            byte byt = fPrinterInputEvent.getByte();

            if (m_iTransmitType == 1) {
                // In transmit type 1, any byte with no bits outside 0x6f counts as the reply to
                // the pending transmit.
                if ((byt & ~0x0000006f) == 0 && m_TransmitResponse != null) {
                    m_TransmitResponse.setResponse(0, 3);
                }
            } else {
                if (m_bDeviceEnabled) {
                    // Negative bytes and bytes seen during power-off or initialization are not
                    // forwarded. Neither are the values 6, 21 and 24.
                    if (byt < 0 || m_bPowerOff || m_bNowInitializing) {
                        return;
                    }
                    if (byt == 6 || byt == 21 || byt == 24) {
                        return;
                    }
                    addEventObject(new DirectIOEvent(m_EventSource, 0, 0, new Byte(byt)));
                }
            }
        } else if (fPrinterInputEvent.getKind() == 7) {
            if (!m_bClaimed) {
                return;
            }
            // Power responses are handled only for port type 0.
            if (m_iPortType == 0) {
                m_ErrorCheck.setPower(fPrinterInputEvent.getData());
                byte[] abyResponse = fPrinterInputEvent.getData();

                m_bEjectingSlip = false;

                // On a 0x3B 0x31 response, pending writes are dropped and a waiting transmit is
                // answered only the first time, while m_bPowerOff is still false.
                if (abyResponse[0] == 0x3B && abyResponse[1] == 0x31) {
                	if (m_bRxTxBug) {
                		if (m_ClearBufferThread != null) {
                    		m_ClearBufferThread.setPower(CommonService.POWER_OFF_DATA);
                		}
                	}
                    if (!m_bPowerOff) {
                    	m_bPowerOff = true;
    			        try{
                            m_BaseCommPort.clearWriteData(this);
                        } catch(CommControlException e) {
                        }
                        if (m_TransmitResponse != null) {
                            m_TransmitResponse.setResponse(0, 1);
                        }
                    }

                    if (m_PrinterInfo != null) {
                        m_iInitIndex = fPrinterInputEvent.getNewValue();
                        try {
                            m_PrinterInfo.startInitData(m_iInitIndex);
                        } catch(JposException e) {}
                    }

                    // Power-off state ends only once the init index has reached m_iLastInitIndex.
                    if (m_iLastInitIndex >= m_iInitIndex) {
                        m_OutputData.setPowerOff();
                        m_ErrorCheck.setPower(null);
                        m_bPowerOff = false;
                    }
                } else if(abyResponse[0] == 0x3B && abyResponse[1] == 0x30) {
                    m_bPowerOff = true;
            		if (m_bRxTxBug) {
                		if (m_ClearBufferThread != null) {
                    		m_ClearBufferThread.setPower(CommonService.POWER_OFF_DATA);
                		}
                	}
                    try{
                        m_BaseCommPort.clearWriteData(this);
                    } catch(CommControlException e) {
                    }
                    if (m_TransmitResponse != null) {
                        m_TransmitResponse.setResponse(0, 2);
                    }
                }
            }
        } else if (fPrinterInputEvent.getKind() == 8) {
            if (!m_bClaimed) {
                return;
            }

            byte[] abyResponse = fPrinterInputEvent.getData();
            if (abyResponse[0] == 0x37 && abyResponse[1] == 0x22) {
                int outputID = convProIDtoOutID(abyResponse);
                if (m_TransmitResponse != null) {
                    m_TransmitResponse.setResponse(outputID, 3);
                }
                // Process IDs are checked only when the async thread is the process-ID variant.
                if (m_AsyncThread != null && m_AsyncThread instanceof AsyncThreadForProcessID) {
                    checkProcessID(outputID);
                }

            } else if (abyResponse[0] == 0x37 && abyResponse[1] == 0x23) {// Initialize
                // Port type 0 answers this response with a buffer-clear request. Port type 2 drops
                // queued writes and reinitializes the output side.
                if (m_iPortType == 0) {
                    if (!m_bSendBufferClearForUSB) {
                        sendBufferClearForUSB(true);
                    }
                } else if (m_iPortType == 2) {
                    try{
                        m_BaseCommPort.clearWriteData(this);
                    } catch(CommControlException e) {
                    }
                    m_OutputData.initializePrinter();
                }
                if (m_TransmitResponse != null) {
                    m_TransmitResponse.setResponse(0, 2);
                }


            } else if (abyResponse[0] == 0x37 && abyResponse[1] == 0x25) {
                if (m_ClearBufferThread != null) {
                    m_ClearBufferThread.setResponse(true);
                    m_ErrorCheck.setClearBuffer(false);
                }
            } else if (abyResponse[0] == 0x37 && abyResponse[1] == 0x32) {
                // free download size as ASCII decimal digits, read from the last digit backwards

                int imageCapacity = 0;
                int unit          = 0;

                // Walks backwards from the byte before the last one down to index 2, so the last
                // byte and the two header bytes are skipped. Only the five lowest digits count;
                // any more are ignored. Example: '1','2','3','4' then one trailing byte gives 4 +
                // 3*10 + 2*100 + 1*1000 = 1234.
                for(int readPtr = abyResponse.length-2 ; readPtr > 1 ; readPtr--) {
                    switch(unit){
                        case 0:
                            imageCapacity += (abyResponse[readPtr] - 0x30);
                            break;
                        case 1:
                            imageCapacity += (abyResponse[readPtr] - 0x30) * 10;
                            break;
                        case 2:
                            imageCapacity += (abyResponse[readPtr] - 0x30) * 100;
                            break;
                        case 3:
                            imageCapacity += (abyResponse[readPtr] - 0x30) * 1000;
                            break;
                        case 4:
                            imageCapacity += (abyResponse[readPtr] - 0x30) * 10000;
                            break;
                        default:
                    }
                    unit++;
                }
                m_iDownloadFreeSize = imageCapacity;
            }
       }
    }

    protected void deleteImageData(int start, int count) throws JposException {
        byte[] aby = new byte[16];
        int loop2 = 0;

        // Both index bytes carry 0x20 + prm. Example: start 1, count 2 gives prm 5, so both bytes
        // are 0x25.
        int prm = start + count * 2;
        aby[loop2++] = 0x1D;            // GS
        aby[loop2++] = 0x28;            // '('
        aby[loop2++] = 0x4C;            // 'L'
        aby[loop2++] = 0x04;            // pL
        aby[loop2++] = 0x00;            // pH
        aby[loop2++] = 0x30;            // m
        aby[loop2++] = 0x52;            // fn
        aby[loop2++] = (byte)(0x20 + prm); // Index1
        aby[loop2++] = (byte)(0x20 + prm);// Index2
        aby[loop2++] = 0x1D;            // GS
        aby[loop2++] = 0x28;            // '('
        aby[loop2++] = 0x4C;            // 'L'
        aby[loop2++] = 0x02;            // pL
        aby[loop2++] = 0x00;            // pH
        aby[loop2++] = 0x30;            // m
        aby[loop2++] = 0x04;            // fn

        // -1 marks "no answer yet". dataUpdate overwrites it when the 0x37 0x32 reply is parsed,
        // which ends the wait loop below.
        m_iDownloadFreeSize = -1;
        dataOutput(new OutputInfo(0, aby, m_iTransmitType, null, false, false, true, false));

        // wait for the free size response
        do {
            try {Thread.sleep(50);} catch(Exception e) {}
        } while(m_iDownloadFreeSize == -1);

    }


    public synchronized void directIO(int command, int[] pData, Object pString) throws JposException {

        checkOpenClaimEnable();
        actionDirectIO(command, pData, pString);
    }

    /**
     * claim clears this flag again once initDevice succeeds. While it is true, DirectIO bytes are
     * dropped in dataUpdate.
     */
    public void duringRealtimeStatus(boolean bNowInitializing) {
        m_bNowInitializing = bNowInitializing;
    }

    public synchronized void endInsertion() throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapSlpPresent) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        }
        // Busy applies only when queued async output is still pending. Being in state 3 or 4 with
        // an empty queue does not block.
        if (((m_iState == 4) || (m_iState == 3)) && !m_AsyncData.isEmpty()) {
            throw JposExceptionEx.getObject(JPOS_E_BUSY);
        }

        int[] aiError = new int[1];
        String[] astrErrorString = {new String()};
        int iRet = m_ErrorCheck.checkError(m_iCurrentStation, aiError, astrErrorString, 1);

        if (iRet != 0) {
            throw JposExceptionEx.getObject(iRet, aiError[0], astrErrorString[0]);
        }

        if (iRet != 0) {
            throw JposExceptionEx.getObject(JPOS_E_OFFLINE);
        }
        checkSlipPaperForInsertion();
        actualEndInsertion();
    }
}
