/*
 * MICR service for one printer model that only sets the inherited version and description fields
 * and otherwise uses BaseMICRService unchanged.
 */
package jp.co.calvanor.jpos152.micr;

public class TMU925MICR extends BaseMICRService {

    public TMU925MICR() {
        m_iDeviceServiceVersion         = 1005112;
        m_strDeviceServiceDescription   = "TM-U925 MICR JavaPOS Service Driver, Copyright(c) SEIKO EPSON CORPORATION 1999-2002";
        m_strPhysicalDeviceDescription  = "EPSON TM-U925 MICR";
        m_strPhysicalDeviceName         = "";
    }
}
