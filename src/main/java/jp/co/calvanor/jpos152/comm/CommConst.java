/*
 * Shared integer constants for the communication layer: result codes, interface type selectors,
 * flow-control choices and per-interface maximums. Implementing classes such as CommControl use
 * them unqualified, together with the inherited extended constants.
 */
package jp.co.calvanor.jpos152.comm;

import jp.co.calvanor.jposcommon.EpsonExtendedConst;

public interface CommConst extends EpsonExtendedConst {

	// 正常応答
	public static final int COMM_SUCCESS = 0;
	// COM Port
	public static final int COMM_E_BAT_INTERFACE = 1001;
	/**
	 * CommControl.portOpen throws this code when iface is not one of the four interface types
	 * below.
	 */
	public static final int COMM_E_NOSUPPORT_INTERFACE = 1001;
	public static final int COMM_E_REOPEN = 10001;
	public static final int COMM_E_OFFLINE = 1009;
	public static final int COMM_E_PORTUSED = 1002;
	public static final int COMM_E_NOTPORT = 1001;
	public static final int COMM_E_STREAM = 10002;
	public static final int COMM_E_SETPARAM = 10003;
	public static final int COMM_E_LOCK  = 10004;
	public static final int COMM_E_LOCKED= 1005;
	
	/* Iterface type */
	public static final int SERIAL = 0;
	public static final int LPT = 1;
	public static final int USB = 2;
	public static final int ETHERNET = 3;
	
	/* Flow Control */
	public static final int DTRDSR = 1;
	public static final int RTSCTS = 2;
	
	/* MAX */
	public static final int SERIAL_MAX = 10;
	public static final int LPT_MAX = 4;
	public static final int USB_MAX = 10;
}
