package jp.co.calvanor.jpos152.comm;

//
// Epson TM Series - USB connection
//
// Class to store USB information
//
class USBInfo
{
	/**
	 * Plain holder for a serial number and port name.
	 */
	String m_strSerialNumber;
	String m_strPortName;
}
