/*
 * Event with no data beyond its source and sequence number.
 */
package jp.co.calvanor.jpos152.comm.events;

public class OutputEndEvent extends CommControlEvent
{
    public OutputEndEvent(Object source)
    {
        super(source);
	}
}
