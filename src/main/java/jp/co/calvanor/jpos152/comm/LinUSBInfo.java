/*
 * Keeps a fixed-size table of USB device slots, each with an opened flag, a serial number and a
 * printer name, plus a count of opened slots. Slots are addressed by index from 0 to iMax-1. Names
 * and serials start empty, and a linear search returns the first matching slot or -1. setOpened
 * changes the count only when a slot's flag actually flips, so repeated calls leave the count
 * stable.
 */
package jp.co.calvanor.jpos152.comm;

public class LinUSBInfo {
	protected boolean[] ma_bOpened = null;
	protected String[] ma_strSerialNumber = null;
	protected String[] ma_strPrinterName = null;
	protected static final String DEVICE_FILE = "/proc/bus/usb/devices";
	protected int m_iMax = 0;
	protected int m_iDevice = 0;

	public LinUSBInfo( int iMax ) {
		m_iMax = iMax;
		m_iDevice = 0;
		ma_bOpened = new boolean[m_iMax];
		ma_strSerialNumber = new String[m_iMax];
		ma_strPrinterName = new String[m_iMax];
		for( int i = 0 ; i < m_iMax ; i++ ) {
			ma_bOpened[i] = false;
			ma_strSerialNumber[i] = new String( "" );
			ma_strPrinterName[i] = new String( "" );
		}
	}

	public int getDevice() {
		return m_iDevice;
	}

	public boolean getOpened( int iDevice ) {
		return ma_bOpened[iDevice];
	}

	public int indexOfPrinterName( String strPrinterName ) {
		for( int i = 0 ; i < m_iMax ; i++ ) {
			if ( ma_strPrinterName[i].equals( strPrinterName ) ) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfSerialNumber( String strSerialNumber ) {
		for( int i = 0 ; i < m_iMax ; i++ ) {
			if ( ma_strSerialNumber[i].equals(strSerialNumber ) ) {
				return i;
			}
		}
		return -1;
	}

	public void setOpened( int iDevice, boolean bOpened ) {
		if( ma_bOpened[iDevice] == false && bOpened == true ) {
			m_iDevice ++;
		} else if ( ma_bOpened[iDevice]==true && bOpened == false ) {
			m_iDevice --;
		}
		ma_bOpened[iDevice] = bOpened;
	}

	public void setPrinterName( int iDevice, String strPrinterName ) {
		ma_strPrinterName[iDevice] = strPrinterName;
	}

	public void setSerialNumber( int iDevice, String strSerialNumber ) {
		ma_strSerialNumber[iDevice] = strSerialNumber;
	}

}
