/*
 * Callback that receives OutputEmptyEvent notifications through its single method.
 */
package jp.co.calvanor.jpos152.comm.events;

import java.util.EventListener;

public interface OutputEmptyListener extends EventListener {
	public void outputEmptyAvailable(OutputEmptyEvent evt);
}
