/*
 * Variant of U210 whose constructor sets the paper-cut capability to false and whose property
 * setup changes lines to paper cut.
 */
package jp.co.calvanor.jpos152.ptr;

@SuppressWarnings("deprecation")
public class U210D extends U210 
{
  public U210D() 
  {
    m_strDeviceServiceDescription = "TM-U210D Printer JavaPOS Service Driver, Copyright(c) SAMPLE DEVICES LTD. 1999-2002";                    
    m_iDeviceServiceVersion = 1005112;
    m_strPhysicalDeviceDescription = "SAMPLE TM-U210D Printer";
    m_bCapRecPapercut = false;
  }

  protected void setSpecificProperties()
  {
    super.setSpecificProperties();
    // Runs after the base values, so 69 replaces the 90 that U210 sets.
    m_iRecLinesToPaperCut = 69;
  }
}
