/*
 * Differs from T88II only in its description strings and inherits all other behavior.
 */
package jp.co.calvanor.jpos152.ptr;

public class T88IIR extends T88II
{

	public T88IIR()
	{
		super();

		m_strDeviceServiceDescription = "TM-T88IIR Printer JavaPOS Service Driver, Copyright(c) ACME PRINTER WORKS 2000-2002";
		m_iDeviceServiceVersion = 1005112;
		m_strPhysicalDeviceDescription = "ACME TM-T88IIR Printer";
	}

}
