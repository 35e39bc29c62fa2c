/*
 * Subtype of IComm that adds no methods of its own.
 */
package jp.co.calvanor.jpos152.comm;

public interface IEnetComm extends IComm {

}
