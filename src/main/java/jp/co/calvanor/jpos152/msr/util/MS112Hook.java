/*
 * Sets the same static sentinels and builds the same MSRSentinelInfo as MR112Hook. This includes
 * track-3 sentinels in slot 4, the carriage-return footer and base track info 0x5B.
 */
package jp.co.calvanor.jpos152.msr.util;

import jp.co.calvanor.jposcommon.hook.DLLLoader;

public class MS112Hook extends DLLLoader {

	static {
		ms_cTrack1StartSentinel = '%';
		ms_cTrack2StartSentinel = ';';
		ms_cTrack3StartSentinel = ' ';
		ms_cTrack1EndSentinel = '?';
		ms_cTrack2EndSentinel = '?';
		ms_cTrack3EndSentinel = ' ';
	}


	protected Object getDeviceSpecificObject() {
		MSRSentinelInfo info = new MSRSentinelInfo();
		info.SS1 =  ms_cTrack1StartSentinel;
		info.SS2 =  ms_cTrack2StartSentinel;
		info.SS4 =  ms_cTrack3StartSentinel;
		info.ES1 =  ms_cTrack1EndSentinel;
		info.ES2 =  ms_cTrack2EndSentinel;
		info.ES4 =  ms_cTrack3EndSentinel;
		info.generalFooter =  (char)0x0D;
		info.timeout = (short)ms_iTimeoutValue;
		info.trackInfo = 0x5B;
		// keyboard type 106
		if(ms_iKeyboardType == 106){
			// Sets bit 0x20, turning 0x5B into 0x7B.
			info.trackInfo |= 0x20;
		}
		return info;
	}

	protected int getDeviceType(){
		return 0;
	}

}
