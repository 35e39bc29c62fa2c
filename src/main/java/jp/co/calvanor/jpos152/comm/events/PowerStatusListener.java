/*
 * Callback for PowerStatusEvent, with POWERON as 1 and POWEROFF as 0.
 */
package jp.co.calvanor.jpos152.comm.events;

import java.util.EventListener;

public interface PowerStatusListener extends EventListener {
	static final int POWERON 	= 1;
	static final int POWEROFF	= 0;

	public void powerStatusAvailable(PowerStatusEvent evt);
}
