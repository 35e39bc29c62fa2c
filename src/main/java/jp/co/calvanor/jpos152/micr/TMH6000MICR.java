/*
 * MICR service whose capabilities are probed at initialization: initVartieties enables
 * m_bSupportDLE_DC4 from ROM version 0x06 and turns on validation, with a fresh m_ValidationData
 * buffer, when the printer info reports getHaveEP. slipPositioned passes a slip configuration
 * value to the paired printer service.
 */
package jp.co.calvanor.jpos152.micr;

import jp.co.calvanor.jpos152.ptr.BasePrinterService;
import jp.co.calvanor.jpos152.util.ByteArray;

public class TMH6000MICR extends BaseMICRService {

    public TMH6000MICR() {
        m_iDeviceServiceVersion         = 1005112;
        m_strDeviceServiceDescription   = "";
        m_strPhysicalDeviceDescription  = "";
        m_strPhysicalDeviceName         = "";
        m_EndInsertionData.append("");
        m_bCapValidationDevice          = false;
        m_bInsertionWithError           = true;
    }

    protected void initVartieties() {
        if (!m_bSupportDLE_DC4 && m_PrinterInfo.getRomVersion() >= 0x06) {
            m_bSupportDLE_DC4 = true;
        }
        // The probe runs only while the flag is still false, so a subclass that sets it true keeps
        // its own setting.
        if (!m_bCapValidationDevice) {
            m_bCapValidationDevice = m_PrinterInfo.getHaveEP();
            if (m_bCapValidationDevice) {
                m_ValidationData = new ByteArray("");
                m_ValidationData.append("");
            }
        }

        super.initVartieties();
    }

    protected void slipPositioned() {
        BasePrinterService from = (BasePrinterService) m_BaseCommPort.getPairDevice();
        // With no paired device there is no printer service to notify, so nothing is done.
        if (from != null) {
            from.setSlipConfigration(0x2);
        }
    }
}
