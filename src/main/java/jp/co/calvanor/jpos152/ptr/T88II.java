/*
 * Supplies a receipt-printer service on top of BasePrinterService by filling inherited fields with
 * fixed capability flags, a single station's printer command strings and limits, and adjustments
 * that depend on ROM version. All per-station state lives at index 0 of the inherited arrays, and
 * the constructor creates the StationSetting that every other method dereferences. initVartieties
 * reads the kanji type and ROM version from m_PrinterInfo to narrow the character-set list, the
 * paper width and the transmit mode. Several methods read fields that another method sets, such as
 * m_iTransmitType, m_iLineSpacing and m_iRecSidewaysMaxChars, so results depend on the order the
 * base class calls them in. directIO handles command 110 itself and passes every other command to
 * the base class.
 */
package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class T88II extends BasePrinterService
{
	/**
	 * Only slot 0 of m_StationSetting and of the transmit info array is created here, so any code
	 * indexing another slot would find whatever the base class left there.
	 */
	public T88II()
	{
		m_bASBSupport = true;
		m_StationSetting[0] = new StationSetting(2);
		m_PrinterTransInfo.m_TransmitInfo[0] = new TransmitInfo();

		m_strDeviceServiceDescription = "TM-T88II Printer JavaPOS Service Driver, Copyright(c) ACME PRINTER WORKS 1999-2002";
		m_iDeviceServiceVersion = 1005112;
		m_strPhysicalDeviceDescription = "ACME TM-T88II Printer";

		m_iPtrStations = 2;
		m_iCapBitmapStation = 2;
		m_iCapBarCodeStation = 2;
		m_strSupportSymbology[0] = "101,102,103,104,106,107,108,109,110";
	}

	protected void setCommonProperties()
	{
		// The base values are set first, so each capability assigned below overrides what the base
		// class chose.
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
		m_bCapRec2Color = false;
		m_iCapRecColor = 1;
	}
	
	protected void setRecCharcterFontInfo()
	{
		// Font type 0 gives a 24-dot line with character info (12, 24, 21), and type 1 gives a
		// 17-dot line with (9, 17, 16); any other value leaves the previous line height and
		// character info untouched and raises no error.
		switch (m_iCharFontType[0]) {
		case 0:
			m_iLineHeight[0] = 24;

			m_StationSetting[0].setCharcterInfomation(12, 24, 21);

			break;
		case 1:
			m_iLineHeight[0] = 17;

			m_StationSetting[0].setCharcterInfomation(9, 17, 16);
			
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the station's printer command strings and limits; commands set to null or an empty
	 * string are ones this station does not provide.
	 */
	protected void setJposSetting()
	{
		m_PrinterSetting.setCharacterSet(m_iCharacterSet);
		m_PrinterSetting.setInternational(false);
		m_PrinterSetting.setStopPrintingSensor(0);

		m_StationSetting[0].set2Color(false);
		m_StationSetting[0].setCharcterInfomation(12, 24, 21);
		m_StationSetting[0].setDPIInfomation(180, 180, 2, 1);
		m_StationSetting[0].setLetterQuality(false);
		m_StationSetting[0].setLineChars(0);
		m_StationSetting[0].setLineInfomation(
				m_iRecLineWidth, m_iLineSpacing[0], m_iRecSidewaysMaxChars);
		m_StationSetting[0].setPaperSize(m_iPaperSize);
		m_StationSetting[0].setRotate180Infomation(true, true, true);
		m_StationSetting[0].setSidewayInfomation(true, true, true);
		m_StationSetting[0].setDoubleCharcterInfomation(24, 24, 21);
		m_StationSetting[0].setCanCR(false);
		
		m_PrinterTransInfo.setSameLetterQuality(false);
		
		m_StationSetting[0].m_SetCmd.m_strFont = "" + (char)0x1b + "M";
		m_StationSetting[0].m_SetCmd.m_strFontForDouble = null;
		m_StationSetting[0].m_SetCmd.m_strLineSpace = "" + (char)0x1b + "3";
		m_StationSetting[0].m_SetCmd.m_strBasePich = "" + (char)0x1d + "P" + (char)0x00 + (char)0x00;
		m_StationSetting[0].m_SetCmd.m_strHighQuality = "" + (char)0x1d + "b" + (char)0x01;
		m_StationSetting[0].m_SetCmd.m_strLowQuality = "" + (char)0x1d + "b" + (char)0x00;
		m_StationSetting[0].m_SetCmd.m_strCutter = "" + (char)0x1d + "V";
		m_StationSetting[0].m_SetCmd.m_strStamp = null;
		m_StationSetting[0].m_SetCmd.m_BitmapInfo[0] = null;
		m_StationSetting[0].m_SetCmd.m_BitmapInfo[1] = null;
		m_StationSetting[0].m_SetCmd.m_strTopLogo = "";
		m_StationSetting[0].m_SetCmd.m_strBottomLogo = "";
		m_StationSetting[0].m_SetCmd.m_strLineFeed = "" + (char)0x1b + "d";
		m_StationSetting[0].m_SetCmd.m_strUnitFeed = "" + (char)0x1b + "J";
		m_StationSetting[0].m_SetCmd.m_strReverseFeed = null;
		m_StationSetting[0].m_SetCmd.m_strFontType = null;
		m_StationSetting[0].m_SetCmd.m_strBold = "" + (char)0x1b + "E";
		m_StationSetting[0].m_SetCmd.m_strUnderLine = "" + (char)0x1b + "-";
		m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble = "" + (char)0x1c + "-";
		m_StationSetting[0].m_SetCmd.m_strColor = null;
		m_StationSetting[0].m_SetCmd.m_strReverse = "" + (char)0x1d + "B";
		m_StationSetting[0].m_SetCmd.m_strFontSize = "" + (char)0x1d + "!";
		m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble = null;
		m_StationSetting[0].m_SetCmd.m_strAlignment = "" + (char)0x1b + "a";
		m_StationSetting[0].m_SetCmd.m_strLeftMargin = "" + (char)0x1d + "L";
		m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet = null;
		m_StationSetting[0].m_SetCmd.m_strSelectSheet = null;
		m_StationSetting[0].m_SetCmd.m_strCharHeight = null;
		m_StationSetting[0].m_SetCmd.m_bLetterQuality = false;
		m_StationSetting[0].m_SetCmd.m_iMaxFontWidth = 8;
		m_StationSetting[0].m_SetCmd.m_iMaxFontHeight = 8;
		m_StationSetting[0].m_SetCmd.m_iMaxUnderLine = 2;
		m_StationSetting[0].m_SetCmd.m_bKanji = (m_iKanjiType != 0)?true:false;
		m_StationSetting[0].m_SetCmd.m_b2Color = false;
		// resetAll runs only after every command string and flag above is assigned, so it sees
		// their final values.
		m_StationSetting[0].m_SetCmd.resetAll();

		// Port type 3 picks transmit type 0 or 1 depending on m_bInputWait, and any other port
		// type picks 2; initVartieties may later lower 2 to 0 or 1 for older ROMs.
		if (m_iPortType == 3) {
			if (m_bInputWait == false) {
				m_iTransmitType = 0;
			} else {
				m_iTransmitType = 1;
			}
		} else {
			m_iTransmitType = 2;
		}

		m_iStationType[0] = 1;

		m_iCurrentBitmapType[0] = 3;

		m_iCurrentSetBitmapType[0] = 128;
		m_StationSetting[0].m_SetCmd.m_iCapBitmap = 131;
		m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap = 131;
		m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = 129; 

		// m_iStationType[0] is assigned above first, so this index is 1 and not a leftover value.
		m_bSetDownload[m_iStationType[0]] = false;
		m_iMaxDownloadWidth[0] = 255;
		m_iMaxDownloadHeight[0] = 48;
		m_iMaxDownloadSize[0] = 1536;

		m_bHalfToon = false;
	}

	/**
	 * Reads the kanji type from the printer and sets the character-set list, capability, default
	 * set and code page; a kanji type outside 0 to 3 keeps the previous values.
	 */
	protected void initVartieties() throws JposException
	{
		m_iKanjiType = m_PrinterInfo.getKanjiType();
		switch(m_iKanjiType) {
		case 0:
			m_strCharacterSetList = "437,850,858,860,863,865";
			m_iCapCharacterSet = 998;
			m_iCharacterSet = 437;
			m_iCodePage = 0;
			break;
		case 1:
			m_strCharacterSetList = "437,850,858,860,863,865" +
				"," +
				"932";
			m_iCapCharacterSet = 11;
			m_iCharacterSet = 932;
			m_iCodePage = 6;
			break;
		case 2:
			m_strCharacterSetList = "437,850,858,860,863,865" +
				"," +
				"936";
			m_iCapCharacterSet = 11;
			m_iCharacterSet = 936;
			m_iCodePage = 7;
			break;
		case 3:
			m_strCharacterSetList = "437,850,858,860,863,865" +
				"," +
				"950";
			m_iCapCharacterSet = 11;
			m_iCharacterSet = 950;
			m_iCodePage = 8;
			break;
		default:
			break;
		}

		if (m_PrinterInfo.getRomVersion() < 48) {
			// Older ROMs lack code page 858, so drop it from the list.
			int iCrIndex = m_strCharacterSetList.indexOf("858" + ",");
			if (iCrIndex != -1) {
				String strTemp = m_strCharacterSetList.substring(0, iCrIndex);
				m_strCharacterSetList = strTemp + m_strCharacterSetList.substring(iCrIndex + 4);
			}
		}

		if (m_PrinterInfo.getRomVersion() < 43) {
			// ROMs below 43 always get the 80 paper settings, replacing whatever
			// setSpecificProperties chose.
			m_iPaperSize = 80;
			m_iLineChars[0] = 42;
			m_strRecLineCharsList = "42,56";
			m_iRecLineWidth = 512;
			m_iRecSidewaysMaxLines = 512;
			
			// The line width just changed, so the station's line information is set again, reusing
			// the current line spacing and sideways maximum.
			m_StationSetting[0].setLineInfomation(
					m_iRecLineWidth, m_iLineSpacing[0], m_iRecSidewaysMaxChars);
		}

		m_PrinterSetting.setCharacterSet(m_iCharacterSet);
		
		m_StationSetting[0].m_SetCmd.m_bKanji = (m_iKanjiType == 0)?false:true;

		// Only a transmit type of 2 is changed: below ROM 68 it becomes 0 or 1, chosen by
		// m_bInputWait just as for port type 3 in setJposSetting.
		if (m_iTransmitType == 2) {
			if (m_PrinterInfo.getRomVersion() < 68) {
				if (m_bInputWait == false) {
					m_iTransmitType = 0;
				} else {
					m_iTransmitType = 1;
				}
			}
		}
	}

	/**
	 * Uses the stored m_iKanjiType without asking the printer, so it reflects whatever value was
	 * last read or assigned.
	 */
	protected void setSpecificProperties()
	{
		switch (m_iKanjiType) {
		case 0:
			m_strCharacterSetList = "437,850,858,860,863,865";
			m_iCapCharacterSet = 998;
			m_iCharacterSet = 437;
			m_iCodePage = 0;
			break;
		case 1:
			m_strCharacterSetList = "437,850,858,860,863,865" +
				"," +
				"932";
			m_iCapCharacterSet = 11;
			m_iCharacterSet = 932;
			m_iCodePage = 6;
			break;
		case 2:
			m_strCharacterSetList = "437,850,858,860,863,865" +
				"," +
				"936";
			m_iCapCharacterSet = 11;
			m_iCharacterSet = 936;
			m_iCodePage = 7;
			break;
		case 3:
			m_strCharacterSetList = "437,850,858,860,863,865" +
				"," +
				"950";
			m_iCapCharacterSet = 11;
			m_iCharacterSet = 950;
			m_iCodePage = 8;
			break;
		default:
			break;
		}

		// Only 58 selects the narrow settings; every other value, including 0, is rewritten to 80
		// with 42 characters per line and a 512-dot width.
		switch (m_iPaperSize) {
		case 58:
			m_iLineChars[0] = 30;
			m_strRecLineCharsList = "30,40";
			m_iRecLineWidth = 360;
			m_iRecSidewaysMaxLines = 360;
			break;
		case 80:
		default:
			m_iPaperSize = 80;
			m_iLineChars[0] = 42;
			m_strRecLineCharsList = "42,56";
			m_iRecLineWidth = 512;
			m_iRecSidewaysMaxLines = 512;
			break;
		}

		m_iLineHeight[0] = 24;
		m_iLineSpacing[0] = 30;
		m_iRecLinesToPaperCut = 145;
		m_iRecSidewaysMaxChars = 831;
		m_strRecBarCodeRotationList = "0,R90,L90,180";
	}

	/**
	 * Checks the service state before any command, then handles command 110 here and delegates the
	 * rest.
	 */
	public synchronized void directIO(int iCommand, int[] piData, Object pObject) throws JposException
	{
		checkOpenClaimEnable();

		switch(iCommand) {
		case 110:
			int iStationTypeLimit;
			int iStationType;

			iStationTypeLimit = 3;
			// A missing or empty array is rejected before piData[0] is read, and a value outside 0
			// to 3 fails with a different error code.
			if ((piData == null) ||
				(piData.length == 0)) {
				throw JposExceptionEx.getObject(106, 7002);
			} else if ((piData[0] > iStationTypeLimit) ||
						(piData[0] < 0)) {
				throw JposExceptionEx.getObject(106, 1006);
			} else {
				// Only the lowest bit counts: 1 and 3 select bitmap type 128, while 0 and 2 select
				// type 3.
				iStationType = piData[0] & 0x00000001;
				if (iStationType == 1) {
					m_iCurrentSetBitmapType[0] = 128;
				} else {
					m_iCurrentSetBitmapType[0] = 3;
				}
			}
			break;
		default:
			super.directIO(iCommand, piData, pObject);
			break;
		}
	}

}
