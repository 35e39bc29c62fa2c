/*
 * Sets up a printer service with a receipt station (index 0) and a journal station (index 1) on
 * top of BasePrinterService. The constructor builds both stations' setting and command objects and
 * their transmit slots, which the later methods fill in. setCommonProperties and
 * setSpecificProperties set capability flags and line geometry. setJposSetting copies width,
 * spacing, paper size and character set into the station objects, so it needs those values in
 * place before it runs. The line-height, font-info and directIO overrides then change single
 * station values while the device is open, claimed and enabled.
 */
package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jpos152.ptr.util.SettingCommandForOldThermal;
import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;

public class T285 extends BasePrinterService {

	/**
	 * Download limits copied into index 0 of the download-limit arrays by setJposSetting; they are
	 * not read anywhere else in this class.
	 */
	private final static int RS232C_MAX_DOWNLOAD_HEIGHT = 48;
	private final static int RS232C_MAX_DOWNLOAD_WIDTH = 255;
	private final static int MAX_DOWNLOAD_SIZE = 1536;

	/**
	 * Constructor.
	 */
	public T285() {
		super();
		m_bASBSupport = true;
		// Each slot's StationSetting and its SettingCommandForOldThermal get the same argument (2
		// for index 0, 1 for index 1), so the pairs must be changed together.
		m_StationSetting[0] = new StationSetting(2);
		m_StationSetting[1] = new StationSetting(1);

		m_StationSetting[0].m_SetCmd = new SettingCommandForOldThermal(2);
		m_StationSetting[1].m_SetCmd = new SettingCommandForOldThermal(1);

		// Both transmit slots are filled here, before setJposSetting calls methods on
		// m_PrinterTransInfo.
		m_PrinterTransInfo.m_TransmitInfo[0] = new TransmitInfo();
		m_PrinterTransInfo.m_TransmitInfo[1] = new TransmitInfo();

		this.m_strDeviceServiceDescription = "";
		this.m_iDeviceServiceVersion = 1005112;
		this.m_strPhysicalDeviceDescription = "";
		m_iPtrStations = 3;

		m_iCapBitmapStation = 2;
		m_iCapBarCodeStation = 2;
		m_strSupportSymbology[0] = "";

	}

	/**
	 * Direct I/O.
	 *
	 * @param command Command.
	 * @param data Data.
	 * @param object Object.
	 * @exception JposException jpos exception.
	 */
	public synchronized void directIO(int command, int[] data, Object object) throws JposException {
		// The open/claim/enable check runs before any argument is looked at, so a closed device
		// fails even when data is invalid.
		checkOpenClaimEnable();
		switch (command) {
		// Command 110 reads only data[0], which must be 0 or 1; a null or empty array fails with
		// 7002 and a value outside 0..1 fails with 1006. Other elements are ignored.
		case 110:
			int maxMode = 1;
			int iTempBitMode = 0;

			if (data == null || data.length == 0) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
			} else if (data[0] > maxMode || data[0] < 0) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1006);
			} else {
				iTempBitMode = data[0];
				// The type is reset to 1 first so that mode 0 clears an earlier 128. For example,
				// data[0]=1 gives 128 and data[0]=0 gives 1; with a maximum mode of 1, the bit
				// test means the same as data[0]==1.
				m_iCurrentSetBitmapType[0] = 1;

				// bit 0 of the parameter selects the alternate bitmap type
				if ((iTempBitMode & 1) == 1) {
					m_iCurrentSetBitmapType[0] = 128;
				}
			}
			break;
		default:
			// Every other command code goes to the base class unchanged.
			super.directIO(command, data, object);
			break;
		}

	}

	/**
	 * Initialize proper function.
	 * 
	 * @exception JposException jpos exception.
	 */
	protected void initVartieties() throws JposException {
		// do nothing at present
	}

	/**
	 * Set the general property (Maximum value) of the printer.
	 * This function can set only class general unique property.
	 */
	protected void setCommonProperties() {
		// The base defaults are applied first, so each flag assigned below overrides them.
		super.setCommonProperties();
		super.m_bCapConcurrentJrnRec = true;
		super.m_bCapCoverSensor = true;
		super.m_bCapTransaction = true;
		super.m_bCapJrnBold = true;
		super.m_bCapJrnDhigh = true;
		super.m_bCapJrnDwide = true;
		super.m_bCapJrnDwideDhigh = true;
		super.m_bCapJrnEmptySensor = true;
		super.m_bCapJrnNearEndSensor = true;
		super.m_bCapJrnPresent = true;
		super.m_bCapJrnUnderline = true;
		super.m_iCapJrnColor = 1;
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
	}

	/**
	 * Set Jpos Property setting of printer.
	 * This setting is initial setting of printer.
	 */
	protected void setJposSetting() {

		// m_iCharacterSet comes from setSpecificProperties (932 there), so that method has to run
		// before this one.
		super.m_PrinterSetting.setCharacterSet(super.m_iCharacterSet);
		super.m_PrinterSetting.setInternational(false);
		super.m_PrinterSetting.setStopPrintingSensor(0);
		
		super.m_StationSetting[0].set2Color(false);
		super.m_StationSetting[0].setCharcterInfomation(12, 24, 21);
		super.m_StationSetting[0].setDPIInfomation(180, 180, 2, 1);
		super.m_StationSetting[0].setLetterQuality(false);
		super.m_StationSetting[0].setLineChars(0);
		// The receipt line info uses the receipt width, spacing and sideways-max fields set in
		// setSpecificProperties.
		super.m_StationSetting[0].setLineInfomation(
				super.m_iRecLineWidth, super.m_iLineSpacing[0], super.m_iRecSidewaysMaxChars);
		super.m_StationSetting[0].setPaperSize(super.m_iPaperSize);
		super.m_StationSetting[0].setRotate180Infomation(true, true, true);
		super.m_StationSetting[0].setSidewayInfomation(true, true, true);
		super.m_StationSetting[0].setDoubleCharcterInfomation(24, 24, 21);
		super.m_StationSetting[0].setCanCR(false);		

		super.m_StationSetting[1].set2Color(false);
		super.m_StationSetting[1].setCharcterInfomation(12, 24, 21);
		super.m_StationSetting[1].setDPIInfomation(180, 180, 2, 1);
		super.m_StationSetting[1].setLetterQuality(false);
		super.m_StationSetting[1].setLineChars(0);
		super.m_StationSetting[1].setLineInfomation(
				super.m_iJrnLineWidth, super.m_iLineSpacing[1], 0);
		super.m_StationSetting[1].setPaperSize(super.m_iPaperSize);
		super.m_StationSetting[1].setRotate180Infomation(false, false, false);
		super.m_StationSetting[1].setSidewayInfomation(false, false, false);
		super.m_StationSetting[1].setDoubleCharcterInfomation(24, 24, 21);
		super.m_StationSetting[1].setCanCR(false);		
		
		super.m_PrinterTransInfo.setSameLetterQuality(true);
		super.m_PrinterTransInfo.setSameCharHeight(true);
		
		// Each command field is set to either an empty string or null. The journal's cutter is
		// null while the receipt's is empty, so the two blocks are not identical.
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
		super.m_StationSetting[0].m_SetCmd.m_strCharHeight = "";
		super.m_StationSetting[0].m_SetCmd.m_bLetterQuality = false;
		super.m_StationSetting[0].m_SetCmd.m_iMaxFontWidth = 8;
		super.m_StationSetting[0].m_SetCmd.m_iMaxFontHeight = 8;  
		super.m_StationSetting[0].m_SetCmd.m_iMaxUnderLine = 2;
		super.m_StationSetting[0].m_SetCmd.m_bKanji = true;
		super.m_StationSetting[0].m_SetCmd.m_b2Color = false;
		super.m_StationSetting[0].m_SetCmd.m_iLargeCharHeight = 24;
		super.m_StationSetting[0].m_SetCmd.m_iSmallCharHeight = 12;
		// resetAll is called only after every field of this station's command object has been
		// assigned.
		super.m_StationSetting[0].m_SetCmd.resetAll();

		super.m_StationSetting[1].m_SetCmd.m_strFont = "";
		super.m_StationSetting[1].m_SetCmd.m_strFontForDouble = null;
		super.m_StationSetting[1].m_SetCmd.m_strLineSpace = "";
		super.m_StationSetting[1].m_SetCmd.m_strBasePich = "";
		super.m_StationSetting[1].m_SetCmd.m_strHighQuality = "";
		super.m_StationSetting[1].m_SetCmd.m_strLowQuality = "";
		super.m_StationSetting[1].m_SetCmd.m_strCutter = null;
		super.m_StationSetting[1].m_SetCmd.m_strStamp = null;
		super.m_StationSetting[1].m_SetCmd.m_BitmapInfo[0] = null;
		super.m_StationSetting[1].m_SetCmd.m_BitmapInfo[1] = null;
		super.m_StationSetting[1].m_SetCmd.m_strTopLogo = "";
		super.m_StationSetting[1].m_SetCmd.m_strBottomLogo = "";
		super.m_StationSetting[1].m_SetCmd.m_strLineFeed = "";
		super.m_StationSetting[1].m_SetCmd.m_strUnitFeed = "";
		super.m_StationSetting[1].m_SetCmd.m_strReverseFeed = null;
		super.m_StationSetting[1].m_SetCmd.m_strFontType = null;
		super.m_StationSetting[1].m_SetCmd.m_strBold = "";
		super.m_StationSetting[1].m_SetCmd.m_strUnderLine = "";
		super.m_StationSetting[1].m_SetCmd.m_strUnderLineForDouble = "";
		super.m_StationSetting[1].m_SetCmd.m_strColor = null;
		super.m_StationSetting[1].m_SetCmd.m_strReverse = "";
		super.m_StationSetting[1].m_SetCmd.m_strFontSize = "";
		super.m_StationSetting[1].m_SetCmd.m_strFontSizeForDouble = null;
		super.m_StationSetting[1].m_SetCmd.m_strAlignment = "";
		super.m_StationSetting[1].m_SetCmd.m_strLeftMargin = "";
		super.m_StationSetting[1].m_SetCmd.m_strChangeSettigSheet = "";
		super.m_StationSetting[1].m_SetCmd.m_strSelectSheet = "";
		super.m_StationSetting[1].m_SetCmd.m_strCharHeight = "";
		super.m_StationSetting[1].m_SetCmd.m_bLetterQuality = false;
		super.m_StationSetting[1].m_SetCmd.m_iMaxFontWidth = 8;
		super.m_StationSetting[1].m_SetCmd.m_iMaxFontHeight = 8;
		super.m_StationSetting[1].m_SetCmd.m_iMaxUnderLine = 2;
		super.m_StationSetting[1].m_SetCmd.m_bKanji = true;
		super.m_StationSetting[1].m_SetCmd.m_b2Color = false;
		super.m_StationSetting[1].m_SetCmd.m_iLargeCharHeight = 24;
		super.m_StationSetting[1].m_SetCmd.m_iSmallCharHeight = 12;
		super.m_StationSetting[1].m_SetCmd.resetAll();
		
		// The transmit type follows m_bInputWait: 0 when it is false, 1 when it is true.
		if(!m_bInputWait) {
			m_iTransmitType = 0;			
		}else{
			m_iTransmitType = 1;			
		}
		
		//RECEIPT
		m_iStationType[0] = 1;
		//JOURNAL
		m_iStationType[1] = 1;
		
		//default bitmap type
		m_iCurrentBitmapType[0] = 1;
		//default set bitmap type
		m_iCurrentSetBitmapType[0] = 128;
		
		// Only the receipt's command object gets the bitmap capability values, the same value for
		// normal, rotated-180 and sideways bitmaps.
		super.m_StationSetting[0].m_SetCmd.m_iCapBitmap = 129;
		super.m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap = 129;
		super.m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = 129;

	    // The index here is m_iStationType[0], which was just set to 1, so this clears slot 1 of
	    // m_bSetDownload, not slot 0.
	    m_bSetDownload[m_iStationType[0]] = false;
	    m_iMaxDownloadWidth[0] = RS232C_MAX_DOWNLOAD_WIDTH;
	    m_iMaxDownloadHeight[0] = RS232C_MAX_DOWNLOAD_HEIGHT;
	    m_iMaxDownloadSize[0] = MAX_DOWNLOAD_SIZE;
	    m_bHalfToon = false;
		return;
		
	}

	/**
	 * Maps the journal font type to character metrics: 0 gives (12, 24, 21) and 1 gives (9, 17,
	 * 16). Any other value leaves the station's current metrics unchanged.
	 */
	protected void setJrnCharcterFontInfo() {
		switch (super.m_iCharFontType[1]) {
		case 0:
			super.m_StationSetting[1].setCharcterInfomation(12, 24, 21);
			break;
		case 1:
			super.m_StationSetting[1].setCharcterInfomation(9, 17, 16);
			break;
		}
	}

	public synchronized void setJrnLineHeight(int lineHeight) throws JposException {
		checkOpenClaimEnable();
		// The presence check (error 1007) runs before the value check, so a station that is not
		// present reports 1007 even for a non-positive height.
		if (!super.m_bCapJrnPresent) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
		}
        // The requested height is rounded to one of two sizes: 1 to 12 becomes 12, and 13 or more
        // becomes 24. For example, 16 gives 24 and 5 gives 12. Zero or a negative value fails with
        // 7001 and leaves the height unchanged.
        if(lineHeight <= 0) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        } else if (lineHeight < 13) {
			super.m_iLineHeight[1] = 12;
		} else {
			super.m_iLineHeight[1] = 24;
		}
		
		// The rounded height is pushed into the station setting, so the stored property and the
		// station stay the same.
		super.m_StationSetting[1].setCharHeight(super.m_iLineHeight[1]);
	}

	/**
	 * Same font-type mapping as the journal method, applied to the receipt station; unknown font
	 * types leave the metrics as they were.
	 */
	protected void setRecCharcterFontInfo() {
		switch (super.m_iCharFontType[0]) {
		case 0:
			super.m_StationSetting[0].setCharcterInfomation(12, 24, 21);
			break;
		case 1:
			super.m_StationSetting[0].setCharcterInfomation(9, 17, 16);
			break;
		}
	}

	/**
	 * Works like setJrnLineHeight, but checks the receipt presence flag and writes index 0.
	 */
	public synchronized void setRecLineHeight(int lineHeight) throws JposException {
		checkOpenClaimEnable();
		if (!super.m_bCapRecPresent) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
		}
        if(lineHeight <= 0) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        } else if (lineHeight < 13) {
			super.m_iLineHeight[0] = 12;
		} else {
			super.m_iLineHeight[0] = 24;
		}

		super.m_StationSetting[0].setCharHeight(super.m_iLineHeight[0]);
	}

	/**
	 * Setting the property of specific printer.
	 */
	protected void setSpecificProperties() {

		// Fills the per-station fields that setJposSetting later reads. Receipt and journal get
		// the same chars per line (42), line height (24), spacing (30) and width (512).
		super.m_strCharacterSetList = "";
		super.m_iCapCharacterSet = 11;
		super.m_iCharacterSet = 932;
		
		// The receipt starts at 42 chars per line with height 24, the same height that
		// setRecLineHeight produces for any request of 13 or more.
		super.m_iLineChars[0] = 42;
		super.m_strRecLineCharsList = "";
		super.m_iLineHeight[0] = 24;
		super.m_iLineSpacing[0] = 30;
		super.m_iRecLineWidth = 512;
		super.m_iRecLinesToPaperCut = 145;
		super.m_iRecSidewaysMaxChars = 831;
		super.m_iRecSidewaysMaxLines = 512;
		super.m_strRecBarCodeRotationList = "";
		
		super.m_iLineChars[1] = 42;
		super.m_strJrnLineCharsList = "";
		super.m_iLineHeight[1] = 24;
		super.m_iLineSpacing[1] = 30;
		super.m_iJrnLineWidth = 512;

	}

}
