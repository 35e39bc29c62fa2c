/*
 * Printer service whose station, bitmap-station and barcode-station values are all 2. It is built
 * on the base service's setup hooks, and every station-setting access uses index 0.
 * setSpecificProperties and initVartieties choose the character set from the kanji type and call
 * setCharInfo, which derives line and sideways limits from the paper size. setJposSetting copies
 * those limits into station 0 and fills its command table, so it reads whatever setCharInfo last
 * stored. directIO rejects bitmap-type selection, handles half-tone/color mode and high-quality
 * printing itself, and forwards every other code to the base service.
 */
package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class J2000 extends BasePrinterService
{
    public J2000()
    {
        // Only index 0 of the station-setting and transmit-info arrays is created here, matching
        // the single station this class configures.
        m_bASBSupport = true;
        m_bInkASBSupport = true;
        m_StationSetting[0] = new StationSetting(2);
        m_PrinterTransInfo.m_TransmitInfo[0] = new TransmitInfo();
        m_strDeviceServiceDescription = "";
        m_iDeviceServiceVersion = 1005112;
        m_strPhysicalDeviceDescription = "";
        m_iPtrStations = 2;
        m_iCapBitmapStation = 2;
        m_iCapBarCodeStation = 2;
        m_strSupportSymbology[0] = "";
    }

    public synchronized void directIO(int iData, int iDate[], Object object) throws JposException
    {
        checkOpenClaimEnable();
        switch(iData)
        {
        // Bitmap-type selection is not supported: code 110 always fails with 1006, after the
        // open/claim/enable check has passed.
        case 110:
            throw JposExceptionEx.getObject(106, 1006);

        case 111:
            // Accepts 0 to 3 with two-color capability, otherwise 0 to 1. Bit 0 sets half-tone,
            // and bit 1 copies m_iColorMode into station 0's current color mode, otherwise it is
            // cleared. No bitmap types are touched; for example, 2 selects color without
            // half-tone.
            int maxvalue = 3;
            int iok = 0;
            if(m_bCapRec2Color == false)
                maxvalue = 1;
            if(iDate == null || iDate.length == 0)
                throw JposExceptionEx.getObject(106, 7002);
            if(iDate[0] > maxvalue || iDate[0] < 0)
                throw JposExceptionEx.getObject(106, 1006);
            if((iDate[0] & 1) == 1)
                m_bHalfToon = true;
            else
                m_bHalfToon = false;
            if((iDate[0] & 2) == 2)
                m_iCurrentColorMode[iok] = m_iColorMode;
            else
                m_iCurrentColorMode[iok] = 0;
            break;

        case 119:
            // Any nonzero first element turns high-quality printing on, so {0} turns it off and
            // {5} turns it on. A null or empty array fails with 7001, unlike the 7002 used by code
            // 111.
            if(iDate != null && iDate.length >= 1)
                if(iDate[0] == 0)
                    m_bHighQualityPrintting = false;
                else
                    m_bHighQualityPrintting = true;
            else
                throw JposExceptionEx.getObject(106, 7001);
            break;

        default:
            super.directIO( iData, iDate, object );
            break;
        }
    }

    protected void initVartieties() throws JposException
    {
        // Character information is rebuilt only when the printer reports a kanji type different
        // from the cached one, and an unlisted type keeps the previous character set. The printer
        // setting and station kanji flag below are refreshed on every call regardless.
        if(m_iKanjiType != m_PrinterInfo.getKanjiType())
        {
            m_iKanjiType = m_PrinterInfo.getKanjiType();
            setCharInfo(m_iKanjiType == 1);
            switch(m_iKanjiType)
            {
            case 0:
                m_strCharacterSetList = "";
                m_iCapCharacterSet = 998;
                m_iCharacterSet = 437;
                m_iCodePage = 0;
                break;

            case 1:
                m_strCharacterSetList = "";
                m_iCapCharacterSet = 11;
                m_iCharacterSet = 932;
                m_iCodePage = 6;
                break;

            case 2:
                m_strCharacterSetList = "";
                m_iCapCharacterSet = 11;
                m_iCharacterSet = 936;
                m_iCodePage = 7;
                break;

            case 3:
                m_strCharacterSetList = "";
                m_iCapCharacterSet = 11;
                m_iCharacterSet = 950;
                m_iCodePage = 8;
                break;
            }
            // Kanji types get an empty double-size font string, while type 0 sets it to null.
            if(m_iKanjiType != 0)
                m_StationSetting[0].m_SetCmd.m_strFontForDouble = "";
            else
                m_StationSetting[0].m_SetCmd.m_strFontForDouble = null;
        }
        m_PrinterSetting.setCharacterSet(m_iCharacterSet);
        m_StationSetting[0].m_SetCmd.m_bKanji = m_iKanjiType != 0;
    }

    /**
     * In both branches, the paper size picks the receipt layout, and sideways lines always equal
     * the line width. 58 gives 30 characters on a line width of 360, 70 gives 36 on 432, and 82
     * gives 42 on 512. Any other size is rewritten to 76 with 40 characters on 480; for example, a
     * stored 80 becomes 76 with a sideways limit of 888.
     */
    protected void setCharInfo(boolean flag)
    {
        if(flag)
            switch(m_iPaperSize)
            {
            case 58: // ':'
                m_iLineChars[0] = 30;
                m_strRecLineCharsList = "";
                m_iRecLineWidth = 360;
                m_iRecSidewaysMaxLines = m_iRecLineWidth;
                m_iRecSidewaysMaxChars = 1184;
                break;

            case 70: // 'F'
                m_iLineChars[0] = 36;
                m_strRecLineCharsList = "";
                m_iRecLineWidth = 432;
                m_iRecSidewaysMaxLines = m_iRecLineWidth;
                m_iRecSidewaysMaxChars = 984;
                break;

            case 82: // 'R'
                m_iLineChars[0] = 42;
                m_strRecLineCharsList = "";
                m_iRecLineWidth = 512;
                m_iRecSidewaysMaxLines = m_iRecLineWidth;
                m_iRecSidewaysMaxChars = 832;
                break;

            default:
                m_iPaperSize = 76;
                m_iLineChars[0] = 40;
                m_strRecLineCharsList = "";
                m_iRecLineWidth = 480;
                m_iRecSidewaysMaxLines = m_iRecLineWidth;
                m_iRecSidewaysMaxChars = 888;
                break;
            }
        else
            switch(m_iPaperSize)
            {
            case 58: // ':'
                m_iLineChars[0] = 30;
                m_strRecLineCharsList = "";
                m_iRecLineWidth = 360;
                m_iRecSidewaysMaxLines = m_iRecLineWidth;
                m_iRecSidewaysMaxChars = 1184;
                break;

            case 70: // 'F'
                m_iLineChars[0] = 36;
                m_strRecLineCharsList = "";
                m_iRecLineWidth = 432;
                m_iRecSidewaysMaxLines = m_iRecLineWidth;
                m_iRecSidewaysMaxChars = 984;
                break;

            case 82: // 'R'
                m_iLineChars[0] = 42;
                m_strRecLineCharsList = "";
                m_iRecLineWidth = 512;
                m_iRecSidewaysMaxLines = m_iRecLineWidth;
                m_iRecSidewaysMaxChars = 832;
                break;

            default:
                m_iPaperSize = 76;
                m_iLineChars[0] = 40;
                m_strRecLineCharsList = "";
                m_iRecLineWidth = 480;
                m_iRecSidewaysMaxLines = m_iRecLineWidth;
                m_iRecSidewaysMaxChars = 888;
                break;
            }
    }

    /**
     * After the base defaults, switches on the cover, transaction and receipt capabilities and
     * fixes color capability at 1.
     */
    protected void setCommonProperties()
    {
        super.setCommonProperties();
        m_bCapCoverSensor = true;
        m_bCapTransaction = true;
        m_bCapRecPresent = true;
        m_bCapRecBarCode = true;
        m_bCapRecBitmap = true;
        m_bCapRecBold = true;
        m_bCapRecDhigh = true;
        m_bCapRecDwide = true;
        m_bCapRecDwideDhigh = true;
        m_bCapRecEmptySensor = true;
        m_bCapRecLeft90 = true;
        m_bCapRecNearEndSensor = true;
        m_bCapRecPapercut = true;
        m_bCapRecRight90 = true;
        m_bCapRecRotate180 = true;
        m_bCapRecUnderline = true;
        m_iCapRecColor = 1;
        m_iCapRecCartridgeSensor = 15;
    }


    /**
     * Does not call the base version; station 0 is configured entirely here. The line information
     * takes m_iRecLineWidth, m_iLineSpacing[0] and m_iRecSidewaysMaxChars as they stand, which
     * setCharInfo and setSpecificProperties fill.
     */
    protected void setJposSetting()
    {
        m_PrinterSetting.setCharacterSet(m_iCharacterSet);
        m_PrinterSetting.setInternational(false);
        m_PrinterSetting.setStopPrintingSensor(0);
        // Two-color is forced off both on the service and in station 0's settings.
        m_b2Color = false;
        m_StationSetting[0].set2Color(false);
        m_StationSetting[0].setCharcterInfomation(12, 24, 21);
        m_StationSetting[0].setDPIInfomation(180, 180, 2, 1);
        m_StationSetting[0].setLetterQuality(false);
        m_StationSetting[0].setLineChars(0);
        m_StationSetting[0].setLineInfomation(m_iRecLineWidth, m_iLineSpacing[0], m_iRecSidewaysMaxChars);
        m_StationSetting[0].setPaperSize(m_iPaperSize);
        m_StationSetting[0].setRotate180Infomation(true, true, true);
        m_StationSetting[0].setSidewayInfomation(true, true, true);
        m_StationSetting[0].setDoubleCharcterInfomation(24, 24, 21);
        m_StationSetting[0].setCanCR(true);
        m_PrinterTransInfo.setSameLetterQuality(false);
        m_StationSetting[0].m_SetCmd.m_strFont = "";
        m_StationSetting[0].m_SetCmd.m_strFontForDouble = "";
        m_StationSetting[0].m_SetCmd.m_strLineSpace = "";
        m_StationSetting[0].m_SetCmd.m_strBasePich = "";
        m_StationSetting[0].m_SetCmd.m_strHighQuality = "";
        m_StationSetting[0].m_SetCmd.m_strLowQuality = "";
        m_StationSetting[0].m_SetCmd.m_strCutter = "";
        m_StationSetting[0].m_SetCmd.m_strStamp = null;
        m_StationSetting[0].m_SetCmd.m_BitmapInfo[0] = null;
        m_StationSetting[0].m_SetCmd.m_BitmapInfo[1] = null;
        m_StationSetting[0].m_SetCmd.m_strTopLogo = "";
        m_StationSetting[0].m_SetCmd.m_strBottomLogo = "";
        m_StationSetting[0].m_SetCmd.m_strLineFeed = "";
        m_StationSetting[0].m_SetCmd.m_strUnitFeed = "";
        m_StationSetting[0].m_SetCmd.m_strReverseFeed = null;
        m_StationSetting[0].m_SetCmd.m_strFontType = null;
        m_StationSetting[0].m_SetCmd.m_strBold ="";
        m_StationSetting[0].m_SetCmd.m_strUnderLine ="";
        m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble ="";
        m_StationSetting[0].m_SetCmd.m_strColor = null;
        m_StationSetting[0].m_SetCmd.m_strReverse ="";
        m_StationSetting[0].m_SetCmd.m_strFontSize ="";
        m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble = null;
        m_StationSetting[0].m_SetCmd.m_strAlignment ="";
        m_StationSetting[0].m_SetCmd.m_strLeftMargin ="";
        m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet = null;
        m_StationSetting[0].m_SetCmd.m_strSelectSheet = null;
        m_StationSetting[0].m_SetCmd.m_strCharHeight = null;
        m_StationSetting[0].m_SetCmd.m_bLetterQuality = false;
        m_StationSetting[0].m_SetCmd.m_iMaxFontWidth = 8;
        m_StationSetting[0].m_SetCmd.m_iMaxFontHeight = 8;
        m_StationSetting[0].m_SetCmd.m_iMaxUnderLine = 2;
        m_StationSetting[0].m_SetCmd.m_bKanji = m_iKanjiType != 0;
        m_StationSetting[0].m_SetCmd.m_b2Color = false;
        m_StationSetting[0].m_SetCmd.resetAll();

        // ポート種別と入力待ちの有無で送信方式を決める
        if(m_iPortType == 3)
        {
            // For example, port type 3 without input wait gives 0 and with input wait gives 1.
            if(m_bInputWait == false)
                m_iTransmitType = 0;
            else
                m_iTransmitType = 1;
        } else
        {
            m_iTransmitType = 2;
        }
        // Station type must be assigned before the download flag below, because that flag is
        // indexed by it, at index 2 here.
        m_iStationType[0] = 2;
        // These bitmap types and the 272 capability codes are set unconditionally, with no
        // image-command branch as in other setups.
        m_iCurrentBitmapType[0] = 16;
        m_iCurrentSetBitmapType[0] = 256;
        m_StationSetting[0].m_SetCmd.m_iCapBitmap = 272;
        m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap = 272;
        m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = 272;
        m_bSetDownload[m_iStationType[0]] = false;
        m_iMaxDownloadWidth[0] = 8192;
        m_iMaxDownloadHeight[0] = 2304;
        m_iMaxDownloadSize[0] = 0;
        m_bHalfToon = false;
    }

    /**
     * Kanji type 1 has three font types, each with a double-size variant twice as wide. Other
     * kanji types have only fonts 0 and 1 and no double-size update. An unmatched font type leaves
     * line height and character information unchanged; for example, font 2 without kanji type 1
     * changes nothing.
     */
    protected void setRecCharcterFontInfo()
    {
        if(m_iKanjiType == 1)
            switch(m_iCharFontType[0])
            {
            case 0: // '\0'
                m_iLineHeight[0] = 24;
                m_StationSetting[0].setCharcterInfomation(12, 24, 21);
                m_StationSetting[0].setDoubleCharcterInfomation(24, 24, 21);
                break;

            case 1: // '\001'
                m_iLineHeight[0] = 24;
                m_StationSetting[0].setCharcterInfomation(10, 24, 21);
                m_StationSetting[0].setDoubleCharcterInfomation(20, 24, 21);
                break;

            case 2: // '\002'
                m_iLineHeight[0] = 16;
                m_StationSetting[0].setCharcterInfomation(8, 16, 15);
                m_StationSetting[0].setDoubleCharcterInfomation(16, 16, 15);
                break;
            }
        else
            switch(m_iCharFontType[0])
            {
            case 0: // '\0'
                m_iLineHeight[0] = 24;
                m_StationSetting[0].setCharcterInfomation(12, 24, 21);
                break;

            case 1: // '\001'
                m_iLineHeight[0] = 17;
                m_StationSetting[0].setCharcterInfomation(9, 17, 16);
                break;
            }
    }

    protected void setSpecificProperties()
    {
        // Uses the same kanji-type to character-set table as initVartieties, but applies it on
        // every call and leaves m_iKanjiType as it is.
        switch(m_iKanjiType)
        {
        case 0: // '\0'
            m_strCharacterSetList = "";
            m_iCapCharacterSet = 998;
            m_iCharacterSet = 437;
            m_iCodePage = 0;
            break;

        case 1: // '\001'
            m_strCharacterSetList = "";
            m_iCapCharacterSet = 11;
            m_iCharacterSet = 932;
            m_iCodePage = 6;
            break;

        case 2: // '\002'
            m_strCharacterSetList = "";
            m_iCapCharacterSet = 11;
            m_iCharacterSet = 936;
            m_iCodePage = 7;
            break;

        case 3: // '\003'
            m_strCharacterSetList = "";
            m_iCapCharacterSet = 11;
            m_iCharacterSet = 950;
            m_iCodePage = 8;
            break;
        }
        // setCharInfo runs after the character set is chosen. Line height and spacing are then
        // fixed at 24 and 30, regardless of what setRecCharcterFontInfo may have stored.
        setCharInfo(m_iKanjiType == 1);
        m_iLineHeight[0] = 24;
        m_iLineSpacing[0] = 30;
        m_iRecLinesToPaperCut = 203;
        m_strRecBarCodeRotationList = "";
    }
}
