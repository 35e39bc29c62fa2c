/*
 * Extends H5000II for a single-byte printer whose slip always supports barcode, left and right
 * rotation and sideways printing, whatever the ROM version. The constructor, setCommonProperties,
 * setJposSetting and setSpecificProperties each run the parent version first and then replace a
 * few slip values. initVartieties replaces the parent's version without calling it, so on this
 * path the character set, slip and transmit-type changes made there are skipped.
 */
package jp.co.calvanor.jpos152.ptr;

import jpos.JposException;

public class H5200 extends H5000II
{
    ////////////////////////////////////////////////////////////////////////////
    // Creators
    ////////////////////////////////////////////////////////////////////////////
    public H5200()
    {
        super();

        ////////////////////////////////////////////////////////////////////
        // Constructor discription
        // Property parameter of Diffrence TM-H5000 and TM-H5200
        ////////////////////////////////////////////////////////////////////
        m_strDeviceServiceDescription       = "TM-H5200 Printer JavaPOS Service Driver, Copyright(c) ACME CORPORATION 2000-2002";
        m_iDeviceServiceVersion             = 1005112;
        m_strPhysicalDeviceDescription      = "ACME TM-H5200 Printer";

        ////////////////////////////////////////////////////////////////////////////
        // Common Properties
        ////////////////////////////////////////////////////////////////////////////
        super.m_iCapBarCodeStation          = 6;

        ////////////////////////////////////////////////////////////////////////////
        // Symbology
        ////////////////////////////////////////////////////////////////////////////
        super.m_strSupportSymbology[2]  = "";

    }


    ////////////////////////////////////////////////////////////////////////////
    // protected Method
    ////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////
    // Tm-H5200 Variety Properties Setting
    ///////////////////////////////////////////////////////////////
    protected void initVartieties() throws JposException
    {
        // TM-H5200 Vartiety Only
        if ( super.m_PrinterInfo.getRomVersion() > 1 )
        {
            // Only symbology slot 0 is changed, and only when the ROM version is above 1.
            super.m_strSupportSymbology[0] = "";
        }
    }

    ///////////////////////////////////////////////////////////////
    // Common Properties Setting
    ///////////////////////////////////////////////////////////////
    protected void setCommonProperties()
    {
        // SBCS only
        super.m_iKanjiType = 0;
        // Base Properties
        super.setCommonProperties();

        // The kanji type is forced to 0 before the parent chain runs; afterwards the slip features
        // that H5000II enables only on ROM 96 or later are turned on unconditionally.
        super.m_bCapSlpBarCode              = true;
        super.m_bCapSlpLeft90               = true;
        super.m_bCapSlpRight90              = true;
    }

    ///////////////////////////////////////////////////////////////
    // JPOS Properties Setting
    ///////////////////////////////////////////////////////////////
    protected void setJposSetting()
    {
        super.setJposSetting();

        // Must follow the parent call, which sets slip rotate-180 to (true, false, true) and
        // sideways to all false.
        super.m_StationSetting[2].setRotate180Infomation( true, true, true );
        super.m_StationSetting[2].setSidewayInfomation( true, false, true );
    }

    ///////////////////////////////////////////////////////////////
    // Printer Specific properies
    ///////////////////////////////////////////////////////////////
    protected void setSpecificProperties()
    {
        // Base Properties
        super.setSpecificProperties();

        // After the parent values, the slip gets the same 902 by 400 sideways limits H5000II uses
        // on ROM 96 or later, plus its rotation list.
        super.m_iSlpSidewaysMaxChars            = 902;
        super.m_iSlpSidewaysMaxLines            = 400;
        super.m_strSlpBarCodeRotationList  = "0,180";
    }
}
