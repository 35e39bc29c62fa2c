/*
 * Sets up a printer service, built on BasePrinterService, with a receipt station in slot 0 and a
 * slip station in slot 2, filling inherited capability flags, station geometry, command strings,
 * bitmap types and download limits. The constructor creates StationSetting and TransmitInfo
 * objects only for those two slots, and the protected methods then fill them. initVartieties
 * adjusts the character set, slip features and transmit type from the kanji type and ROM version
 * read from m_PrinterInfo. directIO adds command 110, which switches the bitmap type of both
 * stations, and passes every other command to the base class. None of the protected methods calls
 * another, so their relative order comes from the caller.
 */
package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class H5000II extends BasePrinterService
{
    ////////////////////////////////////////////////////////////////////////////
    // Creators
    ////////////////////////////////////////////////////////////////////////////
    public H5000II()
    {
        super();

        super.m_bASBSupport                   = true;
        // Only slots 0 and 2 get new objects here, and every later line of this class touches only
        // these two slots, so any other slot stays as the base constructor left it.
        super.m_StationSetting[0]       = new StationSetting( 2 );
        super.m_StationSetting[2]       = new StationSetting( 4 );
        super.m_PrinterTransInfo.m_TransmitInfo[0]    = new TransmitInfo();
        super.m_PrinterTransInfo.m_TransmitInfo[2]    = new TransmitInfo();

        ////////////////////////////////////////////////////////////////////////////
        // Variety Properties
        ////////////////////////////////////////////////////////////////////////////
        m_strDeviceServiceDescription       = "";
        m_iDeviceServiceVersion             = 1005112;
        m_strPhysicalDeviceDescription      = "";

        ////////////////////////////////////////////////////////////////////////////
        // Common Properties
        ////////////////////////////////////////////////////////////////////////////
        super.m_iPtrStations                = 6;
        super.m_iCapBitmapStation           = 6;
        // Starts at 2; initVartieties raises it to 6 for ROM 96 or later with kanji type 0, and
        // the H5200 constructor raises it to 6 unconditionally.
        super.m_iCapBarCodeStation          = 2;

        ////////////////////////////////////////////////////////////////////////////
        // Symbology
        ////////////////////////////////////////////////////////////////////////////
        super.m_strSupportSymbology[0] = "";

    }

    ////////////////////////////////////////////////////////////////////////////
    // public Method
    ////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////
    // directIO Method
    ///////////////////////////////////////////////////////////////
    synchronized public void directIO( int iCommand, int[] piData,
                                        Object pObject ) throws JposException
    {
        // Runs before the switch, so if it throws, command 110 leaves the bitmap types untouched.
        checkOpenClaimEnable();

        switch( iCommand )
        {
            case 110:
                // Values 0 to 3 pass the check; only the lowest bit is used below, so 1 and 3 give
                // one result and 0 and 2 the other.
                int iMaxDither = 3;

                // check Paramter
                if (( piData == null ) || ( piData.length == 0 ))
                {
                    // A null or empty array is rejected before piData[0] is read, which would
                    // otherwise fail with an index error; it uses a different error code from the
                    // range check below.
                    throw JposExceptionEx.getObject(
                                                        106,
                                                        7002 );
                }
                // For example, 4 or -1 are rejected here, while 0, 1, 2 and 3 go on.
                if (( piData[0] > iMaxDither ) || ( piData[0] < 0 ))
                {
                    throw JposExceptionEx.getObject(
                                                        106,
                                                        1006 );
                }
                // set Bitmap Type
                if (( piData[0] & 1 ) == 1 )
                {
                    // Odd values (1 or 3) set both stations to 128, the value setJposSetting
                    // stores for both as their starting set bitmap type.
                    super.m_iCurrentSetBitmapType[0] = 128;
                    super.m_iCurrentSetBitmapType[2] = 128;
                }
                else
                {
                    // Even values (0 or 2) give the receipt 3 and the slip 1, the same values
                    // setJposSetting stores in m_iCurrentBitmapType for those stations.
                    super.m_iCurrentSetBitmapType[0] = 3;
                    super.m_iCurrentSetBitmapType[2] = 1;
                }
                break;

            default:
                // Any command other than 110 goes to the base class with the same arguments.
                super.directIO( iCommand, piData, pObject );
                break;

        }

    }

    ////////////////////////////////////////////////////////////////////////////
    // protected Method
    ////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////
    // Detail properties setting
    ///////////////////////////////////////////////////////////////
    protected void initVartieties() throws JposException
    {
        ////////////////////////////////////////////////////////////////////
        // Vartiety Common
        ////////////////////////////////////////////////////////////////////

        super.m_iKanjiType = super.m_PrinterInfo.getKanjiType();

        // The kanji type read from the printer picks the character set list, capability, character
        // set and code page; a type outside 0 to 3 matches no case and leaves all four fields as
        // they were.
        switch (super.m_iKanjiType)
        {
            case 0:
                super.m_strCharacterSetList             = "";
                super.m_iCapCharacterSet                = 998;
                super.m_iCharacterSet                   = 437;
                super.m_iCodePage                       = 0;
            break;
            case 1:
                super.m_strCharacterSetList             = "";
                super.m_iCapCharacterSet                = 11;
                super.m_iCharacterSet                   = 932;
                super.m_iCodePage                       = 6;
            break;
            case 2:
                super.m_strCharacterSetList             = "";
                super.m_iCapCharacterSet                = 11;
                super.m_iCharacterSet                   = 936;
                super.m_iCodePage                       = 7;
            break;
            case 3:
                super.m_strCharacterSetList             = "";
                super.m_iCapCharacterSet                = 11;
                super.m_iCharacterSet                   = 950;
                super.m_iCodePage                       = 8;
            break;
        }

        // On ROM versions below 48 the list is cut by taking the text before the index found and
        // the text from four characters after it; when indexOf returns -1 the list is kept.
        if ( super.m_PrinterInfo.getRomVersion() < 48 )
        {
            int iIndex = super.m_strCharacterSetList.indexOf( "" );
            if ( iIndex != -1 )
            {
                String  strTmp      = super.m_strCharacterSetList.substring( 0, iIndex );
                super.m_strCharacterSetList = strTmp + super.m_strCharacterSetList.substring( iIndex + 4 );
            }
        }

        ////////////////////////////////////////////////////////////////////
        // TM-H5000II Vartiety Only
        ////////////////////////////////////////////////////////////////////
        if (( super.m_PrinterInfo.getRomVersion() >= 96 ) &&
            ( super.m_iKanjiType == 0 ))
        {
            // These slip features are switched on only when the ROM version is 96 or more and the
            // kanji type is 0; otherwise the fields keep their earlier values, so a kanji printer
            // never gets them here.
            super.m_bCapSlpBarCode                  = true;
            super.m_bCapSlpLeft90                   = true;
            super.m_bCapSlpRight90                  = true;
            super.m_iSlpSidewaysMaxChars            = 902;
            super.m_iSlpSidewaysMaxLines            = 400;
            // BarCode Property
            super.m_strSlpBarCodeRotationList  = "";
            // StationSetting Setting
            super.m_StationSetting[2].setRotate180Infomation( true, true, true );
            // These calls replace the slip values from setJposSetting, which are (true, false,
            // true) for rotate-180 and all false for sideways.
            super.m_StationSetting[2].setSidewayInfomation( true, false, true );

            // Widens the barcode station value from the constructor's 2 to 6, the same value the
            // slip bitmap station already has.
            super.m_iCapBarCodeStation                  = 6;
            super.m_strSupportSymbology[2]  = "";

            // Passes the slip width, spacing and the sideways limit just set to 902 back into the
            // station setting, so it has to follow the assignment above.
            super.m_StationSetting[2].setLineInfomation( super.m_iSlpLineWidth,
                                                         super.m_iLineSpacing[2],
                                                         super.m_iSlpSidewaysMaxChars );
        }

        // PrintSetting Setting
        super.m_PrinterSetting.setCharacterSet( super.m_iCharacterSet );

        // StationSetting Setting
        super.m_StationSetting[0].m_SetCmd.m_bKanji = ( super.m_iKanjiType != 0);
        // The command sets of both stations use kanji mode whenever the kanji type is not 0, so
        // types 1, 2 and 3 all turn it on.
        super.m_StationSetting[2].m_SetCmd.m_bKanji = ( super.m_iKanjiType != 0);

        // TransmitType Setting
        if (( super.m_iTransmitType == 2 ) &&
            ( super.m_PrinterInfo.getRomVersion() < 68 ))
        {
            // Transmit type 2 is kept only on ROM 68 or later; on older ROM it drops to 1 when
            // input wait is set and to 0 otherwise, the same choice setJposSetting makes for port
            // type 3.
            if ( !super.m_bInputWait )
            {
                super.m_iTransmitType = 0;
            }
            else
            {
                super.m_iTransmitType = 1;
            }
        }
    }

    ///////////////////////////////////////////////////////////////
    // Common Properties Setting
    ///////////////////////////////////////////////////////////////
    protected void setCommonProperties()
    {
        // Base Properties
        super.setCommonProperties();

        ////////////////////////////////////////////////////////////////////
        // Common Properties
        ////////////////////////////////////////////////////////////////////
        super.m_bCapCoverSensor             = true;
        // The base values are set by the call above first, so these assignments overwrite whatever
        // the base gives for the same fields.
        super.m_bCapTransaction             = true;

        // Receipt Property
        super.m_bCapRecPresent              = true;
        super.m_bCapRecBarCode              = true;

        super.m_bCapRecBitmap               = true;
        super.m_bCapRecBold                 = true;
        super.m_bCapRecDhigh                = true;
        super.m_bCapRecDwide                = true;
        super.m_bCapRecDwideDhigh           = true;
        super.m_bCapRecEmptySensor          = true;
        super.m_bCapRecLeft90               = true;
        super.m_bCapRecNearEndSensor        = true;
        super.m_bCapRecPapercut             = true;
        super.m_bCapRecRight90              = true;
        super.m_bCapRecRotate180            = true;
        super.m_bCapRecUnderline            = true;
        // Receipt and slip both report color capability 1, set here and at the end of the slip
        // block.
        super.m_iCapRecColor                = 1;

        // Original Journal Slip Property
        super.m_bCapSlpBitmap               = true;
        super.m_bCapSlpBold                 = true;
        super.m_bCapSlpDhigh                = true;
        super.m_bCapSlpDwide                = true;
        super.m_bCapSlpDwideDhigh           = true;
        super.m_bCapSlpEmptySensor          = true;
        super.m_bCapSlpFullslip             = true;
        super.m_bCapSlpNearEndSensor        = true;
        super.m_bCapSlpPresent              = true;
        super.m_bCapSlpRotate180            = true;
        super.m_bCapSlpUnderline            = true;
        super.m_iCapSlpColor                = 1;
    }

    ///////////////////////////////////////////////////////////////
    // JPOS Properties Setting
    ///////////////////////////////////////////////////////////////
    protected void setJposSetting()
    {
        ////////////////////////////////////////////
        // PrinterSetting
        ////////////////////////////////////////////
        super.m_PrinterSetting.setCharacterSet( super.m_iCharacterSet );
        super.m_PrinterSetting.setInternational( false );
        // Character set goes to the printer setting from the current m_iCharacterSet, which
        // initVartieties sets again later from the kanji type.
        super.m_PrinterSetting.setStopPrintingSensor( 252 );

        ////////////////////////////////////////////
        // Receipt Print Setting
        ////////////////////////////////////////////
        // Setting of Receipt Station
        super.m_StationSetting[0].set2Color( false );
        // Same character geometry as font type 0 in setRecCharcterFontInfo, so applying that font
        // gives the receipt the same values as these defaults.
        super.m_StationSetting[0].setCharcterInfomation( 12, 24, 21 );
        super.m_StationSetting[0].setDPIInfomation( 180, 180, 2, 1 );
        super.m_StationSetting[0].setLetterQuality( false );
        super.m_StationSetting[0].setLineChars( 0 );
        // Reads m_iRecLineWidth, m_iLineSpacing[0] and m_iRecSidewaysMaxChars as they are at call
        // time; setSpecificProperties sets them to 512, 30 and 831, and this call does not pick up
        // later changes.
        super.m_StationSetting[0].setLineInfomation( super.m_iRecLineWidth,
                                                     super.m_iLineSpacing[0],
                                                     super.m_iRecSidewaysMaxChars );
        super.m_StationSetting[0].setPaperSize( super.m_iPaperSize );
        super.m_StationSetting[0].setRotate180Infomation( true, true, true );

        super.m_StationSetting[0].setSidewayInfomation( true, true, true );
        super.m_StationSetting[0].setDoubleCharcterInfomation( 24, 24, 21 );
        // The receipt is marked unable to use CR, while the slip is marked able at the end of its
        // block.
        super.m_StationSetting[0].setCanCR( false );

        ////////////////////////////////////////////
        // Slip Print Setting
        ////////////////////////////////////////////

        // Setting of Original Journal station

        super.m_StationSetting[2].set2Color( false );
        // Same slip geometry as font type 0 in setSlpCharcterFontInfo.
        super.m_StationSetting[2].setCharcterInfomation( 6, 9, 9 );
        super.m_StationSetting[2].setDPIInfomation( 72, 75, 2, 2 );
        super.m_StationSetting[2].setLetterQuality( false );
        super.m_StationSetting[2].setLineChars( 0 );

        // Uses the slip width and spacing from setSpecificProperties (400 and 12) and the current
        // sideways limit; initVartieties repeats this call after raising that limit to 902.
        super.m_StationSetting[2].setLineInfomation( super.m_iSlpLineWidth,
                                                     super.m_iLineSpacing[2],
                                                     super.m_iSlpSidewaysMaxChars );
        super.m_StationSetting[2].setPaperSize( 0 );
        // Slip rotate-180 is (true, false, true) and sideways is all false here; initVartieties
        // for ROM 96 or later and H5200 replace both with sideways support.
        super.m_StationSetting[2].setRotate180Infomation( true, false, true );

        super.m_StationSetting[2].setSidewayInfomation( false, false, false );
        super.m_StationSetting[2].setDoubleCharcterInfomation( 8, 16, 16 );
        super.m_StationSetting[2].setCanCR( true );

        ////////////////////////////////////////////
        // Transaction Setting
        ////////////////////////////////////////////
        super.m_PrinterTransInfo.setSameLetterQuality( false );

        ////////////////////////////////////////////
        // Command Setting
        ////////////////////////////////////////////
        // Print Leacher Commond Setting of Recepit Station
        super.m_StationSetting[0].m_SetCmd.m_strFont                       = "";
        super.m_StationSetting[0].m_SetCmd.m_strFontForDouble              = null;
        super.m_StationSetting[0].m_SetCmd.m_strLineSpace                  = "";
        super.m_StationSetting[0].m_SetCmd.m_strBasePich                   = "";
        super.m_StationSetting[0].m_SetCmd.m_strHighQuality                = "";
        super.m_StationSetting[0].m_SetCmd.m_strLowQuality                 = "";
        super.m_StationSetting[0].m_SetCmd.m_strCutter                     = "";
        super.m_StationSetting[0].m_SetCmd.m_strStamp                      = null;
        super.m_StationSetting[0].m_SetCmd.m_BitmapInfo[0]                 = null;
        super.m_StationSetting[0].m_SetCmd.m_BitmapInfo[1]                 = null;

        super.m_StationSetting[0].m_SetCmd.m_strTopLogo                    = "";
        super.m_StationSetting[0].m_SetCmd.m_strBottomLogo                 = "";
        super.m_StationSetting[0].m_SetCmd.m_strLineFeed                   = "";

        super.m_StationSetting[0].m_SetCmd.m_strUnitFeed                   = "";
        super.m_StationSetting[0].m_SetCmd.m_strReverseFeed                = null;
        super.m_StationSetting[0].m_SetCmd.m_strFontType                   = null;
        super.m_StationSetting[0].m_SetCmd.m_strBold                       = "";
        super.m_StationSetting[0].m_SetCmd.m_strUnderLine                  = "";
        super.m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble         = "";
        super.m_StationSetting[0].m_SetCmd.m_strColor                      = null;
        super.m_StationSetting[0].m_SetCmd.m_strReverse                    = "";
        super.m_StationSetting[0].m_SetCmd.m_strFontSize                   = "";
        super.m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble          = null;
        super.m_StationSetting[0].m_SetCmd.m_strAlignment                  = "";

        super.m_StationSetting[0].m_SetCmd.m_strLeftMargin                 = "";
        super.m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet          = "";
        super.m_StationSetting[0].m_SetCmd.m_strSelectSheet                = "";
        super.m_StationSetting[0].m_SetCmd.m_strCharHeight                 = null;
        super.m_StationSetting[0].m_SetCmd.m_bLetterQuality                = false;
        // Receipt size limits are 8 wide, 8 high and underline 2, while the slip block below uses
        // 2, 2 and 1.
        super.m_StationSetting[0].m_SetCmd.m_iMaxFontWidth                 = 8;

        super.m_StationSetting[0].m_SetCmd.m_iMaxFontHeight                = 8;
        super.m_StationSetting[0].m_SetCmd.m_iMaxUnderLine                 = 2;
        super.m_StationSetting[0].m_SetCmd.m_bKanji                        = ( super.m_iKanjiType != 0 );
        super.m_StationSetting[0].m_SetCmd.m_b2Color                       = false;
        // Comes after every receipt command field is assigned, including m_bKanji, which repeats
        // the value from initVartieties.
        super.m_StationSetting[0].m_SetCmd.resetAll();

        // Print Leacher Commond Setting of Original Station
        super.m_StationSetting[2].m_SetCmd.m_strFont                        = "";
        super.m_StationSetting[2].m_SetCmd.m_strFontForDouble               = null;
        super.m_StationSetting[2].m_SetCmd.m_strLineSpace                   = "";
        super.m_StationSetting[2].m_SetCmd.m_strBasePich                    = "";
        super.m_StationSetting[2].m_SetCmd.m_strHighQuality                 = "";
        super.m_StationSetting[2].m_SetCmd.m_strLowQuality                  = "";
        // The slip leaves the cutter command null where the receipt has an empty string, and gives
        // reverse feed an empty string where the receipt has null.
        super.m_StationSetting[2].m_SetCmd.m_strCutter                      = null;

        super.m_StationSetting[2].m_SetCmd.m_strStamp                       = null;
        super.m_StationSetting[2].m_SetCmd.m_BitmapInfo[0]                  = null;
        super.m_StationSetting[2].m_SetCmd.m_BitmapInfo[1]                  = null;
        super.m_StationSetting[2].m_SetCmd.m_strTopLogo                     = "";
        super.m_StationSetting[2].m_SetCmd.m_strBottomLogo                  = "";

        super.m_StationSetting[2].m_SetCmd.m_strLineFeed                    = "";
        super.m_StationSetting[2].m_SetCmd.m_strUnitFeed                    = "";
        super.m_StationSetting[2].m_SetCmd.m_strReverseFeed                 = "";
        super.m_StationSetting[2].m_SetCmd.m_strFontType                    = null;
        super.m_StationSetting[2].m_SetCmd.m_strBold                        = "";
        super.m_StationSetting[2].m_SetCmd.m_strUnderLine                   = "";
        super.m_StationSetting[2].m_SetCmd.m_strUnderLineForDouble          = "";

        super.m_StationSetting[2].m_SetCmd.m_strColor                       = null;
        super.m_StationSetting[2].m_SetCmd.m_strReverse                     = null;
        super.m_StationSetting[2].m_SetCmd.m_strFontSize                    = "";
        super.m_StationSetting[2].m_SetCmd.m_strFontSizeForDouble           = null;
        super.m_StationSetting[2].m_SetCmd.m_strAlignment                   = "";
        super.m_StationSetting[2].m_SetCmd.m_strLeftMargin                  = "";

        super.m_StationSetting[2].m_SetCmd.m_strChangeSettigSheet           = "";
        super.m_StationSetting[2].m_SetCmd.m_strSelectSheet                 = "";
        super.m_StationSetting[2].m_SetCmd.m_strCharHeight                  = null;
        super.m_StationSetting[2].m_SetCmd.m_bLetterQuality                 = false;
        super.m_StationSetting[2].m_SetCmd.m_iMaxFontWidth                  = 2;
        super.m_StationSetting[2].m_SetCmd.m_iMaxFontHeight                 = 2;

        super.m_StationSetting[2].m_SetCmd.m_iMaxUnderLine                  = 1;
        super.m_StationSetting[2].m_SetCmd.m_bKanji                         = ( super.m_iKanjiType != 0 );
        super.m_StationSetting[2].m_SetCmd.m_b2Color                        = false;

        // Called after every slip command field is assigned, in the same order as the receipt
        // block.
        super.m_StationSetting[2].m_SetCmd.resetAll();

        // Setting of TransmitType
        if ( m_iPortType == 3 )
        {
            // Port type 3 gives transmit type 0, or 1 when input wait is set; any other port type
            // gives 2, which initVartieties may then lower on ROM below 68.
            if ( !super.m_bInputWait )
            {
                super.m_iTransmitType = 0;
            }
            else
            {
                super.m_iTransmitType = 1;
            }
        }
        else
        {
            super.m_iTransmitType = 2;
        }

        // These station types index m_bSetDownload below, so its slots 1 (receipt) and 0 (slip)
        // are cleared, not slots 0 and 2.
        super.m_iStationType[0]                                 = 1;
        super.m_iStationType[2]                                 = 0;

        super.m_iCurrentBitmapType[0]                           = 3;
        // The receipt starts with current type 3 and set type 128; directIO 110 can later switch
        // the set type between 128 and 3.
        super.m_iCurrentSetBitmapType[0]                        = 128;

        // 131 is 128 plus 3 and 129 is 128 plus 1, combining the bitmap type values used in this
        // class; only receipt normal and rotate-180 get 131, and sideways and all slip entries get
        // 129.
        super.m_StationSetting[0].m_SetCmd.m_iCapBitmap         = 131;
        super.m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap= 131;
        super.m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap  = 129;

        super.m_iCurrentBitmapType[2]                           = 1;
        super.m_iCurrentSetBitmapType[2]                        = 128;

        super.m_StationSetting[2].m_SetCmd.m_iCapBitmap         = 129;
        super.m_StationSetting[2].m_SetCmd.m_iCapRotate180Bitmap= 129;
        super.m_StationSetting[2].m_SetCmd.m_iCapSidewayBitmap  = 129;


        super.m_bSetDownload[super.m_iStationType[0]]           = false;
        super.m_bSetDownload[super.m_iStationType[2]]           = false;

        // Download limits are indexed by station slot 0 and 2, unlike m_bSetDownload: the receipt
        // is 255 by 48 with size 1536, the slip 255 by 255 with size 404.
        super.m_iMaxDownloadWidth[0]                            = 255;
        super.m_iMaxDownloadHeight[0]                           = 48;
        super.m_iMaxDownloadSize[0]                             = 1536;

        super.m_iMaxDownloadWidth[2]                            = 255;
        super.m_iMaxDownloadHeight[2]                           = 255;
        super.m_iMaxDownloadSize[2]                             = 404;

        super.m_bHalfToon = false;

    }

    ///////////////////////////////////////////////////////////////
    // set Character Font Information of Receipt
    ///////////////////////////////////////////////////////////////
    protected void setRecCharcterFontInfo()
    {
        // Font type 0 gives line height 24 with the same geometry as setJposSetting, type 1 gives
        // height 17 with 9, 17, 16; any other value changes nothing.
        switch ( super.m_iCharFontType[0] )
        {
            case 0:
                super.m_iLineHeight[0] = 24;
                super.m_StationSetting[0].setCharcterInfomation( 12, 24, 21 );
                break;
            case 1:
                super.m_iLineHeight[0] = 17;
                super.m_StationSetting[0].setCharcterInfomation( 9, 17, 16 );
                break;
        }
    }

    ///////////////////////////////////////////////////////////////
    // set Character Font Information of Slip
    ///////////////////////////////////////////////////////////////
    protected void setSlpCharcterFontInfo()
    {
        // Only font type 0 is handled, restoring the slip geometry 6, 9, 9; m_iLineHeight[2] keeps
        // the 9 from setSpecificProperties.
        switch ( super.m_iCharFontType[2] )
        {
            case 0:
                super.m_StationSetting[2].setCharcterInfomation( 6, 9, 9 );
                break;
        }
    }

    ///////////////////////////////////////////////////////////////
    // Printer Specific properies
    ///////////////////////////////////////////////////////////////
    protected void setSpecificProperties()
    {
        // CharacterSet List
        switch (super.m_iKanjiType)
        {
            // Same table as initVartieties, but it switches on the m_iKanjiType already stored
            // instead of reading it from the printer, so a value set beforehand, as H5200 does,
            // decides the case.
            case 0:
                super.m_strCharacterSetList             = "";
                super.m_iCapCharacterSet                = 998;
                super.m_iCharacterSet                   = 437;
                super.m_iCodePage                       = 0;
            break;
            case 1:
                super.m_strCharacterSetList             = "";
                super.m_iCapCharacterSet                = 11;
                super.m_iCharacterSet                   = 932;
                super.m_iCodePage                       = 6;
            break;
            case 2:
                super.m_strCharacterSetList             = "";
                super.m_iCapCharacterSet                = 11;
                super.m_iCharacterSet                   = 936;
                super.m_iCodePage                       = 7;
            break;
            case 3:
                super.m_strCharacterSetList             = "";
                super.m_iCapCharacterSet                = 11;
                super.m_iCharacterSet                   = 950;
                super.m_iCodePage                       = 8;
            break;
        }

        // RecLineChars
        super.m_iLineChars[0] = 42;
        // The receipt is 42 characters on a 512-wide line, with line height 24 and spacing 30.
        super.m_strRecLineCharsList                         = "";

        super.m_iLineHeight[0] = 24;
        super.m_iLineSpacing[0] = 30;
        super.m_iRecLineWidth = 512;
        // The receipt's lines-to-cut value is 145, and its sideways limits are 831 characters by
        // 512 lines.
        super.m_iRecLinesToPaperCut = 145;
        super.m_iRecSidewaysMaxChars                        = 831;
        super.m_iRecSidewaysMaxLines                        = 512;
        super.m_strRecBarCodeRotationList                   = "";

        // SlpLineChars
        super.m_iLineChars[2] = 66;
        // The slip is 66 characters on a 400-wide line, with height 9 and spacing 12; its sideways
        // limits are set only by initVartieties and H5200.
        super.m_strSlpLineCharsList                         = "";
        super.m_iLineHeight[2] = 9;
        super.m_iLineSpacing[2] = 12;
        super.m_iSlpLineWidth                               = 400;
        super.m_iSlpLinesNearEndToEnd                       = 62;
    }
}
