/*
 * Carries a block of received bytes, kept as passed and not copied, with an accompanying object
 * and a last byte that stays -1 until setLastData is called.
 */
package jp.co.calvanor.jpos152.comm.events;

public class DataUpdateEvent extends CommControlEvent {
	protected byte[] data;
	protected Object lockedObject;
	protected byte   lastData = -1;

	public DataUpdateEvent(Object source, byte[] data, Object lockedObject) {
		super(source);
		this.data 			= data;
		this.lockedObject	= lockedObject;
	}

	public byte[] getData() {
		return this.data;
	}

	public byte getLastData() {
		return this.lastData;
	}

	public Object getLockedObject() {
		return this.lockedObject;
	}

	public void setLastData(byte b) {
		this.lastData = b;
	}
}
