package jp.co.calvanor.jpos152.comm.events;

/**
 * Raised by the comm layer when received data is in error; status is the error type (7, 8 or 9
 * from SerialComm).
 */
public class InputErrorEvent extends CommControlEvent
{
	protected int status;

	public InputErrorEvent(Object source, int stat)
	{
		super(source);
		// Stored as given; no range check.
		status = stat;
	}

	public int getStatus()
	{
		return status;
	}
}
