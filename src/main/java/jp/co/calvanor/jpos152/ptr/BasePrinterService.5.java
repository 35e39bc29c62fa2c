package jp.co.calvanor.jpos152.ptr;
import java.util.StringTokenizer;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.comm.CommConst;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos152.ptr.info.InitDataListener;
import jp.co.calvanor.jpos152.ptr.info.PrinterInfo;
import jp.co.calvanor.jpos152.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos152.ptr.util.CreateRotateData;
import jp.co.calvanor.jpos152.ptr.util.ICreateTransData;
import jp.co.calvanor.jpos152.ptr.util.InputControl;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos152.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitResponse;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.StatusUpdateEvent;
import jpos.services.POSPrinterService15;

public abstract class BasePrinterService extends CommonService implements
        POSPrinterService15, JposConst, POSPrinterConst,
        EpsonExtendedConst, PrinterInputListener, OutputEmptyListener,
        OutputErrorListener, LineStatusListener, PowerStatusListener, InitDataListener, CommPtrConst,
        CommConst {

    protected InputControl m_InputControl;
    protected TransmitResponse m_TransmitResponse;
    protected int m_iCurrentStation;
    protected int[] m_iCharFontType = new int[3];
    protected StationSetting[] m_StationSetting = { null, null, null };
    protected PrinterSetting m_PrinterSetting = new PrinterSetting();
    protected PrinterInfo m_PrinterInfo;
    protected BasePrinterCondition m_ErrorCheck = null;

    protected boolean m_bCapSlp2Color = false;
    protected boolean m_bCapSlpBitmap = false;
    protected boolean m_bCapSlpBold = false;
    protected boolean m_bCapSlpEmptySensor = false;
    protected boolean m_bCapSlpItalic = false;
    protected boolean m_bCapSlpNearEndSensor = false;
    protected boolean m_bCapSlpUnderline = false;

    protected int m_iCharacterSet = 0;
    protected int[] m_iLineHeight = new int[3];
    protected int[] m_iLineSpacing = new int[3];
    protected boolean[] m_bLetterQuality = new boolean[3];
    protected boolean m_bSlpEmpty = false;
    protected boolean m_bSlpNearEnd = false;
    protected int m_iSlpPrintSide = 0;
    protected boolean m_bOnOffLine = false;
    protected boolean m_bOnSelectSlp = false;
    protected boolean m_bOnSlpPrint = false;
    protected boolean m_bOnSlpTOF = false;
    protected boolean m_bOnSlpBOF = false;
    protected boolean m_bPowerOff = false;

    protected int m_iCodePage = 0;

    protected ICreateTransData[] m_TransData = { null, null, null };
    protected CreateRotateData[] m_RotateData = { null, null, null };
    protected String[] m_strSupportSymbology = { "", "", "" };

    protected boolean m_bEjectingSlip = false;
    protected volatile boolean m_bPrintingSlip = false;

    protected byte[] checkRotateCondition(int iStation) {
        ByteArray byteArray = new ByteArray();

        if (m_RotateData[iStation].m_iNowCharacterSet != m_iCharacterSet) {
            byteArray.append(m_PrinterSetting.getCharacterSetCommand());
            m_RotateData[iStation].m_iNowCharacterSet = m_iCharacterSet;
            m_RotateData[iStation].m_iCodePage = m_iCodePage;
        }
        if (m_RotateData[iStation].m_iNowLineChars != m_iCharFontType[iStation]) {
            byteArray.append(m_StationSetting[iStation].m_SetCmd
                    .getFontCommand(m_iCharFontType[iStation]));
            m_RotateData[iStation].m_iNowLineChars = m_iCharFontType[iStation];
        }
        if (m_RotateData[iStation].m_iNowLineSpace != m_iLineSpacing[iStation]) {
            byteArray.append(m_StationSetting[iStation].m_SetCmd
                    .getLineSpaceCommand(m_iLineSpacing[iStation]
                            * m_StationSetting[iStation].getVPich()));
            m_RotateData[iStation].m_iNowLineSpace = m_iLineSpacing[iStation];
        }
        if (m_RotateData[iStation].m_iNowCharHigh != m_iLineHeight[iStation]) {
            byteArray.append(m_StationSetting[iStation].m_SetCmd
                    .getCharHeightCommand(m_iLineHeight[iStation]));
            m_RotateData[iStation].m_iNowCharHigh = m_iLineHeight[iStation];
        }
        if (m_RotateData[iStation].m_bNowLetterQuality != m_bLetterQuality[iStation]) {
            byteArray.append(m_StationSetting[iStation].m_SetCmd
                    .getLetterQualityCommand(m_bLetterQuality[iStation]));
            m_RotateData[iStation].m_bNowLetterQuality = m_bLetterQuality[iStation];
        }

        return byteArray.getBytes();
    }

    protected void checkSlipCondition(int iStatus, int iFilter) {

        // Selected or not
        if ((iFilter & 1) == 1) {
            if ((iStatus & 1) == 1) {
                m_bOnSelectSlp = false;
            } else {
                m_bOnSelectSlp = true;
            }
        }

        // Slip printing or not
        if ((iFilter & 2) == 2) {
            if ((iStatus & 2) == 2) {
                m_bOnSlpPrint = false;
            } else {
                m_bOnSlpPrint = true;
                m_iCurrentStation = POSPrinterConst.PTR_S_SLIP;
                m_iSlpPrintSide = 1;
            }
        }

        // OffLine
        if (m_bOnSlpPrint || !m_bOnSelectSlp) {
            if (m_bOnOffLine) {
                if ((iStatus & 0x08000000) == 0) {
                    m_bOnOffLine = false;
                }
            }
        } else {
            if (!m_bOnOffLine) {
                m_bOnOffLine = true;
            }
        }

        // Slip TOF
        if ((iFilter & 0x2000) == 0x2000) {
            if ((iStatus & 0x2000) == 0x2000) {
                m_bOnSlpTOF = false;
            } else {
                m_bOnSlpTOF = true;
            }
        }

        // Slip BOF
        if ((iFilter & 0x4000) == 0x4000) {
            if ((iStatus & 0x4000) == 0x4000) {
                m_bOnSlpBOF = false;
            } else {
                m_bOnSlpBOF = true;
            }
        }

        // Empty sensor
        if (!m_bOnSlpPrint) {
            if (m_bSlpEmpty == false || iFilter == -1) {
                m_bSlpEmpty = true;

                if (m_bDeviceEnabled && m_bCapSlpEmptySensor) {
                    addEventObject(new StatusUpdateEvent(m_EventSource,
                            PTR_SUE_SLP_EMPTY));

                    if (m_bEjectingSlip == false) {
                        m_TransmitResponse.setResponse(0, 2);

                        if (m_iPortType != 3
                                && m_PrinterInfo.getSupportDLE_DC4()) {
                            if (m_bPrintingSlip == true) {
                                sendBufferClearForUSB(true);

                            }
                            m_bPrintingSlip = false;
                        }
                    }
                }
            }
            m_bSlpNearEnd = false;
        } else {
            if (!m_bOnSlpBOF) {
                if (m_bSlpNearEnd == false || iFilter == -1) {
                    m_bSlpNearEnd = true;

                    if (m_bDeviceEnabled && m_bCapSlpNearEndSensor) {
                        addEventObject(new StatusUpdateEvent(m_EventSource,
                                PTR_SUE_SLP_NEAREMPTY));
                    }
                }
                m_bSlpEmpty = false;
            } else {
                if (m_bSlpNearEnd || m_bSlpEmpty || iFilter == -1) {
                    m_bSlpEmpty = false;
                    m_bSlpNearEnd = false;

                    if (m_bDeviceEnabled
                            && (m_bCapSlpEmptySensor || m_bCapSlpNearEndSensor)) {
                        addEventObject(new StatusUpdateEvent(m_EventSource,
                                PTR_SUE_SLP_PAPEROK));
                    }
                }
            }
        }

        // Slip removed: back to the receipt station
        if (!m_bOnSelectSlp && !m_bOnSlpTOF
                && m_iCurrentStation == POSPrinterConst.PTR_S_SLIP) {
            m_iCurrentStation = POSPrinterConst.PTR_S_RECEIPT;
            m_iSlpPrintSide = 0;
        }
    }

    /**
     * Checks an escape sequence for the slip station. The length of the
     * sequence is stored in iESCLen[0]; the value passed in iESCLen[0] is
     * returned, or 0 for sequences that reset it.
     */
    protected int checkSlipESC(String strData, int iLineNumeric, int iPos,
            int[] iESCLen) throws JposException {

        int iCharLen = 1;
        int iPrintLen = iESCLen[0];
        boolean bIllegalChar = false;

        if (iLineNumeric == -1) {
            // Top Logo
            if (strData.startsWith("tL", iPos)) {
                iCharLen += 2;
                bIllegalChar = true;
            }
            // Bottom Logo
            else if (strData.startsWith("bL", iPos)) {
                iCharLen += 2;
                bIllegalChar = true;
            }
            // Stamp
            else if (strData.startsWith("sL", iPos)) {
                throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                        "Stamp is not supported.");
            }
            // Bold
            else if (strData.startsWith("bC", iPos)) {
                if (m_bCapSlpBold == false) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Bold is not supported.");
                }
                iCharLen += 2;
                bIllegalChar = true;
            }
            // Italic
            else if (strData.startsWith("iC", iPos)) {
                if (m_bCapSlpItalic == false) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Italic is not supported.");
                }
                iCharLen += 2;
                bIllegalChar = true;
            }
            // Reverse
            else if (strData.startsWith("rvC", iPos)) {
                if (m_StationSetting[2].m_SetCmd.m_strReverse == null) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Reverse video is not supported.");
                }
                iCharLen += 3;
                bIllegalChar = true;
            }
            // Subscript
            else if (strData.startsWith("tbC", iPos)) {
                throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                        "Subscript is not supported.");
            }
            // Superscript
            else if (strData.startsWith("tpC", iPos)) {
                throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                        "Superscript video is not supported.");
            }
            // Center Alignment
            else if (strData.startsWith("cA", iPos)) {
                if (m_StationSetting[2].m_SetCmd.m_strAlignment == null) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Center is not supported.");
                }
                iCharLen += 2;
                bIllegalChar = true;
            }
            // Right Alignment
            else if (strData.startsWith("rA", iPos)) {
                if (m_StationSetting[2].m_SetCmd.m_strAlignment == null) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Right is not supported.");
                }
                iCharLen += 2;
                bIllegalChar = true;
            }
            // Normal
            else if (strData.startsWith("N", iPos)) {
                iCharLen += 1;
                bIllegalChar = true;
            }
        }

        if (bIllegalChar == false) {
            // Cut
            if (strData.startsWith("P", iPos)) {
                throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                        "Cut is not supported.");
            }
            // Feed and Cut
            else if (strData.startsWith("fP", iPos)) {
                throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                        "Feed and cut is not supported.");
            }
            // Stamp with feed and cut
            else if (strData.startsWith("sP", iPos)) {
                throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                        "Feed, cut and stamp is not supported.");
            }
            // Bitmap
            else if (strData.startsWith("B", iPos)) {
                if ((iLineNumeric != 1 && iLineNumeric != 2) || !m_bCapSlpBitmap) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Bitmap number is not supported.");
                }
                if (m_iSlpPrintSide == 2) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Bitmap number is not supported.");
                }
                iCharLen += 1;
                iPrintLen = 0;
            }
            // Line Feed
            else if (strData.startsWith("lF", iPos)) {
                if (m_StationSetting[2].m_SetCmd.m_strLineFeed == null) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Feed is not supported.");
                }
                iCharLen += 2;
                if (iLineNumeric != 0) {
                    iPrintLen = 0;
                }
            }
            // Unit Feed
            else if (strData.startsWith("uF", iPos)) {
                if (m_StationSetting[2].m_SetCmd.m_strUnitFeed == null) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Feed is not supported.");
                }
                iCharLen += 2;
                if (iLineNumeric != 0) {
                    iPrintLen = 0;
                }
            }
            // Reverse Feed
            else if (strData.startsWith("rF", iPos)) {
                if (m_StationSetting[2].m_SetCmd.m_strReverseFeed == null) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Feed is not supported.");
                }
                iCharLen += 2;
                if (iLineNumeric > m_StationSetting[2].m_SetCmd.m_iMaxReverseFeed) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                            "Feed is not supported.");
                }
                if (iLineNumeric != 0) {
                    iPrintLen = 0;
                }
            }
            // Font Type(Character Type)
            else if (strData.startsWith("fT", iPos)) {
                if (m_StationSetting[2].m_SetCmd.m_strFontType == null) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Font set is not supported.");
                }
                iCharLen += 2;
            }
            // Underline
            else if (strData.startsWith("uC", iPos)) {
                if (m_bCapSlpUnderline == false) {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "Underline is not supported.");
                }
                if (iLineNumeric > m_StationSetting[2].m_SetCmd.m_iMaxUnderLine) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                            "Underline is not supported.");
                }
                iCharLen += 2;
            }
            // Color
            else if (strData.startsWith("rC", iPos)) {
                if (m_bCapSlp2Color == false) {
                    if (iLineNumeric != 1) {
                        throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                "This color is not supported.");
                    }
                    iCharLen += 2;
                } else {
                    if (iLineNumeric != -1
                            && iLineNumeric != 1
                            && iLineNumeric != 2) {
                        throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                "This color is not supported.");
                    }
                    iCharLen += 2;
                }
            }
            // Shadow
            else if (strData.startsWith("sC", iPos)) {
                throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                        "shadow is not supported.");
            }
            // Font Size(Character Size)
            else if (strData.startsWith("C", iPos)) {
                if (iLineNumeric >= 1 && iLineNumeric <= 4) {
                    if (iLineNumeric > 1 && m_iSlpPrintSide == 2) {
                        throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                "fontsize is not supported.");
                    }
                } else {
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                            "fontsize is not supported.");
                }
                iCharLen += 1;
            }
            // Character Size Horizontal
            else if (strData.startsWith("hC", iPos)) {
                if (m_StationSetting[2].m_SetCmd.m_strFontSize == null) {
                    if (iLineNumeric == 0 || iLineNumeric > 2) {
                        throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                "fontsize is not supported.");
                    }
                }
                if (iLineNumeric > m_StationSetting[2].m_SetCmd.m_iMaxFontWidth
                        || iLineNumeric == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                            "fontsize is not supported.");
                }
                iCharLen += 2;
            }
            // Character Size Vertical
            else if (strData.startsWith("vC", iPos)) {
                if (m_StationSetting[2].m_SetCmd.m_strFontSize == null) {
                    if (iLineNumeric == 0 || iLineNumeric > 2) {
                        throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                "fontsize is not supported.");
                    }
                }
                if (iLineNumeric > m_StationSetting[2].m_SetCmd.m_iMaxFontHeight
                        || iLineNumeric == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                            "fontsize is not supported.");
                }
                iCharLen += 2;
            }
            // Full Color
            else if (strData.startsWith("fC", iPos)) {
                throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                        "Full color is not supported.");
            }
            // Illegal control
            else {
                throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                        "Escape sequence is not supported.");
            }
        }
        iESCLen[0] = iCharLen;
        return iPrintLen;
    }

    /**
     * Waits up to 10 seconds for the slip state.
     * @return 0 while slip printing, 1 when the slip is not at TOF and BOF,
     *         2 when ASB bit 0x08000000 is set, -1 on timeout
     */
    protected int checkSlipForm() throws JposException {
        int iRet = -1;
        long iStartTime = System.currentTimeMillis();

        do {
            if (m_bOnSlpPrint) {
                iRet = 0;
                return iRet;
            }
            if (!m_bOnSlpBOF || !m_bOnSlpTOF) {
                iRet = 1;
                return iRet;
            }

            if (m_bPowerOff) {
                int[] iExtendedCode = new int[1];
                String[] strMessage = { new String() };
                int iError = m_ErrorCheck.checkError(m_iCurrentStation,
                        iExtendedCode, strMessage, 1);
                if (iError != 0) {
                    throw JposExceptionEx.getObject(iError, iExtendedCode[0],
                            strMessage[0]);
                }
                throw JposExceptionEx
                        .getObject(JPOS_E_OFFLINE, "The device is busy or off-line.");
            }

            if (((m_InputControl.getASBData() & 0x08000000)) == 0x08000000) {
                iRet = 2;
                return iRet;
            }

            // wait events
            CommonService.sleep(10L);
        } while (System.currentTimeMillis() - iStartTime < 10000L);

        return iRet;
    }

    protected void checkSlipPaperForInsertion() throws JposException {
        if (m_bOnSelectSlp == false && !(m_bOnSlpTOF && m_bOnSlpBOF)) {
            throw JposExceptionEx.getObject(JPOS_E_EXTENDED, 204);
        }
        if (m_bOnSelectSlp && m_bOnSlpPrint) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
        }
    }

    protected void checkSlipPaperForRemoval() throws JposException {
        if (m_bOnSelectSlp && m_bOnSlpPrint) {
            throw JposExceptionEx.getObject(JPOS_E_EXTENDED, 205);
        }
    }

    protected void checkSymbology(int iStation, int iSymbology)
            throws JposException {
        switch (iSymbology) {
        case 101:
        case 102:
        case 103:
        case 104:
        case 105:
        case 106:
        case 107:
        case 108:
        case 109:
        case 110:
        case 111:
        case 112:
        case 113:
        case 114:
        case 115:
        case 116:
        case 117:
        case 118:
        case 119:
        case 120:
        case 121:
        case 122:
        case 201:
        case 202:
        case 501:
            break;

        default:
            if (iSymbology > 501 && iSymbology <= 505) {
                break;
            }
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
        }

        StringTokenizer tokenizer = new StringTokenizer(
                m_strSupportSymbology[iStation], ",");

        boolean bCheckSymbology = false;
        while (tokenizer.hasMoreTokens()) {
            if (tokenizer.nextToken().trim().equals(Integer.toString(iSymbology))) {
                bCheckSymbology = true;
                break;
            }
        }
        if (bCheckSymbology == false) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
        }
    }

    protected byte[] checkTransactionCondition(int iStation, int iRotation) {
        return checkTransactionCondition(iStation, iRotation, true);
    }

    /**
     * @param iStation
     * @param iRotation
     * @param bSetCurrentStatus stores the current settings in the transaction data
     * @return commands needed to bring the transaction up to the current settings
     */
    protected byte[] checkTransactionCondition(int iStation, int iRotation,
            boolean bSetCurrentStatus) {

        ByteArray byteArray = new ByteArray();

        boolean bMacroNew = (m_TransData[iStation].getData().length == 0);

        // rotation (ESC { n: upside-down printing on/off)
        if (bMacroNew
                || m_TransData[iStation].getNowRotate180() != (iRotation == PTR_RP_ROTATE180)) {
            if (m_TransData[iStation].getCursor() != 0) {
                byteArray.append(10);
                m_TransData[iStation].setCursor(0);
            }
            byteArray.append("");
            if (iRotation == PTR_RP_ROTATE180) {
                byteArray.append("\u001b{\u0001");
            } else {
                byteArray.append("\u001b{\0");
            }
        }

        if (bMacroNew
                || m_TransData[iStation].getNowCharacterSet() != m_iCharacterSet) {
            byteArray.append(m_PrinterSetting.getCharacterSetCommand());
        }

        if (bMacroNew
                || m_TransData[iStation].getNowLineChars() != m_iCharFontType[iStation]) {
            byteArray.append(m_StationSetting[iStation].m_SetCmd
                    .getFontCommand(m_iCharFontType[iStation]));
        }
        if (bMacroNew
                || m_TransData[iStation].getNowLineSpace() != m_iLineSpacing[iStation]) {
            byteArray.append(m_StationSetting[iStation].m_SetCmd
                    .getLineSpaceCommand(m_iLineSpacing[iStation]
                            * m_StationSetting[iStation].getVPich()));
        }
        if (bMacroNew
                || m_TransData[iStation].getNowCharHigh() != m_iLineHeight[iStation]) {
            byteArray.append(m_StationSetting[iStation].m_SetCmd
                    .getCharHeightCommand(m_iLineHeight[iStation]));
        }
        if (bMacroNew
                || m_TransData[iStation].getNowLetterQuality() != m_bLetterQuality[iStation]) {
            byteArray.append(m_StationSetting[iStation].m_SetCmd
                    .getLetterQualityCommand(m_bLetterQuality[iStation]));
        }

        if (bSetCurrentStatus) {
            m_TransData[iStation].setTransactionProperties(m_iCharacterSet,
                    m_iCharFontType[iStation], m_iLineSpacing[iStation],
                    m_iLineHeight[iStation], m_bLetterQuality[iStation]);
        }

        return byteArray.getBytes();
    }

}
