/*
 * Callback that receives InputErrorEvent notifications through its single method.
 */
package jp.co.calvanor.jpos152.comm.events;

import java.util.EventListener;

public interface InputErrorListener extends EventListener {
	public void inputErrorAvailable(InputErrorEvent evt);
}
