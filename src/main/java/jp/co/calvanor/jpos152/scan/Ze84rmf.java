/*
 * Inherits all behaviour from Ze84rmv and only overwrites the four identification fields once the
 * parent constructor has run.
 */
package jp.co.calvanor.jpos152.scan;

public class Ze84rmf extends Ze84rmv {
  public Ze84rmf() {
    this.m_strDeviceServiceDescription = "Panasonic ZE-84RMFME Scanner JavaPOS Service Driver, Copyright(c) "
        + "SAMPLE SYSTEMS LTD 2001-2002";
    this.m_iDeviceServiceVersion = 1005112;
    this.m_strPhysicalDeviceDescription = "Panasonic ZE-84RMFME Scanner";
    this.m_strPhysicalDeviceName = "ZE-84RMFME";
  }
}
