/*
 * Variant of TMH6000MICR with its own descriptions that enables m_bSupportDLE_DC4 up front, so the
 * inherited ROM-version test for it is skipped.
 */
package jp.co.calvanor.jpos152.micr;

public class TMH60002MICR extends TMH6000MICR {

    public TMH60002MICR() {
        m_iDeviceServiceVersion         = 1005112;
        m_strDeviceServiceDescription   = "TM-H6000II MICR JavaPOS Service Driver, Copyright(c) SEIKO EPSON CORPORATION 2001-2002";
        m_strPhysicalDeviceDescription  = "EPSON TM-H6000II MICR";
        m_strPhysicalDeviceName         = "";
        m_bSupportDLE_DC4               = true;
    }
}
