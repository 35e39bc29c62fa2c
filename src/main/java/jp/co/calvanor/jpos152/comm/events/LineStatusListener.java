/*
 * Callback for LineStatusEvent; CTS, DSR and CD are the type values, and USBReadThread sends DSR
 * and CTS.
 */
package jp.co.calvanor.jpos152.comm.events;

import java.util.EventListener;

public interface LineStatusListener extends EventListener {
	
    static final int CTS = 0x3;
    static final int DSR = 0x4;
    static final int CD  = 0x6;
	
	public void lineStatusAvailable(LineStatusEvent evt);
}
