/*
 * Callbacks a USB port uses to report endpoint line state, power state and received bytes.
 */
package jp.co.calvanor.jpos152.comm;

import java.util.EventListener;

public interface LinUSBListener extends EventListener {
	public void notifyLineState ( boolean bNotifyState, int iEndPoint );
	
	public void notifyPowerState ( boolean bNotifyState );
	
	public void notifyReadData( byte[] byReadData );
}
