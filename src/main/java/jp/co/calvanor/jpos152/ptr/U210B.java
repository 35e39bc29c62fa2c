/*
 * Extends U210 directly with no behaviour changes; the constructor only supplies this model's
 * service description, service version and physical device description.
 */
package jp.co.calvanor.jpos152.ptr;

@SuppressWarnings("deprecation")
public class U210B extends U210 
{
  public U210B() 
  {
    m_strDeviceServiceDescription  = "TM-U210B Printer JavaPOS Service Driver, Copyright(c) SAMPLE DEVICES LTD. 1999-2002";                                          
    m_iDeviceServiceVersion        = 1005112;
    m_strPhysicalDeviceDescription = "SAMPLE TM-U210B Printer";  
  }
}
