/*
 * MICR service that sets m_bHaveValidation while leaving m_bCapValidationDevice false, enables
 * insertion-with-error, extends m_EndInsertionData, and turns on m_bSupportDLE_DC4 from ROM
 * version 0x06 before the base initialization.
 */
package jp.co.calvanor.jpos152.micr;

public class TMU675MICR extends BaseMICRService {

    public TMU675MICR() {
        m_iDeviceServiceVersion         = 1005112;
        m_strDeviceServiceDescription   = "TM-U675 MICR JavaPOS Service Driver, Copyright(c) SEIKO EPSON CORPORATION 1999-2002";
        m_strPhysicalDeviceDescription  = "EPSON TM-U675 MICR";
        m_strPhysicalDeviceName         = "";
        m_EndInsertionData.append("");
        m_bCapValidationDevice          = false;
        m_bInsertionWithError           = true;
        m_bHaveValidation               = true;
    }

    protected void initVartieties() {
        if (!m_bSupportDLE_DC4 && m_PrinterInfo.getRomVersion() >= 0x06) {
            m_bSupportDLE_DC4 = true;
        }

        super.initVartieties();
    }
}
