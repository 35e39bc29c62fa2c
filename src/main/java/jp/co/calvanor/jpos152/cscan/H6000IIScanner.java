/*
 * Sets up the scanner service on top of BaseCheckScannerService. The constructor fills in the
 * version and description fields. initializeVariables first lets the base class reset its state,
 * then overwrites the capability and default property values. setScanMode passes the scanning
 * state to the device paired with the shared communication port.
 */
package jp.co.calvanor.jpos152.cscan;

import jp.co.calvanor.jpos152.ptr.H6000II;

public class H6000IIScanner extends BaseCheckScannerService
{
	public H6000IIScanner() {
		super();
		m_iDeviceServiceVersion = 1005112;
		m_strDeviceServiceDescription = "TM-H6000II Scanner JavaPOS Service Driver, Copyright(c) SEIKO EPSON CORPORATION 2002";
		m_strPhysicalDeviceDescription = "EPSON TM-H6000II Scanner";
		m_strPhysicalDeviceName = "TM-H6000II";
	}
	
	protected void initializeVariables()
	{
		super.initializeVariables();
		super.m_bCapReadArea = true;
		super.m_iCapCroppingArea = 10;
		super.m_iCapImageFormat = 3;
		super.m_iCapOrigin = 8;
		super.m_iCapColor = 1;
		super.m_bCapAttachedData = true;
		super.m_bCapPreScan = true;
		super.m_bCapMICRDevice = true;
		
		// The extra format bit is added to the capability mask only when m_bImageConversion is
		// set; otherwise the mask stays 3.
		if (super.m_bImageConversion) {
			super.m_iCapImageFormat |= 4;
		}
		
		super.m_iImageFormat = 1;
		super.m_iOrigin = 4;
		super.m_iQuality = 200;
		super.m_strQualityList = new String("200");
		super.m_iMapMode = 2;
		super.m_iColor = 1;
		
		super.m_iVAreaMin = 0;
		super.m_iVAreaMax = 10000;
		super.m_iHAreaMin = 500;
		super.m_iHAreaMax = 23000;
		
		super.m_aiQualityList = new int[1];
		super.m_aiQualityList[0] = 200;
	}
	
	protected void setScanMode(boolean isScan)
	{
		// When the port has no paired device, the scan mode is not passed on and the call does
		// nothing.
		H6000II device = (H6000II)super.m_BaseCommPort.getPairDevice();
		if (device != null) {
			device.setScanning(isScan);
		}
	}
}
