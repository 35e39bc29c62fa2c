package jp.co.calvanor.jpos152.util;

/**
 * ＪＰＯＳ設定キー定数（Epson拡張）。
 */
public interface EpsonKeyConst extends JposKeyConst {
/* ProductDescription */
	String VAL_DEVDESC = "DeviceDesc";

/* Common Property (PropertyFileKey) */
/** Trace */
	String VAL_TRACE = "Trace";
/** CheckDeviceEnabled */
	String VAL_CHKDE = "CheckDeviceEnabled";
/** PortName */
	String VAL_PORTNAME = "PortName";


/** BaudRate */
	String VAL_BPS = "BaudRate";
/** DataLen */
	String VAL_DATA = "DataLen";
/** StopBit */
	String VAL_STOP = "StopBit";

/** Parity */
	String VAL_PARITY = "Parity";
/** FlowControl */
	String VAL_FLOW = "FlowControl";
/** RetryTime */
	String VAL_RETRYWAIT = "RetryTime";
/** Timeout */
	String VAL_TIMEOUT = "TimeoutTime";
/** OutputLength */
	String VAL_OUTPUTLEN = "OutputLength";
/** ReceiveTimeout */
	String VAL_RECEIVETIMEOUT = "ReceiveTimeout";


/** Tcp Socket port */
	String VAL_TCPSOCKET = "TcpSocketPort";
/** UDP Socket port */
	String VAL_UDPSOCKET = "UdpSocketPort";
/**　Ethernet Timeout */
	String VAL_ENETTIMEOUT = "EthernetTimeoutTime";
/** Status Interval Time */
	String VAL_STATUSINTERVAL = "StatusIntervalTime";
/** Ethernet retry count */
	String VAL_ENETPINGRETRY = "EthernetPingRetry";
/** UDP Timeout time */
	String VAL_ENETUDPTIMEOUT = "EthernetUDPTimeout";

/** ONTime */
	String VAL_ONTIME = "PulseONTime";
/** OFFTime */
	String VAL_OFFTIME = "PulseOFFTime";
/** PinNO */
	String VAL_PINNO = "PinNO";
/** ClosedStatusPhase(Drawer) */
	String VAL_CSPHASE = "ClosedStatusPhase";

/* Scanner */
/** Head */
	String VAL_HEAD = "Head";
/** Term */
	String VAL_TERM = "Term";
/** SymbologyID */
	String VAL_SYMBL = "SymbologyID";
/** UPC A */
	String VAL_UPCA = "UPCA";
/** UPC E */
	String VAL_UPCE = "UPCE";
/** EAN 8 */
	String VAL_EAN8 = "EAN8";
/** EAN 13 */
	String VAL_EAN13 = "EAN13";
/** EAN 128 */
	String VAL_EAN128 = "EAN128";
/** Codabar */
	String VAL_CODABAR = "Codabar";
/** TF */
	String VAL_TF = "TF";
/** ITF */
	String VAL_ITF = "ITF";
/** CODE 39 */
	String VAL_CODE39 = "CODE39";
/** CODE 93 */
	String VAL_CODE93 = "CODE93";
/** CODE 128 */
	String VAL_CODE128 = "CODE128";
/** UPC D3 */
	String VAL_UPCD3 = "UPCD3";
/** DataLengthPresent */
	String VAL_DATALENGTHPRESENT = "DataLengthPresent";

	/**
	 * Scanner configuration keys without their own description.
	 */
	String VAL_LINEHIGHONTRANSMISSION = "LineHighOnTransmission";
	String VAL_SYMBOLOGYIDPRESENT = "SymbologyIDPresent";
	String VAL_LRCENABLED = "LRCEnabled";
	String VAL_LRCONSECONDBYTE = "LRCOnSecondByte";

/* CashDrawer */

/** Position Count */
	String VAL_POSCNT = "PositionCount";
/** Position Map */
	String VAL_POSMAP = "PositionMap";


////////////////////////////////////////////////
// Epson製品独自の拡張 Property KeyValue定義
////////////////////////////////////////////////

/* POSKeyboard */

/** RomVersion(POSKeyboard) */
	String VAL_ROMVERSION = "RomVersion";
/** InputWait(POSKeyboard) */
	String VAL_INPUTWAIT = "InputWait";

/* CashDrawer */

/** U375Compatible(CashDrawer) */
	String VAL_U375COMPATIBLE = "U375Compatible";
/** ReverseEject(CashDrawer) */
	String VAL_REVERSEEJECT = "ReverseEject"; 
	
/* LineDisplay */

/** Chinese */
	String VAL_CHINESE = "Chinese";
/** International */
	String VAL_INTERNATIONAL = "International";

/** ProxyServer */
	String VAL_PROXYSERVER = "ProxyServer";
/** ProxyPort */
	String VAL_PROXYPORT = "ProxyPort";
/** Username */
	String VAL_USENAME = "UserName";
/** Password */
	String VAL_PASSWORD = "Password";


/* POSPrinter */

/** PaperSize(POSPrinter) */
	String VAL_PAPERSIZE = "PaperSize";
/** TwoColor */
	String VAL_2COLOR = "TwoColor";
/** BufferSize */
	String VAL_PENDINGSIZE = "BufferSize";
/** Smooth */
	String VAL_SMOOTH = "Smooth";
/** UsedNewImage */
	String VAL_USEDGSL = "UsedNewImage";

/** ChangeLQ */
	String VAL_CHANGELQ = "ChangeLQ";
/** RasterLength */
	String VAL_RASTERLEN = "RasterLength";

/** FSa0Param */
	String VAL_FSPARAM = "FSa0Param";

/** ResponseTime */
	String VAL_RESTIME = "ResponseTime";


/* FiscalPrinter */

/** ErrorOption */
	String VAL_ERROROPTION = "ErrorOption";


/* MICR */

/** MICRType */
	String VAL_MICRTYPE = "MICRType";
/** VerifyCheckDigit */
	String VAL_VERIFYCD = "VerifyCheckDigit";


/* ToneIndicator */

/** CharacterMode */
	String VAL_CHARMODE = "CharacterMode";


/* ＣｏｍｍｕｎｉｃａｔｉｏｎＴｙｐｅ - Other */

/** ConnectionType */
	String VAL_CONNECTTYPE = "ConnectionType";


/* ＣｏｍｍｕｎｉｃａｔｉｏｎＴｙｐｅ - RS232_SERIAL */

/** TwoByteCharacter */
	String VAL_TWOBYTES = "TwoByteCharacter";


/* MSR */

/** MSRInfo */
	String VAL_MSRINFO = "MSRInfo";
/** MSRTimeout */
	String VAL_MSRTIMEOUT = "MSRTimeout";


/* Keylock */

/** KeylockInfo */
	String VAL_KEYLOCKINFO = "KeylockInfo";


/* POSKeyboard */

/** KeyboardType */
	String VAL_KEYBOARDTYPE = "KeyboardType";


/* CheckScanner */

/** DriveName */
	String VAL_DRIVENAME = "DriveName";
/** ReadBinary */
	String VAL_READBINARY = "ReadBinary";
/** ReadTimeout */
	String VAL_READTIMEOUT = "ReadTimeout";


}
