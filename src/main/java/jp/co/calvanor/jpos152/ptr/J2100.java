/*
 * Sets up a two-color variant of J2000. The constructor replaces the description strings and
 * version, and the setup hooks turn on two-color output and choose the sideways character limit
 * from the paper size.
 */
package jp.co.calvanor.jpos152.ptr;

public class J2100 extends J2000{

	public J2100() {
	    m_strDeviceServiceDescription = "TM-J2100 Printer JavaPOS Service Driver, Copyright(c) Acme Devices Ltd. 2001-2002";
	    m_iDeviceServiceVersion = 1005112;
	    m_strPhysicalDeviceDescription = "Acme TM-J2100 Printer";
	}

	protected void setCommonProperties() {
		super.setCommonProperties();
		m_bCapRec2Color = true;
		m_iCapRecColor = 3;
	}

	protected void setJposSetting(){

		super.setJposSetting();
		m_b2Color = true;
		// This runs after super.setJposSetting, so these two-color values replace whatever the
		// parent set for station 0.
		m_StationSetting[0].set2Color(true);
		m_StationSetting[0].m_SetCmd.m_strColor = "";
		m_StationSetting[0].m_SetCmd.m_b2Color = true;
	}

	protected void setSpecificProperties(){
		super.setSpecificProperties();
		// This runs after the parent's version, so only m_iRecSidewaysMaxChars changes. For
		// example, paper size 70 gives 760, while 47 or any unlisted size gives 680.
		switch(m_iPaperSize){
			case 82:
				m_iRecSidewaysMaxChars = 640;
				break;
			case 70:
				m_iRecSidewaysMaxChars = 760;
				break;
			case 58:
				m_iRecSidewaysMaxChars = 912;
				break;
			case 47:
			default:
				m_iRecSidewaysMaxChars = 680;
		}
	}

}
