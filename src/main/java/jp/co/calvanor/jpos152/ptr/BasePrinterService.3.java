package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.comm.CommConst;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos152.ptr.info.InitDataListener;
import jp.co.calvanor.jpos152.ptr.util.AsyncDataBuffer;
import jp.co.calvanor.jpos152.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos152.ptr.util.BitmapInfo;
import jp.co.calvanor.jpos152.ptr.util.CreateData;
import jp.co.calvanor.jpos152.ptr.util.CreateRotateData;
import jp.co.calvanor.jpos152.ptr.util.ICreateTransData;
import jp.co.calvanor.jpos152.ptr.util.ImageData;
import jp.co.calvanor.jpos152.ptr.util.OutputInfo;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos152.ptr.util.TransmitResponse;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.JposEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.POSPrinterService15;

/**
 * Refer to the JavaPOS specification for information on this class. <BR>
 */
abstract public class BasePrinterService extends CommonService implements POSPrinterService15, JposConst, POSPrinterConst, EpsonExtendedConst, PrinterInputListener, OutputEmptyListener, OutputErrorListener, LineStatusListener, PowerStatusListener, InitDataListener, CommPtrConst,
        CommConst {

    protected AsyncDataBuffer m_AsyncData = new AsyncDataBuffer();
    protected int m_iKanjiType = 0;
    protected int m_iCurrentStation;
    protected int[] m_iCharFontType = new int[3];
    protected StationSetting[] m_StationSetting = {null, null, null};
    protected BasePrinterCondition m_ErrorCheck = null;
    protected int m_iTransmitType = 0;
    protected boolean m_bCapCoverSensor = false;
    protected boolean m_bCapJrnPresent = false;
    protected boolean m_bCapJrnEmptySensor = false;
    protected boolean m_bCapJrnNearEndSensor = false;
    protected boolean m_bCapRecPresent = false;
    protected boolean m_bCapRecEmptySensor = false;
    protected boolean m_bCapRecNearEndSensor = false;
    protected boolean m_bCapSlpPresent = false;
    protected boolean m_bCapSlpBothSidesPrint = false;
    protected boolean m_bAsyncMode = false;
    protected boolean m_bCoverOpen = false;
    protected int m_iMapMode = 0;
    protected boolean m_bJrnEmpty = false;
    protected boolean m_bJrnNearEnd = false;
    protected boolean m_bRecEmpty = false;
    protected boolean m_bRecNearEnd = false;
    protected int m_iRecLinesToPaperCut = 0;
    protected boolean m_bSlpEmpty = false;
    protected int m_iSlpPrintSide = 0;
    protected int m_iASB = 0;
    protected boolean m_bOnOffLine = false;
    protected boolean m_bOnMechanical = false;
    protected boolean m_bOnCutter = false;
    protected boolean m_bOnUnRecover = false;
    protected boolean m_bOnAutomatical = false;
    protected boolean m_bOnSelectSlp = false;
    protected boolean m_bOnSlpPrint = false;
    protected int m_iCodePage = 0;
    protected int[] m_iCurrentBitmapType = new int[3];
    protected int[] m_iCurrentSetBitmapType = new int[3];
    protected boolean[] m_bSetDownload = new boolean[3];
    protected int[] m_iStationType = new int[3];
    protected ICreateTransData[] m_TransData = {null, null, null};
    protected boolean[] m_bTransactionMode = new boolean[3];
    protected CreateRotateData[] m_RotateData = {null, null, null};
    protected int[] m_iRotateMode = {1, 1, 1};
    protected TransmitResponse m_TransmitResponse;

    /**
     * Prints one line on the receipt station and one line on the slip station in a single output. <BR>
     */
    protected void actualPrintTwoNormal(int station, String line1, String line2) throws JposException {

        // Check Rotate
        switch (m_iRotateMode[0]) {
        case 0x0101:
        case 0x0102: {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Sideways printing in progress");
        }
        case 0x0103: {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Upside down printing in progress");
        }
        }

        // Check Transaction Mode
        if (m_bTransactionMode[0]) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Transaction printing in progress");
        }
        CreateData create = new CreateData(m_StationSetting[0]);
        create.setProperties(m_iCodePage, m_iMapMode, m_StationSetting[0].getCanCR(), m_iRecLinesToPaperCut, false);
        CreateData create_slip = new CreateData(m_StationSetting[1]);
        create_slip.setProperties(m_iCodePage, m_iMapMode, m_StationSetting[1].getCanCR(), m_iRecLinesToPaperCut, false);

        byte[] byteData = create.create(line1, m_iKanjiType != 0);

        byte[] byteData_slip;
        if (line2 == null || line2.length() == 0) {
            byteData_slip = create_slip.create(line1, m_iKanjiType != 0);
        } else {
            byteData_slip = create_slip.create(line2, m_iKanjiType != 0);
        }

        // create the transmit info of both stations
        TransmitInfo[] Stations = new TransmitInfo[2];
        Stations[0] = getTransmitInfo(0);
        Stations[1] = getTransmitInfo(1);
        Stations[0].setMustFeed(create.getNeedFeed());
        Stations[1].setMustFeed(create_slip.getNeedFeed());

        // create withdraw print command
        ByteArray baLine = new ByteArray(byteData);
        if (create.getCursor() != 0) {
            baLine.append('\n');
        }

        // select the slip station
        String SlpOn = "\u001bc0\u0001";
        baLine.append(SlpOn);
        baLine.append(m_StationSetting[1].m_SetCmd.getFontCommand(m_iCharFontType[1]));
        baLine.append(byteData_slip);
        if (create_slip.getCursor() != 0) {
            baLine.append('\n');
        }
        // send data
        OutputInfo Data = new OutputInfo(station, baLine.getBytes(), m_iTransmitType, Stations, m_bAsyncMode, false, true, true);
        dataOutput(Data);

    }

    /**
     * Switches the rotation mode of the station.
     */
    protected void actualRotatePrint(int station, int rotation) throws JposException {
        // send the pending rotate or transaction data first
        if (m_RotateData[station] != null || m_TransData[station] != null) {
            sendRotateData(station, rotation);
        }
        initRotateData(station, rotation);
        m_iRotateMode[station] = rotation;
    }

    /**
     * Adds an event to the event queue.
     */
    protected void addEventObject(JposEvent evt) {
        super.addEventObject(evt);
    }

    /**
     * See JavaPOS Spec.
     */
    synchronized public void beginInsertion(int timeout) throws JposException {
        checkOpenClaimEnable();
        // check capability
        if (!m_bCapSlpPresent) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }
        // check property
        if (timeout < -1) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }
        // check device state
        if ((m_iState == JposConst.JPOS_S_BUSY || m_iState == JposConst.JPOS_S_ERROR) && !m_AsyncData.isEmpty()) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_BUSY);
        }
        // check device status
        int[] errorCode = new int[1];
        String[] strErrorString = new String[1];
        strErrorString[0] = new String();
        errorCode[0] = 0;

        // check error
        int ErrCode = m_ErrorCheck.checkError(m_iCurrentStation, errorCode, strErrorString, 1);
        if (ErrCode != JPOS_SUCCESS) {
            throw JposExceptionEx.getObject(ErrCode, errorCode[0], strErrorString[0]);
        }
        if (ErrCode != JPOS_SUCCESS) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_OFFLINE);
        }
        if (m_bOnSelectSlp) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "An invalid station mode.");
        }
        actualBeginInsertion(timeout);
    }

    /**
     * See JavaPOS Spec.
     */
    synchronized public void beginRemoval(int timeout) throws JposException {
        checkOpenClaimEnable();
        // check capability
        if (!m_bCapSlpPresent) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }
        // check property
        if (timeout < -1) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }
        // check device state
        if ((m_iState == JposConst.JPOS_S_BUSY || m_iState == JposConst.JPOS_S_ERROR) && !m_AsyncData.isEmpty()) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_BUSY);
        }
        // check device status
        int[] errorCode = new int[1];
        String[] strErrorString = new String[1];
        strErrorString[0] = new String();
        errorCode[0] = 0;
        // check error
        int ErrCode = m_ErrorCheck.checkError(m_iCurrentStation, errorCode, strErrorString, 1);
        if (ErrCode != JPOS_SUCCESS) {
            throw JposExceptionEx.getObject(ErrCode, errorCode[0], strErrorString[0]);
        }
        if (ErrCode != JPOS_SUCCESS) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_OFFLINE);
        }
        // check property
        if (m_bSlpEmpty) {
            if (m_bOnSelectSlp) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_EXTENDED, 204);
            }
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
        }
        actualBeginRemoval(timeout);
    }

    /**
     * Converts a size in the current map mode to dots.
     *
     * @param originalSize size in the current map mode.
     * @param resolution MapMode resolution
     * @return Dot.
     */
    protected int changeDotMode(int originalSize, int resolution) {
        int divisor = 0;
        switch (m_iMapMode) {
        case PTR_MM_DOTS:
            return originalSize;
        case PTR_MM_TWIPS:
            divisor = 1440;
            break;
        case PTR_MM_ENGLISH:
            divisor = 1000;
            break;
        case PTR_MM_METRIC:
            divisor = 2540;
            break;
        default:
            break;
        }

        // round up to the next dot
        return (originalSize * resolution + (divisor - 1)) / divisor;

    }

    /**
     * Converts dots to a size in the current map mode.
     *
     * @param originalSize Dot.
     * @param resolution MapMode resolution
     * @return size in the current map mode.
     */
    protected int changeMapMode(int originalSize, int resolution) {
        int multiplier = 0;
        switch (m_iMapMode) {
        case PTR_MM_DOTS:
            return originalSize;
        case PTR_MM_TWIPS:
            multiplier = 1440;
            break;
        case PTR_MM_ENGLISH:
            multiplier = 1000;
            break;
        case PTR_MM_METRIC:
            multiplier = 2540;
            break;
        default:
            break;
        }

        return originalSize * multiplier / resolution;

    }

    /**
     * See JavaPOS Spec.
     */
    synchronized public void changePrintSide(int side) throws JposException {
        checkOpenClaimEnable();
        // check capability
        if (!m_bCapSlpPresent || !m_bCapSlpBothSidesPrint) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }

        // check device state
        if ((m_iState == JposConst.JPOS_S_BUSY || m_iState == JposConst.JPOS_S_ERROR) && !m_AsyncData.isEmpty()) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_BUSY);
        }
        // indentify slip station
        if (!m_bOnSlpPrint) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
        }
        // check property
        switch (side) {
        case 1:
        case 2:
            if (m_iSlpPrintSide != side) {
                // SetTimer and ESC sequence send
                actualChangePrintSide(side);
            }
            break;
        case 3:
            // switch to the opposite side
            if (m_iSlpPrintSide == 1) {
                side = 2;
            } else {
                side = 1;
            }
            // SetTimer and ESC sequence send
            actualChangePrintSide(side);
            break;
        default:
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }
    }

    /**
     * Creates and stores the print data of a bitmap registered to the station.
     */
    protected void actualSetBitmap(int bitmap, int station, String data, int alignment, int width) throws JposException {
        try {
            ImageData ImageData = new ImageData();
            ImageData.m_iBitmapType = m_iCurrentSetBitmapType[station];

            boolean bExecuted = false;
            if (ImageData.m_iBitmapType == 128 && (!m_bSetDownload[m_iStationType[station]] || m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap] != null && m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iBitmapType == 128)) {
                setDownloadImage(bitmap, station, data, alignment, width, ImageData);
                bExecuted = true;
            } else if (ImageData.m_iBitmapType == 256) {
                deleteImageData(bitmap, station);
                getImageData(station, data, alignment, width, ImageData, false);
                bExecuted = setDownloadColumnImage(bitmap, station, width, ImageData);
            }

            if (!bExecuted) {
                if (m_bSetDownload[m_iStationType[station]]) {
                    if (m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap] != null && m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iBitmapType == 128) {
                        m_bSetDownload[m_iStationType[station]] = false;
                    }
                }
                if ((m_iCurrentBitmapType[station] & 0x03) == 0x03) {
                    ImageData.m_iBitmapType = 2;
                } else {
                    ImageData.m_iBitmapType = m_iCurrentBitmapType[station];
                }
                getImageData(station, data, alignment, width, ImageData, false);
                actualPrintBitmap(station, width, ImageData, false);
                m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap] = new BitmapInfo();
                m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_baPrintData = ImageData.m_baPrintCommand;
                m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iBitmapType = ImageData.m_iBitmapType;
                m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iWidth = ImageData.m_iWidth * ImageData.m_iwScale;
                m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iHeight = ImageData.m_iHeight * ImageData.m_ihScale;
                m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iLineDot = ImageData.m_iLineDot;
                m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iLastLineDot = ImageData.m_iLastLineDot;
                m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_ImageCommand = ImageData.m_ImageCommand;
                getImageData(station, data, alignment, width, ImageData, true);
                actualPrintBitmap(station, width, ImageData, true);
                m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_baPrintDataForRotate180 = ImageData.m_baPrintCommand;
                if ((m_iCurrentBitmapType[station] & 0x03) == 0x03) {
                    ImageData rotateData = new ImageData();
                    rotateData.m_iBitmapType = 1;
                    getImageData(station, data, alignment, width, rotateData, false);
                    actualPrintBitmap(station, width, rotateData, false);
                    m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iBitmapType = m_iCurrentBitmapType[station];
                    m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_baPrintDataForRotate90 = rotateData.m_baPrintCommand;
                    m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iWidthForRotate90 = rotateData.m_iWidth * ImageData.m_iwScale;
                    m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iHeightForRotate90 = rotateData.m_iHeight * ImageData.m_ihScale;
                    m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iLineDotForRotate90 = rotateData.m_iLineDot;
                    m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_iLastLineDotForRotate90 = rotateData.m_iLastLineDot;
                    m_StationSetting[station].m_SetCmd.m_BitmapInfo[bitmap].m_ImageCommandForRotate90 = rotateData.m_ImageCommand;
                }
            }
        } catch (JposException e) {
            if (e.getErrorCodeExtended() == 7003) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7004);
            } else if (e.getErrorCodeExtended() == 7004) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7005);
            }
            throw e;
        }
    }

    /**
     * Checks the asb data.
     * 
     * @param asb ASB data.
     * @param iOldASB bits to check, or -1 to check all of them.
     */
    protected void checkASB(int asb, int iOldASB) {

        m_iASB = asb;

        // ONLine/OFFLine
        if ((iOldASB & 0x08000000) == 0x08000000) {
            if ((asb & 0x08000000) == 0x08000000) {
                m_bOnOffLine = true;
            } else {
                m_bOnOffLine = false;
            }
        }

        // Cover open
        if (m_bCapCoverSensor && ((iOldASB & 0x20000000) == 0x20000000)) {
            if ((asb & 0x20000000) == 0x20000000) {
                // [ASB] OPEN
                if (iOldASB == -1 || !m_bCoverOpen) {
                    // [property]OFF
                    m_bCoverOpen = true;
                    if (m_bDeviceEnabled) {
                        // [property]Enable
                        StatusUpdateEvent sEvent = new StatusUpdateEvent(m_EventSource, PTR_SUE_COVER_OPEN);
                        addEventObject(sEvent);

                        if(m_TransmitResponse != null) {
                            m_TransmitResponse.setResponse(0, 2);
                        }
                    }
                }
            } else {
                // [ASB] CLOSE
                if (iOldASB == -1 || m_bCoverOpen) {
                    // [property]ON
                    m_bCoverOpen = false;
                    if (m_bDeviceEnabled) {
                        // [property]Enable
                        StatusUpdateEvent sEvent = new StatusUpdateEvent(m_EventSource, PTR_SUE_COVER_OK);
                        addEventObject(sEvent);
                    }
                }
            }
        }

        // Near End/Empty(Journal)
        if (m_bCapJrnPresent && ((iOldASB & 0x00000400) == 0x00000400 || (iOldASB & 0x00000100) == 0x00000100)) {
            if (((asb & 0x00000400) == 0) && ((asb & 0x00000100) == 0)) {
                // [ASB] ALL OK
                if (iOldASB == -1 || m_bJrnEmpty || m_bJrnNearEnd) {
                    m_bJrnEmpty = false;
                    m_bJrnNearEnd = false;
                    if (m_bDeviceEnabled && (m_bCapJrnEmptySensor || m_bCapJrnNearEndSensor)) {
                        StatusUpdateEvent sEvent = new StatusUpdateEvent(m_EventSource, PTR_SUE_JRN_PAPEROK);
                        addEventObject(sEvent);
                    }
                }
            } else if ((asb & 0x00000400) == 0x00000400) {
                // [ASB] EMPTY
                m_bJrnNearEnd = false;
                if (iOldASB == -1 || !m_bJrnEmpty) {
                    m_bJrnEmpty = true;
                    if (m_bDeviceEnabled && m_bCapJrnEmptySensor) {
                        StatusUpdateEvent sEvent = new StatusUpdateEvent(m_EventSource, PTR_SUE_JRN_EMPTY);
                        addEventObject(sEvent);
                        if(m_TransmitResponse != null) {
                            m_TransmitResponse.setResponse(0, 2);
                        }
                    }
                }
            } else if ((asb & 0x00000100) == 0x00000100) {
                // [ASB] NEAREND
                m_bJrnEmpty = false;
                if (iOldASB == -1 || !m_bJrnNearEnd) {
                    m_bJrnNearEnd = true;
                    if (m_bDeviceEnabled && m_bCapJrnNearEndSensor) {
                        StatusUpdateEvent sEvent = new StatusUpdateEvent(m_EventSource, PTR_SUE_JRN_NEAREMPTY);
                        addEventObject(sEvent);
                    }
                }
            }
        }

        // Near End/Empty(Receipt)
        if (m_bCapRecPresent && ((iOldASB & 0x00000800) == 0x00000800 || (iOldASB & 0x00000200) == 0x00000200)) {
            if (((asb & 0x00000800) == 0) && ((asb & 0x00000200) == 0)) {
                // [ASB] ALL OK
                if (iOldASB == -1 || m_bRecEmpty || m_bRecNearEnd) {
                    m_bRecEmpty = false;
                    m_bRecNearEnd = false;
                    if (m_bDeviceEnabled && (m_bCapRecEmptySensor || m_bCapRecNearEndSensor)) {
                        StatusUpdateEvent sEvent = new StatusUpdateEvent(m_EventSource, PTR_SUE_REC_PAPEROK);
                        addEventObject(sEvent);
                    }
                }
            } else if ((asb & 0x00000800) == 0x00000800) {
                // [ASB] EMPTY
                m_bRecNearEnd = false;
                if (iOldASB == -1 || !m_bRecEmpty) {
                    m_bRecEmpty = true;
                    if (m_bDeviceEnabled && m_bCapRecEmptySensor) {
                        StatusUpdateEvent sEvent = new StatusUpdateEvent(m_EventSource, PTR_SUE_REC_EMPTY);
                        addEventObject(sEvent);
                        if(m_TransmitResponse != null) {
                            m_TransmitResponse.setResponse(0, 2);
                        }
                    }
                }
            } else if ((asb & 0x00000200) == 0x00000200) {
                // [ASB] NEAREND
                m_bRecEmpty = false;
                if (iOldASB == -1 || !m_bRecNearEnd) {
                    m_bRecNearEnd = true;
                    if (m_bDeviceEnabled && m_bCapRecNearEndSensor) {
                        StatusUpdateEvent sEvent = new StatusUpdateEvent(m_EventSource, PTR_SUE_REC_NEAREMPTY);
                        addEventObject(sEvent);
                    }
                }
            }
        }

        // Mechanical Error
        if ((iOldASB & 0x00040000) == 0x00040000) {
            if ((asb & 0x00040000) == 0x00040000) {
                // [ASB] MechError
                m_bOnMechanical = true;

                if(m_TransmitResponse != null) {
                    m_TransmitResponse.setResponse(0, 2);
                }
            } else {
                // [ASB] MechError cancel
                m_bOnMechanical = false;
            }
        }

        // Auto Cutter Error
        if ((iOldASB & 0x00080000) == 0x00080000) {
            if ((asb & 0x00080000) == 0x00080000) {
                // [ASB] AutoCutterError
                m_bOnCutter = true;
                if(m_TransmitResponse != null) {
                    m_TransmitResponse.setResponse(0, 2);
                }

            } else {
                // [ASB] AutoCutterError cancel
                m_bOnCutter = false;
            }
        }

        // Unrecoverable Error
        if ((iOldASB & 0x00200000) == 0x00200000) {
            if ((asb & 0x00200000) == 0x00200000) {
                // [ASB] unrecov
                m_bOnUnRecover = true;
                if(m_TransmitResponse != null) {
                    m_TransmitResponse.setResponse(0, 2);
                }
            } else {
                // [ASB] unrecov cancel
                m_bOnUnRecover = false;
            }
        }

        // AutoRecover Error
        if ((iOldASB & 0x00400000) == 0x00400000) {
            if ((asb & 0x00400000) == 0x00400000) {
                // [ASB] autoreover
                m_bOnAutomatical = true;
                if(m_TransmitResponse != null) {
                    m_TransmitResponse.setResponse(0, 2);
                }
            } else {
                // [ASB] autoreovcer cancel
                m_bOnAutomatical = false;
            }
        }

        if (m_bCapSlpPresent) {
            checkSlipCondition(asb, iOldASB);
        }
    }

    /**
     * Checks the print color according to each model.
     * 
     * @param capColor the supported colors.
     * @param color print color
     * @throws JposException 
     */
    private void checkCartridgeCollor(int capColor, int color) throws JposException {
        // check cartridge color
        if ((capColor & 0x80000000) == 0x80000000) {
            switch (color) {
            case 1:
            case 256:
            case 512:
            case 1024:
                break;
            default:
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
            }
        } else {
            // TM form
            switch (color) {
            case 1:
            case 2:
            case 4:
            case 8:
            case 16:
            case 32:
            case 64:
                // is the color supported?
                if ((capColor & color) == 0) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
                }
                break;
            default:
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
            }
        }
    }

    /**
     * Checks the InkLow state.
     * 
     * @param asb ASB data.
     */
    protected int checkCustom1InkASB(int asb) {
        int iInkStatusCode = 0;
        int iHighByte = (asb & 0x0000ff00) >> 8;
        int iLowByte = asb & 0x000000ff;

        int iYellow = ((iHighByte & 0x08) == 0) ? 0 : 1;
        int iBlue = ((iLowByte & 0x02) == 0) ? 0 : 1;
        int iPink = ((iHighByte & 0x20) == 0) ? 0 : 1;
        int iCyan = ((iLowByte & 0x01) == 0) ? 0 : 1;

        if (iYellow != 0) {
            iInkStatusCode = 1;
        } else if (iBlue != 0) {
            iInkStatusCode = 2;
        } else if (iPink != 0) {
            iInkStatusCode = 8;
        } else if (iCyan != 0) {
            iInkStatusCode = 4;
        }

        return iInkStatusCode;
    }

    /**
     * Checks the print data. This method detects ESC escape sequence.
     * 
     * @param strData print data
     * @throws JposException 
     */
    protected void checkData(int station, String strData) throws JposException {
        int iCurCol = 0;
        boolean linefeed = false;

        for (int i = 0; i < strData.length(); i++) {
            char c = strData.charAt(i);

            if (c == '\n') {
                linefeed = true;
                iCurCol = 0;
            } else if (c == '\r') {
                // CR on the slip station is allowed only right after a line feed
                if (station == 2 && !linefeed) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "CR is not supported.");
                }
                linefeed = false;
            } else {
                linefeed = false;
                // Is ESC sequence?
                if (strData.startsWith("\u001b|", i)) {
                    int[] len = new int[1];
                    len[0] = iCurCol;
                    iCurCol = checkESC(station, strData, i + 2, len);
                    i += len[0];
                } else {
                    iCurCol++;
                }
            }
        }
    }
}
