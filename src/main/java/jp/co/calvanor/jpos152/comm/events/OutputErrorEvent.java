/*
 * Event pairing an output ID with an integer status; the constructor takes the ID before the
 * status.
 */
package jp.co.calvanor.jpos152.comm.events;

public class OutputErrorEvent extends CommControlEvent
{
	protected int outputID;
	protected int status;

	public OutputErrorEvent(Object source, int id, int stat)
	{
		super(source);
		status = stat;
		outputID = id;
	}

	public int getOutputID()
	{
		return outputID;
	}

	public int getStatus()
	{
		return status;
	}
}
