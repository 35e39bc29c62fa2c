/*
 * Contract for a worker that is given a printer service and an event source, reports errors, and
 * can be stopped.
 */
package jp.co.calvanor.jpos152.ptr;

import jpos.BaseControl;

public interface IAsyncThread
{
    public void setService( BasePrinterService service );

    public void setEventSource( BaseControl eventSource );

    public void getErrorResponse( boolean bErrorEvent );

    public void stopThread();
}
