/*
 * Inherits everything through U210A; its constructor runs after U210A's, so its description
 * strings overwrite those set there.
 */
package jp.co.calvanor.jpos152.ptr;

@SuppressWarnings("deprecation")
public class U210AR extends U210A 
{
  public U210AR() 
  {
    m_strDeviceServiceDescription = "TM-U210AR Printer JavaPOS Service Driver, Copyright(c) SAMPLE DEVICES LTD. 2000-2002";
    m_iDeviceServiceVersion = 1005112;
    m_strPhysicalDeviceDescription = "SAMPLE TM-U210AR Printer";
  }
}
