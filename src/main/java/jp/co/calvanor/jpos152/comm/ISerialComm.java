/*
 * Extends IComm with one call that turns flow control on or off.
 */
package jp.co.calvanor.jpos152.comm;

public interface ISerialComm extends IComm {

    void setFlowControl(final boolean isTrue) throws CommControlException;
}
