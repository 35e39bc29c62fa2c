/*
 * Event carrying an integer value and an index, both fixed at construction, with getIndex
 * returning the index.
 */
package jp.co.calvanor.jpos152.comm.events;

public class PowerStatusEvent extends CommControlEvent
{
	protected int value;
	protected int iIndex = 0;

	public PowerStatusEvent(Object source, int value, int iIndex)
	{
		super(source);
		this.value = value;
		this.iIndex = iIndex;
	}

	public int getIndex() {
		return iIndex;
	}

	public int getValue()
	{
		return value;
	}
}
