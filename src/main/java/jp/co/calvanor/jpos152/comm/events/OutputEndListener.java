/*
 * Callback that receives OutputEndEvent notifications through its single method.
 */
package jp.co.calvanor.jpos152.comm.events;

import java.util.EventListener;

public interface OutputEndListener extends EventListener {
	public void outputEndAvailable(OutputEndEvent evt);
}
