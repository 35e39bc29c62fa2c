package jp.co.calvanor.jpos152.comm;

//
// Epson TM Series - USB connection
//
// Super class constants definition
//
interface TMUSBConst
{
	// Flow control
	final static int TMUSB_FLOW_ENABLE = 0;
	/**
	 * Written in outputData to suspend flow control while the printer is not powered on.
	 */
	final static int TMUSB_FLOW_DISABLE = 1;
	
	/**
	 * Values returned by the port's getPower; any other value makes checkFlowControl return false.
	 */
	final static int TMUSB_POWER_ON = 1;								/* Power on */
	final static int TMUSB_POWER_OFF = 2;								/* Power off */
	final static int TMUSB_POWER_OFFLINE = 3;							/* Power offline */
	
	// USB status
	final static int USB_LINE = 4;
}
