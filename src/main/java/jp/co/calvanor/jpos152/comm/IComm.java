/*
 * Declares what a printer communication port offers: closing, adding and removing listeners for
 * several event kinds, writing command bytes through five writeData overloads, clearing and
 * locking pending writes per requesting object, and pairing with a POSPrinterService12. The close,
 * line-status, write, clear and lock calls declare CommControlException. The listener, pairing,
 * baud-rate, isAlive and clearPortBuffer calls do not.
 */
package jp.co.calvanor.jpos152.comm;

import jp.co.calvanor.jpos152.comm.events.DataUpdateListener;
import jp.co.calvanor.jpos152.comm.events.InputErrorListener;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputEndListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;

import jpos.services.POSPrinterService12;


public interface IComm {

    void portClose() throws CommControlException;

    void addDataUpdateListener(DataUpdateListener receiveDataListen);

    void removeDataUpdateListener(DataUpdateListener receiveDataListen);

    void addInputErrorListener(InputErrorListener errorListener);

    void removeInputErrorListener(InputErrorListener errorListener);

    void addOutputErrorListener(OutputErrorListener errorListener);

    void removeOutputErrorListener(OutputErrorListener errorListener);

    void addPowerStatusListener(PowerStatusListener errorListener);

    void removePowerStatusListener(PowerStatusListener errorListener);

    /**
     * Takes a line port number, as do the line-status listener calls below.
     */
    boolean getLineStatus(final int lineport) throws CommControlException;

    /**
     * Line-status listeners are registered per line port number rather than once for the whole
     * port.
     */
    void addLineStatusListener(LineStatusListener listener, final int lineport);

    void removeLineStatusListener(LineStatusListener listener, final int lineport);

    void addOutputEmptyListener(OutputEmptyListener errorListener);

    void removeOutputEmptyListener(OutputEmptyListener errorListener);

    void addOutputEndListener(OutputEndListener errorListener);

    void removeOutputEndListener(OutputEndListener errorListener);

    /**
     * The overloads differ only in their timing and flag parameters, and each takes the requesting
     * object first.
     */
    void writeData(Object o, byte[] commands, int timeout)
            throws CommControlException;

    void writeData(Object o, byte[] commands, int timeout, int waitMilSecond, boolean isSync)
            throws CommControlException;

    void writeData(Object o, byte[] commands, int timeout, int waitCount, boolean isSync,
            boolean isReserve) throws CommControlException;


    void writeData(Object o, byte[] commands, int timeoutTo, boolean isSync, boolean isReserve)
            throws CommControlException;

    void writeData(Object o, byte[] commands, int timeout, int waitMilSecond)
            throws CommControlException;

    /**
     * Takes the requesting object, as do the lock, reserve and unlock calls, with an optional
     * offset.
     */
    void clearWriteData(Object reqSource) throws CommControlException;

    void clearWriteData(Object reqSource, int offset) throws CommControlException;

    void clearReadData() throws CommControlException;

    void reserveLockWriteData(Object reqSource) throws CommControlException;

    void lockWriteData(Object reqSource) throws CommControlException;

    void unlockWriteData(Object reqSource) throws CommControlException;

    int getBaudRate();

    /**
     * Setter and getter for the printer service object associated with this port.
     */
    void setPairDevice(POSPrinterService12 htService);

    POSPrinterService12 getPairDevice();

    boolean isAlive();

    /**
     * Unlike clearWriteData and clearReadData, it declares no checked exception.
     */
    void clearPortBuffer();

}
