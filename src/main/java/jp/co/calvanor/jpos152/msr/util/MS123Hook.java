/*
 * Sets the same static sentinels and builds the same MSRSentinelInfo as MR123Hook. This includes
 * the + and ? track-3 sentinels in slots SS3 and ES3, no footer and base track info 0x47.
 */
package jp.co.calvanor.jpos152.msr.util;

import jp.co.calvanor.jposcommon.hook.DLLLoader;

public class MS123Hook extends DLLLoader {
	static{
		ms_cTrack1StartSentinel = '%';
		ms_cTrack2StartSentinel = ';';
		ms_cTrack3StartSentinel = '+';
		ms_cTrack1EndSentinel = '?';
		ms_cTrack2EndSentinel = '?';
		ms_cTrack3EndSentinel = '?';
	}

	protected Object getDeviceSpecificObject() {
		MSRSentinelInfo info = new MSRSentinelInfo();
		info.SS1 =  ms_cTrack1StartSentinel;
		info.SS2 =  ms_cTrack2StartSentinel;
		info.SS3 =  ms_cTrack3StartSentinel;
		info.ES1 =  ms_cTrack1EndSentinel;
		info.ES2 =  ms_cTrack2EndSentinel;
		info.ES3 =  ms_cTrack3EndSentinel;
		info.timeout = (short)ms_iTimeoutValue;
		info.trackInfo = 0x47;
		// keyboard type 106
		if(ms_iKeyboardType == 106){
			// Sets bit 0x20, turning 0x47 into 0x67.
			info.trackInfo |= 0x20;
		}
		return info;
	}

	protected int getDeviceType(){
		return 0;
	}

}
