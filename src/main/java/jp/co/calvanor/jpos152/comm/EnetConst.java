/*
 * Constants for the Ethernet link: protocol selector, maximum data length and line identifier.
 */
package jp.co.calvanor.jpos152.comm;

public interface EnetConst {
	/* Protocol */
	public static final int TCPIP = 1;
	
	public static final int ENPC_MAX_DATALENGTH = 498;
	
	/**
	 * Passed as the line type in the LineStatusEvent that EnetEvent builds.
	 */
	public static final int ENETLINE = 4;
}
