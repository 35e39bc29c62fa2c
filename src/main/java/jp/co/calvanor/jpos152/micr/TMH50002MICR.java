/*
 * Driver service for one MICR printer model: the constructor fills the version and description
 * fields inherited from BaseMICRService, and initVartieties turns on two capability flags once the
 * printer ROM version reaches 0x44.
 */
package jp.co.calvanor.jpos152.micr;

public class TMH50002MICR extends BaseMICRService {

    public TMH50002MICR() {
        m_iDeviceServiceVersion         = 1005112;
        m_strDeviceServiceDescription   = "TM-H5000II MICR JavaPOS Service Driver, Copyright(c) SEIKO EPSON CORPORATION 1999-2002";
        m_strPhysicalDeviceDescription  = "EPSON TM-H5000II MICR";
        m_strPhysicalDeviceName         = "";
    }

    protected void initVartieties() {
        if (!m_bSupportDLE_DC4 && m_PrinterInfo.getRomVersion() >= 0x44) {
            m_bSupportDLE_DC4 = true;
        }
        if (!m_bInsertionWithError && m_PrinterInfo.getRomVersion() >= 0x44) {
            m_bInsertionWithError = true;
        }

        // The base initialization runs after both flags are adjusted, so it works with the updated
        // values.
        super.initVartieties();
    }
}
