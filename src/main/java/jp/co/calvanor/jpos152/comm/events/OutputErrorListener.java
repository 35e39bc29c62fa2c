/*
 * Callback that receives OutputErrorEvent notifications through its single method.
 */
package jp.co.calvanor.jpos152.comm.events;

import java.util.EventListener;

public interface OutputErrorListener extends EventListener
{
	public void outputErrorAvailable(OutputErrorEvent evt);
}
