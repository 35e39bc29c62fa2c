/*
 * Reports one boolean line state tagged with a type such as LineStatusListener's CTS or DSR; the
 * four-argument constructor also stores asb, which otherwise stays 0.
 */
package jp.co.calvanor.jpos152.comm.events;

public class LineStatusEvent extends CommControlEvent {

	protected boolean value;
	protected int     type;
	protected int     asb = 0;

	public LineStatusEvent(Object source, int type, boolean value) {
		super(source);
		this.type		= type;
		this.value		= value;
	}

	public LineStatusEvent(Object source, int type, boolean value, int asb) {
		super(source);
		this.type		= type;
		this.value		= value;
	    this.asb        = asb;
	}

	public int getASB() {
		return asb;
	}

	public int getType() {
		return type;
	}

	public boolean getValue() {
		return value;
	}
}
