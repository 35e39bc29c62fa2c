/*
 * MICR service for one printer model that only sets the inherited version and description fields
 * and otherwise uses BaseMICRService unchanged.
 */
package jp.co.calvanor.jpos152.micr;

public class TMU950MICR extends BaseMICRService {

    public TMU950MICR() {
        m_iDeviceServiceVersion         = 1005112;
        m_strDeviceServiceDescription   = "TM-U950 MICR JavaPOS Service Driver, Copyright(c) SEIKO EPSON CORPORATION 1999-2002";
        m_strPhysicalDeviceDescription  = "EPSON TM-U950 MICR";
        m_strPhysicalDeviceName         = "";
    }
}
