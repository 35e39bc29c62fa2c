/*
 * Plain mutable holder filled by the hook classes in getDeviceSpecificObject; every field starts
 * at zero, so unset slots stay 0x00.
 */
package jp.co.calvanor.jpos152.msr.util;

public class MSRSentinelInfo{
	public char SS1 = 0x00;
	public char SS2 = 0x00;
	public char SS3 = 0x00;
	public char SS4 = 0x00;
	public char ES1 = 0x00;
	public char ES2 = 0x00;
	public char ES3 = 0x00;
	public char ES4 = 0x00;
	public char generalFooter = 0x00;
	public short timeout = 0;
	public short trackInfo = 0;
}
