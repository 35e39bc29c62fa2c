/*
 * Adapts the generic printer service to a printer with a receipt station and a slip station. It
 * fills in capability flags, character-set tables, per-station command settings and download
 * limits, and it turns slip sensor bits into paper-state flags. Slip side changes run through
 * actualChangePrintSide. That method switches to synchronous mode for rotation and transaction
 * setup, sends a feed with m_bPositioning raised, then polls until checkSlipCondition sees the
 * sensor sequence that ends positioning, or until 10 s pass. setSlipConfigration swaps the slip
 * between a reduced side 2 profile and its defaults, and the slip line-chars, line-spacing and
 * bitmap methods check m_iSlpPrintSide so that they agree with that profile.
 */
package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jpos152.CommonService;
import jp.co.calvanor.jpos152.ptr.util.OutputInfo;
import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos152.ptr.util.TransmitResponse;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;

/**
 * Only fills in or overrides hooks of BasePrinterService. Array index 0 holds the receipt settings
 * and index 2 holds the slip settings throughout, as the "receipt" and "slip" comments in
 * setJposSetting mark.
 */
public class H6000 extends BasePrinterService {
    /**
     * Raised by actualChangePrintSide before it sends the side-change feed. checkSlipCondition or
     * setSlipPositioningFlag clears it, and so does the timeout path. It is volatile because the
     * wait loop in actualChangePrintSide only reads it and depends on writes made by another
     * thread to leave the loop early.
     */
    protected volatile boolean m_bPositioning = false;
    /**
     * Records that the slip left the print sensor while positioning was under way.
     * checkSlipCondition ends positioning only when the sensor then reports the slip again with
     * this flag set, so a slip that never left does not end it.
     */
    protected volatile boolean m_bNowChangeSide = false;
    /**
     * While true, checkSlipCondition ignores changes of the slip print sensor bit and skips the
     * final reset of station and side.
     */
    protected volatile boolean m_bScanning = false;

    /**
     * The base constructor runs first, so the station arrays exist before slots 0 and 2 are filled
     * here. Only those two slots get StationSetting and TransmitInfo objects, and later code
     * indexes only 0 and 2.
     */
    public H6000() {
        super();
        super.m_bASBSupport = true;

        super.m_StationSetting[0] = new StationSetting(2);
        super.m_StationSetting[2] = new StationSetting(4);

        super.m_PrinterTransInfo.m_TransmitInfo[0] = new TransmitInfo();
        super.m_PrinterTransInfo.m_TransmitInfo[2] = new TransmitInfo();

        m_strDeviceServiceDescription = "";

        // version
        m_iDeviceServiceVersion = 1005112;

        m_strPhysicalDeviceDescription = "";

        // 6 is 2 | 4, the two values the StationSetting objects above are built with. The same
        // value is used for the bitmap and bar code stations, and setSlipConfigration lowers the
        // bar code value to 2 for slip side 2.
        super.m_iPtrStations = 6;
        super.m_iCapBitmapStation = 6;
        super.m_iCapBarCodeStation = 6;

        super.m_strSupportSymbology[0] = "";
        super.m_strSupportSymbology[2] = "";
    }

    @Override
    protected void actualChangePrintSide(int iSide) throws JposException {
        // A kanji configuration (any non-zero m_iKanjiType) cannot change sides, so the call is
        // rejected before any state is touched.
        if (super.m_iKanjiType != 0) {
            throw JposExceptionEx.getObject(106, 1006);
        }

        int iOldSide = super.m_iSlpPrintSide;
        boolean bSaveAsyncMode = super.m_bAsyncMode;
        // Async mode is switched off so that rotatePrint and transactionPrint finish before the
        // feed is built. The saved mode is restored on both the error path and the normal path.
        if (super.m_bAsyncMode) {
            super.m_bAsyncMode = false;
        }
        try {
            if (iSide == 2) {
                rotatePrint(4, 1);
            }
            // transactionPrint(4, 12) is skipped only when slip transaction data exists and
            // checkSlipSide accepts iSide. With no transaction data, it always runs.
            if (!((super.m_TransData[2]) != null && (super.m_TransData[2]).checkSlipSide(iSide))) {
                transactionPrint(4, 12);
            }
        } catch (JposException e) {
            super.m_bAsyncMode = bSaveAsyncMode;
            throw e;
        }
        super.m_bAsyncMode = bSaveAsyncMode;

        ByteArray printData = new ByteArray();

        // feed
        if (iSide == 1) {
            int f = 64;
            printData.append("");
        } else if (iSide == 2) {
            int f = 0;
            printData.append("");
        }

        try {
            // Positioning is raised before dataOutput so that a sensor update arriving during the
            // send is already read by the positioning logic in checkSlipCondition.
            m_bPositioning = true;
            m_bNowChangeSide = false;

            boolean bError = false;

            TransmitInfo[] transinfo = {new TransmitInfo()};
            // The single TransmitInfo is marked as needing a feed, matching the havefeed and
            // havesendfeed flags passed to OutputInfo below.
            transinfo[0].setMustFeed(true);

            byte[] data = printData.getBytes();
            int length = 0;
            boolean haveConvert = false;
            boolean havefeed = true;
            boolean havesendfeed = true;
            OutputInfo outputinfo = new OutputInfo(0, data, length, transinfo, bError, haveConvert, havefeed, havesendfeed);
            // The new side is stored before the output call so that dataOutput and any status
            // handling it triggers already see the target side. The catch block restores iOldSide
            // if the send fails.
            super.m_iSlpPrintSide = iSide;
            dataOutput(outputinfo);
        } catch (JposException e) {
            super.m_iSlpPrintSide = iOldSide;
            m_bPositioning = false;
            m_bNowChangeSide = false;
            int statusCode[] = new int[1];
            String statusText[] = {""};
            // The printer's own error status takes priority. A non-zero result becomes the thrown
            // exception with its status code and text. Only a zero result rethrows the original
            // exception.
            int ret = super.m_ErrorCheck.checkError(super.m_iCurrentStation, statusCode, statusText, 1);
            if (ret != 0) {
                throw JposExceptionEx.getObject(ret, statusCode[0], statusText[0]);
            }
            throw e;
        }

        // wait until the status check ends the positioning, up to 10 s like the other slip waits
        long lStart = System.currentTimeMillis();
        // Polls every 10 ms. The loop ends when checkSlipCondition clears m_bPositioning, either
        // after the slip leaves and returns to the print sensor or when the three sensor bits
        // 0x2000, 0x4000 and 0x40 are all set. After 10000 ms it restores the old side and throws
        // JPOS_E_TIMEOUT.
        while (m_bPositioning) {
            try {
                Thread.sleep(10);
            } catch (Exception e) {
            }
            if (System.currentTimeMillis() - lStart >= 10000) {
                super.m_iSlpPrintSide = iOldSide;
                m_bPositioning = false;
                m_bNowChangeSide = false;
                throw JposExceptionEx.getObject(JPOS_E_TIMEOUT);
            }
        }
        // setSlipConfigration swaps the capability profile for the new side. For side 2 on a
        // printer without both-sides capability, it sets the side to 1 and changes nothing else.
        // The next line then stores iSide anyway, so m_iSlpPrintSide always ends equal to iSide.
        setSlipConfigration(iSide);
        super.m_iSlpPrintSide = iSide;
    }

    @Override
    protected void checkSlipCondition(int iSensor, int iChangedSensor) {

        if ((iChangedSensor & 1) == 1) {
            if ((iSensor & 1) == 1) {
                super.m_bOnSelectSlp = false;
            } else {
                super.m_bOnSelectSlp = true;
            }
        }
        if ((iChangedSensor & 2) == 2) {
            if (m_bScanning) {
                // slip sensor is not updated while scanning
            } else {
                if ((iSensor & 2) == 2) {
                    super.m_bOnSlpPrint = false;
                } else {
                    super.m_bOnSlpPrint = true;
                    // A slip reaching the print sensor makes the slip (4) the current station. The
                    // final block of this method switches back to 2 once the slip is gone.
                    super.m_iCurrentStation = 4;
                }
            }
        }

        // Offline
        if (!super.m_bOnSlpPrint && super.m_bOnSelectSlp) {
            if (!super.m_bOnOffLine) {
                super.m_bOnOffLine = true;
            }
        } else {
            if (super.m_bOnOffLine && ((iSensor & 0x8000000) == 0)) {
                super.m_bOnOffLine = false;
            }
        }

        // Positioning follows a two-step sequence. When the slip leaves the print sensor,
        // m_bNowChangeSide is set. When it reappears, both flags clear. Because m_bPositioning can
        // become false here, the paper-state block below runs in the same call.
        if (m_bPositioning) {
            if (!super.m_bOnSlpPrint) {
                m_bNowChangeSide = true;
            } else {
                if (super.m_bOnSlpPrint && m_bNowChangeSide) {
                    m_bPositioning = false;
                    m_bNowChangeSide = false;
                }
            }

            // With the 0x2000, 0x4000 and 0x40 bits all set, no edge sensor sees paper.
            // Positioning then ends at once, and TOF and BOF are marked absent.
            if (((iSensor & 0x2000) == 0x2000)
                && ((iSensor & 0x4000) == 0x4000)
                && ((iSensor & 0x40) == 0x40)) {
                super.m_bOnSlpTOF = false;
                super.m_bOnSlpBOF = false;
                m_bPositioning = false;
                m_bNowChangeSide = false;
            }
        }

        if (!m_bPositioning) {
            // On side 2 a single bit, 0x40, drives both TOF and BOF. Other sides read TOF from
            // 0x2000 and BOF from 0x4000. For example, on side 1 iSensor = 0x2000 gives TOF false
            // and BOF true.
            if (super.m_iSlpPrintSide != 2) {
                // TOF
                if ((iSensor & 0x2000) == 0x2000) {
                    super.m_bOnSlpTOF = false;
                } else {
                    super.m_bOnSlpTOF = true;
                }

                // BOF
                if ((iSensor & 0x4000) == 0x4000) {
                    super.m_bOnSlpBOF = false;
                } else {
                    super.m_bOnSlpBOF = true;
                }
            } else {
                if ((iSensor & 0x40) == 0x40) {
                    super.m_bOnSlpTOF = false;
                    super.m_bOnSlpBOF = false;
                } else {
                    super.m_bOnSlpTOF = true;
                    super.m_bOnSlpBOF = true;
                }
            }
            // Paper state is checked in priority order: empty when no slip is at the print sensor,
            // near end when the slip is present but TOF is lost, otherwise paper ok. Each event
            // fires only on a transition into that state, or when iChangedSensor is -1.
            if (!super.m_bOnSlpPrint) {
                if ((!super.m_bSlpEmpty) || (iChangedSensor == -1)) {
                    super.m_bSlpEmpty = true;
                    if (m_bDeviceEnabled) {
                        if (super.m_bCapSlpEmptySensor) {
                            // EVENT
                            addEventObject(new StatusUpdateEvent(m_EventSource, 27));
                            // While a slip is being ejected, losing the slip is expected, so the
                            // PTR_ERROR response and the buffer handling are skipped. For port
                            // types other than 3, the printer buffer is cleared only if slip
                            // printing was in progress, and m_bPrintingSlip is then dropped.
                            if (!super.m_bEjectingSlip) {
                                super.m_TransmitResponse.setResponse(0, TransmitResponse.PTR_ERROR);
                                if (m_iPortType != 3) {
                                    if (super.m_bPrintingSlip) {
                                        // clear buffer
                                        sendBufferClearForUSB(true);
                                    }
                                    super.m_bPrintingSlip = false;
                                }
                            }
                        }
                    }
                    super.m_bSlpNearEnd = false;
                }
            } else if (!super.m_bOnSlpTOF) {
                if ((!super.m_bSlpNearEnd) || (iChangedSensor == -1)) {
                    super.m_bSlpNearEnd = true;
                    if (m_bDeviceEnabled) {
                        if (super.m_bCapSlpNearEndSensor) {
                            // EVENT
                            addEventObject(new StatusUpdateEvent(m_EventSource, 28));
                        }
                    }
                }
                super.m_bSlpEmpty = false;
            } else {
                // Event 29 is raised only when leaving a previous empty or near-end state. A
                // steady ok state raises nothing.
                if (super.m_bSlpNearEnd || super.m_bSlpEmpty || (iChangedSensor == -1)) {
                    super.m_bSlpEmpty = false;
                    super.m_bSlpNearEnd = false;
                    if (m_bDeviceEnabled) {
                        if (super.m_bCapSlpEmptySensor || super.m_bCapSlpNearEndSensor) {
                            // EVENT
                            addEventObject(new StatusUpdateEvent(m_EventSource, 29));
                        }
                    }
                }
            }
        }

        // When the slip is at neither the select sensor nor TOF and no scan is running, the slip
        // is treated as removed. The station returns from 4 to 2, the side 1 profile is reapplied
        // and the side is reset to 0.
        if (!super.m_bOnSelectSlp && !super.m_bOnSlpTOF && !m_bScanning) {
            if (super.m_iCurrentStation == 4) {
                super.m_iCurrentStation = 2;
            }
            setSlipConfigration(1);
            super.m_iSlpPrintSide = 0;
        }
    }

    /**
     * Polls the slip flags that checkSlipCondition maintains, every 10 ms, for up to 10000 ms. The
     * checks run in a fixed order, so a slip at the print sensor wins over a lost TOF, and both
     * win over the 0x8000000 bit in the ASB data. Power off ends the wait with an exception rather
     * than a return value.
     */
    protected int checkSlipForm() throws JposException {
        // returns 0, 1 or 2 for the detected slip state, -1 on timeout
        int iRet = -1;

        // timeout
        long current = System.currentTimeMillis();

        do {
            // slip paper
            if (super.m_bOnSlpPrint) {
                iRet = 0;
                break;
            }
            if (!super.m_bOnSlpTOF) {
                iRet = 1;
                break;
            }
            // printer power off
            if (super.m_bPowerOff) {
                int statusCode[] = new int[1];
                String statusText[] = {""};
                int ret = super.m_ErrorCheck.checkError(super.m_iCurrentStation, statusCode, statusText, 1);
                if (ret != 0) {
                    // As in actualChangePrintSide, a non-zero checkError result is thrown in
                    // preference to the plain error 108.
                    throw JposExceptionEx.getObject(ret, statusCode[0], statusText[0]);
                }
                throw JposExceptionEx.getObject(108, "");
            }

            int status = super.m_InputControl.getASBData();

            if ((0x8000000 & status) == 0x8000000) {
                iRet = 2;
                break;
            }

            CommonService.sleep(10);

            // The elapsed time is checked after the sleep, so every call makes at least one full
            // pass of checks before it can return -1.
            if ((System.currentTimeMillis() - current) >= 10000) {
                break;
            }
        } while (true);

        return iRet;
    }

    /**
     * Handles command 110 itself and passes every other command to the base class unchanged. The
     * method is synchronized like the other public setters here, so a bitmap type change cannot
     * interleave with them.
     */
    public synchronized void directIO(int command, int[] pData, Object pString) throws JposException {
        checkOpenClaimEnable();

        switch (command) {
            case 110:
                // select bitmap type
                int MAX = 3;
                if ((pData == null) || (pData.length==0)) {
                    throw JposExceptionEx.getObject(106, 7002);
                }
                // Only 0 to 3 are accepted, and only bit 0 decides the result. For example, 1 and
                // 3 set both stations to 128, while 0 and 2 set the receipt to 2 and the slip to
                // 1.
                if ((pData[0] > MAX) || (pData[0] < 0)) {
                    throw JposExceptionEx.getObject(106, 1006);
                }

                if ((pData[0] & 1) == 1) {
                    super.m_iCurrentSetBitmapType[0] = 128;
                    super.m_iCurrentSetBitmapType[2] = 128;
                } else {
                    super.m_iCurrentSetBitmapType[0] = 2;
                    super.m_iCurrentSetBitmapType[2] = 1;
                }
                break;

            default:
                super.directIO(command, pData, pString);
                break;
        }

    }

    @Override
    public int getSlpLineChars() throws JposException {
        checkOpenClaimEnable();
        int iLineChars = 0;

        if (!super.m_bCapSlpPresent) {
            throw JposExceptionEx.getObject(106, 1007);
        }
        // On side 2 the width is fixed at 40 characters. setSlpLineChars never stores a value for
        // that side, so this reading ignores any earlier setting.
        if (super.m_iSlpPrintSide == 2) {
            iLineChars = 40;
        } else {
            return super.getSlpLineChars();
        }
        return iLineChars;
    }

    @Override
    public int getSlpLineSpacing() throws JposException {
        checkOpenClaimEnable();

        if (!super.m_bCapSlpPresent) {
            throw JposExceptionEx.getObject(106, 1007);
        }
        int iLinesPh = 0;
        // On side 2 a fixed spacing of 10 is converted with the slip vertical DPI. Otherwise the
        // stored slip spacing m_iLineSpacing[2] is used, which setSlpLineSpacing does not change
        // while side 2 is active.
        if (super.m_iSlpPrintSide == 2) {
            iLinesPh = changeMapMode(10, super.m_StationSetting[2].getVDPI());
        } else {
            iLinesPh = changeMapMode(super.m_iLineSpacing[2], super.m_StationSetting[2].getVDPI());
        }
        return iLinesPh;
    }

    /**
     * Applies values read from PrinterInfo. Both-sides capability follows getHaveEP, and the kanji
     * type selects the character set, capability and code page from the same table used in
     * setSpecificProperties. A kanji type outside 0 to 3 leaves the earlier character-set values
     * in place.
     */
    protected void initVartieties() throws JposException {
        if (super.m_PrinterInfo.getHaveEP()) {
            super.m_bCapSlpBothSidesPrint = true;
        } else {
            super.m_bCapSlpBothSidesPrint = false;
        }
        super.m_iKanjiType = super.m_PrinterInfo.getKanjiType();
        switch (super.m_iKanjiType) {
            case 0:
                super.m_strCharacterSetList = "";
                super.m_iCapCharacterSet = 998;
                super.m_iCharacterSet = 437;
                super.m_iCodePage = 0;
                break;
            case 1:
                super.m_strCharacterSetList = "";
                super.m_iCapCharacterSet = 11;
                super.m_iCharacterSet = 932;
                super.m_iCodePage = 6;
                break;
            case 2:
                super.m_strCharacterSetList = "";
                super.m_iCapCharacterSet = 11;
                super.m_iCharacterSet = 936;
                super.m_iCodePage = 7;
                break;
            case 3:
                super.m_strCharacterSetList = "";
                super.m_iCapCharacterSet = 11;
                super.m_iCharacterSet = 950;
                super.m_iCodePage = 8;
                break;

            default:
                break;
        }

        // setting
        super.m_PrinterSetting.setCharacterSet(super.m_iCharacterSet);

        // The kanji flag is written into both station command sets here as well as in
        // setJposSetting, so the type read from PrinterInfo takes effect in the station settings.
        super.m_StationSetting[0].m_SetCmd.m_bKanji = (super.m_iKanjiType != 0);
        super.m_StationSetting[2].m_SetCmd.m_bKanji = (super.m_iKanjiType != 0);

        // The receipt symbology list is replaced only for ROM versions above 8 with no kanji.
        if ((super.m_PrinterInfo.getRomVersion() > 8) && (super.m_iKanjiType == 0)) {
            super.m_strSupportSymbology[0] = "";
        }

        // older firmware falls back from transmit type 2
        if (super.m_iTransmitType == 2) {
            if (super.m_PrinterInfo.getRomVersion() < 6) {
                if (!super.m_bInputWait) {
                    // sync
                    super.m_iTransmitType = 0;
                } else {
                    // async
                    super.m_iTransmitType = 1;
                }
            }
        }
    }

    /**
     * Rejects slip bitmaps while side 2 is active, consistent with setSlipConfigration setting
     * every slip bitmap capability to 0 for that side. Other stations and sides go straight to the
     * base implementation.
     */
    public synchronized void setBitmap(int iBitmapNumber, int iStation, String sFileName, int iWidth, int iAlignment) throws JposException {
        checkOpenClaimEnable();

        if (iStation == 4) {
            if (super.m_iSlpPrintSide == 2) {
                throw JposExceptionEx.getObject(106, "");
            }
        }
        super.setBitmap(iBitmapNumber, iStation, sFileName, iWidth, iAlignment);
    }

    protected void setCommonProperties() {
        // The base defaults are set first so that the assignments below override them. Both-sides
        // printing starts false here, and initVartieties later turns it on from getHaveEP.
        super.setCommonProperties();

        super.m_bCapCoverSensor = true;

        super.m_bCapTransaction = true;

        // receipt
        super.m_bCapRecPresent = true;
        super.m_bCapRecBarCode = true;
        super.m_bCapRecBitmap = true;
        super.m_bCapRecBold = true;
        super.m_bCapRecDhigh = true;
        super.m_bCapRecDwide = true;
        super.m_bCapRecDwideDhigh = true;
        super.m_bCapRecEmptySensor = true;
        super.m_bCapRecLeft90 = true;
        super.m_bCapRecNearEndSensor = true;
        super.m_bCapRecPapercut = true;
        super.m_bCapRecRight90 = true;
        super.m_bCapRecRotate180 = true;
        super.m_bCapRecUnderline = true;
        super.m_iCapRecColor = 1;

        // slip
        super.m_bCapSlpBitmap = true;
        super.m_bCapSlpBarCode = true;
        super.m_bCapSlpBold = true;
        super.m_bCapSlpDhigh = true;
        super.m_bCapSlpDwide = true;
        super.m_bCapSlpDwideDhigh = true;
        super.m_bCapSlpEmptySensor = true;
        super.m_bCapSlpFullslip = true;
        super.m_bCapSlpNearEndSensor = true;
        super.m_bCapSlpPresent = true;
        super.m_bCapSlpLeft90 = true;
        super.m_bCapSlpRight90 = true;
        super.m_bCapSlpRotate180 = true;
        super.m_bCapSlpUnderline = true;
        super.m_iCapSlpColor = 1;
        super.m_bCapSlpBothSidesPrint = false;
    }

    /**
     * Fills the receipt and slip StationSetting objects and their command sets, then picks the
     * transmit type and bitmap and download limits. It reads m_iPaperSize, m_iRecLineWidth,
     * m_iSlpLineWidth and m_iLineSpacing, so the station settings match setSpecificProperties only
     * if that method has already run.
     */
    protected void setJposSetting() {
        // printer
        super.m_PrinterSetting.setCharacterSet(super.m_iCharacterSet);
        super.m_PrinterSetting.setInternational(false);
        super.m_PrinterSetting.setStopPrintingSensor(0xfc);

        // receipt
        super.m_StationSetting[0].set2Color(false);
        super.m_StationSetting[0].setCharcterInfomation(12, 24, 21);
        super.m_StationSetting[0].setDPIInfomation(180, 180, 2, 1);
        super.m_StationSetting[0].setLetterQuality(false);
        super.m_StationSetting[0].setLineChars(0);
        super.m_StationSetting[0].setLineInfomation(super.m_iRecLineWidth, super.m_iLineSpacing[0], super.m_iRecSidewaysMaxChars);

        super.m_StationSetting[0].setPaperSize(super.m_iPaperSize);

        super.m_StationSetting[0].setRotate180Infomation(true, true, true);

        super.m_StationSetting[0].setSidewayInfomation(true, true, true);

        super.m_StationSetting[0].setDoubleCharcterInfomation(24, 24, 21);

        super.m_StationSetting[0].setCanCR(false);

        // slip
        super.m_StationSetting[2].set2Color(false);
        super.m_StationSetting[2].setCharcterInfomation(6, 9, 9);
        super.m_StationSetting[2].setDPIInfomation(72, 80, 2, 2);
        super.m_StationSetting[2].setLetterQuality(false);
        super.m_StationSetting[2].setLineChars(0);
        // These slip values are the side 1 defaults. setSlipConfigration restores the same line
        // information, DPI, rotate and sideways settings when it returns to any side other than 2.
        super.m_StationSetting[2].setLineInfomation(super.m_iSlpLineWidth, super.m_iLineSpacing[2], super.m_iSlpSidewaysMaxChars);
        super.m_StationSetting[2].setPaperSize(0);

        super.m_StationSetting[2].setRotate180Infomation(true, true, true);

        super.m_StationSetting[2].setSidewayInfomation(true, false, true);

        super.m_StationSetting[2].setDoubleCharcterInfomation(8, 16, 16);

        super.m_StationSetting[2].setCanCR(true);

        super.m_PrinterTransInfo.setSameLetterQuality(false);

        // receipt
        super.m_StationSetting[0].m_SetCmd.m_strFont = "";
        super.m_StationSetting[0].m_SetCmd.m_strFontForDouble = null;
        super.m_StationSetting[0].m_SetCmd.m_strLineSpace = "";
        super.m_StationSetting[0].m_SetCmd.m_strBasePich = "";
        super.m_StationSetting[0].m_SetCmd.m_strHighQuality = "";
        super.m_StationSetting[0].m_SetCmd.m_strLowQuality = "";
        super.m_StationSetting[0].m_SetCmd.m_strCutter = "";
        super.m_StationSetting[0].m_SetCmd.m_strStamp = null;
        super.m_StationSetting[0].m_SetCmd.m_BitmapInfo[0] = null;
        super.m_StationSetting[0].m_SetCmd.m_BitmapInfo[1] = null;
        super.m_StationSetting[0].m_SetCmd.m_strTopLogo = "";
        super.m_StationSetting[0].m_SetCmd.m_strBottomLogo = "";
        super.m_StationSetting[0].m_SetCmd.m_strLineFeed = "";
        super.m_StationSetting[0].m_SetCmd.m_strUnitFeed = "";
        super.m_StationSetting[0].m_SetCmd.m_strReverseFeed = null;
        super.m_StationSetting[0].m_SetCmd.m_strFontType = null;
        super.m_StationSetting[0].m_SetCmd.m_strBold = "";
        super.m_StationSetting[0].m_SetCmd.m_strUnderLine = "";
        super.m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble = "";
        super.m_StationSetting[0].m_SetCmd.m_strColor = null;
        super.m_StationSetting[0].m_SetCmd.m_strReverse = "";
        super.m_StationSetting[0].m_SetCmd.m_strFontSize = "";
        super.m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble = null;
        super.m_StationSetting[0].m_SetCmd.m_strAlignment = "";
        super.m_StationSetting[0].m_SetCmd.m_strLeftMargin = "";
        super.m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet = "";
        super.m_StationSetting[0].m_SetCmd.m_strSelectSheet = "";
        super.m_StationSetting[0].m_SetCmd.m_strCharHeight = null;
        super.m_StationSetting[0].m_SetCmd.m_bLetterQuality = false;

        super.m_StationSetting[0].m_SetCmd.m_iMaxFontWidth = 8;
        super.m_StationSetting[0].m_SetCmd.m_iMaxFontHeight = 8;

        super.m_StationSetting[0].m_SetCmd.m_iMaxUnderLine = 2;
        super.m_StationSetting[0].m_SetCmd.m_bKanji = (super.m_iKanjiType != 0);

        super.m_StationSetting[0].m_SetCmd.m_b2Color = false;
        super.m_StationSetting[0].m_SetCmd.resetAll();

        // slip

        super.m_StationSetting[2].m_SetCmd.m_strFont = "";
        super.m_StationSetting[2].m_SetCmd.m_strFontForDouble = null;
        super.m_StationSetting[2].m_SetCmd.m_strLineSpace = "";
        super.m_StationSetting[2].m_SetCmd.m_strBasePich = "";
        super.m_StationSetting[2].m_SetCmd.m_strHighQuality = "";
        super.m_StationSetting[2].m_SetCmd.m_strLowQuality = "";
        super.m_StationSetting[2].m_SetCmd.m_strCutter = null;
        super.m_StationSetting[2].m_SetCmd.m_strStamp = null;
        super.m_StationSetting[2].m_SetCmd.m_BitmapInfo[0] = null;
        super.m_StationSetting[2].m_SetCmd.m_BitmapInfo[1] = null;
        super.m_StationSetting[2].m_SetCmd.m_strTopLogo = "";
        super.m_StationSetting[2].m_SetCmd.m_strBottomLogo = "";
        super.m_StationSetting[2].m_SetCmd.m_strLineFeed = "";
        super.m_StationSetting[2].m_SetCmd.m_strUnitFeed = "";
        super.m_StationSetting[2].m_SetCmd.m_strReverseFeed = "";
        super.m_StationSetting[2].m_SetCmd.m_strFontType = null;
        super.m_StationSetting[2].m_SetCmd.m_strBold = "";
        super.m_StationSetting[2].m_SetCmd.m_strUnderLine = "";
        super.m_StationSetting[2].m_SetCmd.m_strUnderLineForDouble = "";
        super.m_StationSetting[2].m_SetCmd.m_strColor = null;
        super.m_StationSetting[2].m_SetCmd.m_strReverse = null;
        super.m_StationSetting[2].m_SetCmd.m_strFontSize = "";
        super.m_StationSetting[2].m_SetCmd.m_strFontSizeForDouble = null;
        super.m_StationSetting[2].m_SetCmd.m_strAlignment = "";
        super.m_StationSetting[2].m_SetCmd.m_strLeftMargin = "";
        super.m_StationSetting[2].m_SetCmd.m_strChangeSettigSheet = "";
        super.m_StationSetting[2].m_SetCmd.m_strSelectSheet = "";
        super.m_StationSetting[2].m_SetCmd.m_strCharHeight = null;

        if (super.m_bReverseEject) {
            super.m_StationSetting[2].m_SetCmd.m_strReverseEject = "";
        } else {
            super.m_StationSetting[2].m_SetCmd.m_strReverseEject = "";
        }

        super.m_StationSetting[2].m_SetCmd.m_bLetterQuality = false;

        super.m_StationSetting[2].m_SetCmd.m_iMaxFontWidth = 2;
        super.m_StationSetting[2].m_SetCmd.m_iMaxFontHeight = 2;

        super.m_StationSetting[2].m_SetCmd.m_iMaxUnderLine = 1;
        super.m_StationSetting[2].m_SetCmd.m_bKanji = (super.m_iKanjiType != 0);

        super.m_StationSetting[2].m_SetCmd.m_b2Color = false;
        super.m_StationSetting[2].m_SetCmd.resetAll();

        // Common

        if (m_iPortType == 3) {
            if (!super.m_bInputWait) {
                // sync
                super.m_iTransmitType = 0;
            } else {
                // async
                super.m_iTransmitType = 1;
            }
        } else {
            super.m_iTransmitType = 2;
        }

        super.m_iStationType[0] = 1;
        super.m_iStationType[2] = 0;

        super.m_iCurrentBitmapType[0] = 2;
        super.m_iCurrentSetBitmapType[0] = 128;
        super.m_StationSetting[0].m_SetCmd.m_iCapBitmap = 131;
        super.m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap = 131;
        super.m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = 131;

        super.m_iCurrentBitmapType[2] = 1;
        super.m_iCurrentSetBitmapType[2] = 128;
        super.m_StationSetting[2].m_SetCmd.m_iCapBitmap = 129;
        super.m_StationSetting[2].m_SetCmd.m_iCapRotate180Bitmap = 129;
        super.m_StationSetting[2].m_SetCmd.m_iCapSidewayBitmap = 129;

        // m_bSetDownload is indexed by station type, not by station slot. With the types above,
        // the receipt uses entry 1 and the slip uses entry 0.
        super.m_bSetDownload[super.m_iStationType[0]] = false;
        super.m_bSetDownload[super.m_iStationType[2]] = false;

        super.m_iMaxDownloadWidth[0] = 0xff;
        super.m_iMaxDownloadHeight[0] = 0x30;
        super.m_iMaxDownloadSize[0] = 1536;

        super.m_iMaxDownloadWidth[2] = 0xff;
        super.m_iMaxDownloadHeight[2] = 0xff;
        super.m_iMaxDownloadSize[2] = 0x200;

        super.m_bHalfToon = false;
    }

    /**
     * Font type 0 gives a 24-dot line with 12 x 24 characters, and font type 1 gives a 17-dot line
     * with 9 x 17 characters. Any other font type leaves both the line height and the character
     * information unchanged.
     */
    protected void setRecCharcterFontInfo() {
        switch (super.m_iCharFontType[0]) {
            case 0:
                super.m_iLineHeight[0] = 24;
                super.m_StationSetting[0].setCharcterInfomation(12, 24, 21);
                break;
            case 1:
                super.m_iLineHeight[0] = 17;
                super.m_StationSetting[0].setCharcterInfomation(9, 17, 16);
                break;
            default:
                break;
        }

    }

    /**
     * Swaps the slip between a reduced side 2 profile and the full profile used for every other
     * side value. When both-sides printing is not supported, a request for side 2 only sets the
     * side to 1 and keeps the current profile.
     */
    public void setSlipConfigration(int iSide) {
        if ((!super.m_bCapSlpBothSidesPrint) && (iSide == 2)) {
            super.m_iSlpPrintSide = 1;
            return;
        }

        if (iSide == 2) {
            super.m_bCapSlpNearEndSensor = true;
            super.m_bCapSlpBold = false;
            super.m_bCapSlpDhigh = false;
            super.m_bCapSlpDwide = false;
            super.m_bCapSlpDwideDhigh = false;

            super.m_bCapSlpLeft90 = false;
            super.m_bCapSlpRight90 = false;

            super.m_bCapSlpUnderline = false;

            super.m_bCapSlpBarCode = false;
            // For side 2 the bar code station drops from 6 to 2, so bar codes remain for the
            // receipt only.
            super.m_iCapBarCodeStation = 2;

            super.m_strSlpLineCharsList = "";
            super.m_iLineHeight[2] = 7;
            super.m_iSlpLineWidth = 240;
            super.m_iSlpLinesNearEndToEnd = 140;
            super.m_iSlpSidewaysMaxChars = 0;
            super.m_iSlpSidewaysMaxLines = 0;

            super.m_strSlpBarCodeRotationList = "";

            super.m_StationSetting[2].setDPIInfomation(72, 127, 2, 1);
            // setLineInfomation reads m_iSlpLineWidth and m_iSlpSidewaysMaxChars, so it must
            // follow the assignments above. It then gets 240 and 0 for side 2, and 270 and 704 in
            // the other branch.
            super.m_StationSetting[2].setLineInfomation(super.m_iSlpLineWidth, super.m_iLineSpacing[2], super.m_iSlpSidewaysMaxChars);
            super.m_StationSetting[2].m_SetCmd.m_strBold = null;
            super.m_StationSetting[2].m_SetCmd.m_strUnderLine = null;
            super.m_StationSetting[2].m_SetCmd.m_strUnderLineForDouble = null;
            super.m_StationSetting[2].m_SetCmd.m_strAlignment = null;
            super.m_StationSetting[2].m_SetCmd.m_strLeftMargin = null;

            super.m_StationSetting[2].setRotate180Infomation(true, false, false);

            super.m_StationSetting[2].setSidewayInfomation(true, false, false);

            // All three slip bitmap capabilities become 0 on side 2, matching the rejection in
            // setBitmap. The other branch restores 129, the value setJposSetting starts with.
            super.m_StationSetting[2].m_SetCmd.m_iCapBitmap = 0;
            super.m_StationSetting[2].m_SetCmd.m_iCapRotate180Bitmap = 0;
            super.m_StationSetting[2].m_SetCmd.m_iCapSidewayBitmap = 0;

            super.m_StationSetting[2].m_SetCmd.m_iMaxFontWidth = 1;
            super.m_StationSetting[2].m_SetCmd.m_iMaxFontHeight = 1;
        } else {
            // These values match those set by setCommonProperties, setSpecificProperties and
            // setJposSetting, so returning from side 2 restores the start-up slip profile. The
            // slip line chars (45) and spacing (12) are not touched here.
            super.m_bCapSlpNearEndSensor = true;
            super.m_bCapSlpBold = true;
            super.m_bCapSlpDhigh = true;
            super.m_bCapSlpDwide = true;
            super.m_bCapSlpDwideDhigh = true;

            super.m_bCapSlpLeft90 = true;
            super.m_bCapSlpRight90 = true;

            super.m_bCapSlpUnderline = true;

            super.m_bCapSlpBarCode = true;
            super.m_iCapBarCodeStation = 6;

            super.m_strSlpLineCharsList = "";
            super.m_iLineHeight[2] = 9;
            super.m_iSlpLineWidth = 270;
            super.m_iSlpLinesNearEndToEnd = 167;
            super.m_iSlpSidewaysMaxChars = 704;
            super.m_iSlpSidewaysMaxLines = 270;

            super.m_strSlpBarCodeRotationList = "";

            super.m_StationSetting[2].setLineInfomation(super.m_iSlpLineWidth, super.m_iLineSpacing[2], super.m_iSlpSidewaysMaxChars);

            super.m_StationSetting[2].setDPIInfomation(72, 80, 2, 2);

            super.m_StationSetting[2].m_SetCmd.m_strFont = "";
            super.m_StationSetting[2].m_SetCmd.m_strBold = "";
            super.m_StationSetting[2].m_SetCmd.m_strUnderLine = "";
            super.m_StationSetting[2].m_SetCmd.m_strUnderLineForDouble = "";
            super.m_StationSetting[2].m_SetCmd.m_strAlignment = "";
            super.m_StationSetting[2].m_SetCmd.m_strLeftMargin = "";

            super.m_StationSetting[2].setRotate180Infomation(true, true, true);

            super.m_StationSetting[2].setSidewayInfomation(true, false, true);

            super.m_StationSetting[2].m_SetCmd.m_iCapBitmap = 129;
            super.m_StationSetting[2].m_SetCmd.m_iCapRotate180Bitmap = 129;
            super.m_StationSetting[2].m_SetCmd.m_iCapSidewayBitmap = 129;

            super.m_StationSetting[2].m_SetCmd.m_iMaxFontWidth = 2;
            super.m_StationSetting[2].m_SetCmd.m_iMaxFontHeight = 2;

        }
    }

    /**
     * Sets the positioning flag and the side directly, without calling setSlipConfigration.
     * Raising the flag marks side 2. Clearing it chooses side 1 if a slip is at the print sensor,
     * otherwise 0.
     */
    public void setSlipPositioningFlag(boolean position) {
        this.m_bPositioning = position;

        if (position) {
            super.m_iSlpPrintSide = 2;
        } else {
            if (super.m_bOnSlpPrint) {
                super.m_iSlpPrintSide = 1;
            } else {
                super.m_iSlpPrintSide = 0;
            }
        }
    }

    protected void setSlpCharcterFontInfo() {
        // Only font type 0 (6, 9, 9) is handled for the slip. Other types keep the current
        // character information.
        switch (super.m_iCharFontType[2]) {
            case 0:
                super.m_StationSetting[2].setCharcterInfomation(6, 9, 9);
                break;
            default:
                break;
        }

    }

    public synchronized void setSlpLineChars(int iLineChars) throws JposException {
        checkOpenClaimEnable();
        if (!super.m_bCapSlpPresent) {
            throw JposExceptionEx.getObject(106, 1007);
        }

        // On side 2 any value up to 40 returns without being stored, and getSlpLineChars keeps
        // reporting 40. For example, 30 is accepted but not applied, while 41 is rejected with
        // 7001.
        if (super.m_iSlpPrintSide == 2) {
            if (iLineChars > 40) {
                throw JposExceptionEx.getObject(106, 7001);
            } else {
                return;
            }
        }
        super.setSlpLineChars(iLineChars);
    }

    public synchronized void setSlpLineSpacing(int iLineSpacing) throws JposException {
        checkOpenClaimEnable();

        if (!super.m_bCapSlpPresent) {
            throw JposExceptionEx.getObject(106, 1007);
        }

        // Non-positive spacing is rejected before the side check, so it fails on every side. A
        // valid value given on side 2 is dropped, and getSlpLineSpacing keeps reporting the fixed
        // 10.
        if (iLineSpacing <= 0) {
            throw JposExceptionEx.getObject(106, 7001);
        }

        if (super.m_iSlpPrintSide == 2) {
            return;
        }
        super.setSlpLineSpacing(iLineSpacing);
    }

    /**
     * Sets the starting character-set, receipt and slip property values. The kanji table repeats
     * the one in initVartieties, which may later overwrite it from PrinterInfo.
     */
    protected void setSpecificProperties() {
        // kanji specific
        switch (super.m_iKanjiType) {
            case 0:
                super.m_strCharacterSetList = "";
                super.m_iCapCharacterSet = 998;
                super.m_iCharacterSet = 437;
                super.m_iCodePage = 0;
                break;
            case 1:
                super.m_strCharacterSetList = "";
                super.m_iCapCharacterSet = 11;
                super.m_iCharacterSet = 932;
                super.m_iCodePage = 6;
                break;
            case 2:
                super.m_strCharacterSetList = "";
                super.m_iCapCharacterSet = 11;
                super.m_iCharacterSet = 936;
                super.m_iCodePage = 7;
                break;
            case 3:
                super.m_strCharacterSetList = "";
                super.m_iCapCharacterSet = 11;
                super.m_iCharacterSet = 950;
                super.m_iCodePage = 8;
                break;

            default:
                break;
        }

        // Only 58 is kept as a paper size. Any other value, including 0, is normalized to 80. For
        // example, 76 becomes 80 with 42 characters and a line width of 512.
        switch (super.m_iPaperSize) {
            case 58:
                super.m_iLineChars[0] = 30;
                super.m_strRecLineCharsList = "";
                super.m_iRecLineWidth = 360;
                super.m_iRecSidewaysMaxLines = 360;
                break;

            default:
                super.m_iPaperSize = 80;
                super.m_iLineChars[0] = 42;
                super.m_strRecLineCharsList = "";
                super.m_iRecLineWidth = 512;
                super.m_iRecSidewaysMaxLines = 512;
                break;
        }

        // receipt
        super.m_iLineHeight[0] = 24;
        super.m_iLineSpacing[0] = 30;
        super.m_iRecLinesToPaperCut = 109;
        super.m_iRecSidewaysMaxChars = 831;

        super.m_strRecBarCodeRotationList = "";

        // slip
        super.m_iLineChars[2] = 45;
        super.m_strSlpLineCharsList = "";

        super.m_iLineHeight[2] = 9;
        super.m_iLineSpacing[2] = 12;
        super.m_iSlpLineWidth = 270;
        super.m_iSlpLinesNearEndToEnd = 167;
        super.m_iSlpSidewaysMaxChars = 704;
        super.m_iSlpSidewaysMaxLines = 270;

        super.m_strSlpBarCodeRotationList = "";

    }

}
