/*
 * Variant of TMH50002MICR with its own descriptions that sets both capability flags in the
 * constructor, so the inherited ROM-version checks find them already true.
 */
package jp.co.calvanor.jpos152.micr;

public class TMH5200MICR extends TMH50002MICR {

    public TMH5200MICR() {
        m_iDeviceServiceVersion         = 1005112;
        m_strDeviceServiceDescription   = "TM-H5200 MICR JavaPOS Service Driver, Copyright(c) SEIKO EPSON CORPORATION 2000-2002";
        m_strPhysicalDeviceDescription  = "EPSON TM-H5200 MICR";
        m_strPhysicalDeviceName         = "";
        m_bInsertionWithError           = true;
        m_bSupportDLE_DC4               = true;
    }
}
