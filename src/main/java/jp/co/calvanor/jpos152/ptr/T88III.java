/*
 * Extends the T88II service with new description strings, a character-set setup that never
 * consults the ROM version, and a paper size fixed at 80. It inherits the command strings,
 * capabilities and directIO handling unchanged.
 */
package jp.co.calvanor.jpos152.ptr;

import jpos.JposException;

public class T88III extends T88II 
{
	
	public T88III()
	{
		super();

		m_strDeviceServiceDescription = "TM-T88III Printer JavaPOS Service Driver, Copyright(c) ACME PRINTER WORKS 2001-2002";
		m_iDeviceServiceVersion = 1005112;
		m_strPhysicalDeviceDescription = "ACME TM-T88III Printer";
	}
	
	/**
	 * Unlike the parent, it makes no ROM-based changes: 858 stays in the list, the paper width is
	 * kept, and the transmit type is never lowered.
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

		m_PrinterSetting.setCharacterSet(m_iCharacterSet);
	}
	
	protected void setSpecificProperties()
	{
		// Set before the parent call, so the parent's paper switch always takes the 80 branch.
		m_iPaperSize = 80;

		super.setSpecificProperties();
	}

}
