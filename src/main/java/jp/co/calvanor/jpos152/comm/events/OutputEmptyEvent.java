/*
 * Event carrying an integer output ID fixed at construction.
 */
package jp.co.calvanor.jpos152.comm.events;

public class OutputEmptyEvent extends CommControlEvent {
	protected int outputID;

	public OutputEmptyEvent(Object source, int id) {
		super(source);
		outputID = id;
	}

	public int getOutputID() {
		return outputID;
	}
}
