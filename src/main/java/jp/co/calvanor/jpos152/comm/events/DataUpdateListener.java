/*
 * Callback that receives each DataUpdateEvent through its single method.
 */
package jp.co.calvanor.jpos152.comm.events;

import java.util.EventListener;

public interface DataUpdateListener extends EventListener {
	public void dataUpdateAvailable(DataUpdateEvent evt);
}
