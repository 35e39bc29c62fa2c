/*
 * Connection status codes reported for an endpoint, and the two endpoint numbers used as indexes.
 */
package jp.co.calvanor.jpos152.comm;

public interface LinUSBConst
{
	// Connection status
	int		USBTM_POWER_OFF	 		= 0x0;
	int		USBTM_POWER_OFFLINE		= 0x1;
	int		USBTM_POWER_ONLINE		= 0x2;
	
	// EndPoint type
	int		USBTM_ENDPT_TM			= 0;
	int		USBTM_ENDPT_DM			= 1;
}
