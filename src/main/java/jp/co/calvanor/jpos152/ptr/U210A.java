/*
 * Reuses all U210 printer behaviour unchanged and only sets its own service description, version
 * and device description.
 */
package jp.co.calvanor.jpos152.ptr;

@SuppressWarnings("deprecation")
public class U210A extends U210 
{
  public U210A() 
  {
    m_strDeviceServiceDescription = "TM-U210A Printer JavaPOS Service Driver, Copyright(c) SAMPLE DEVICES LTD. 1999-2002";
    m_iDeviceServiceVersion = 1005112;
    m_strPhysicalDeviceDescription = "SAMPLE TM-U210A Printer";
  }
  


}
