/*
 * Opens a port from a logical number, a name and a JposEntry.
 */
package jp.co.calvanor.jpos152.comm;

import jpos.config.JposEntry;

public interface ICommControl {

    Object portOpen(final int nlogicalPortNumber, final String pPortStringName, JposEntry entry)
            throws CommControlException;
}
