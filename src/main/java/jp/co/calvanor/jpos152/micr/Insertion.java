/*
 * Holds the state shared by two ways of finishing a check insertion on a MICR device, together
 * with the wait loop they both use. As a printer input listener it updates three status flags from
 * ASB values. Only while m_bEndInsertion is set does it pass data replies to the subclass's
 * checkMicrData, which sets m_bGotMICRData. A subclass's endInsertion writes m_CheckReadCommand
 * and then calls waitForCheckData, which polls these flags until data arrives, the time limit
 * passes, the status flags match the tested combination, or the service reports an error.
 */
package jp.co.calvanor.jpos152.micr;

import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.comm.IComm;
import jp.co.calvanor.jpos152.micr.util.DecodeMICRData;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos152.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonPrinterConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;

public abstract class Insertion
    implements PrinterInputListener, JposConst, EpsonPrinterConst
{

    protected boolean m_bGotMICRData;
    protected boolean m_bGotErrorData;
    protected boolean m_bCheckHealthMode;
    /**
     * Gates dataUpdate: data replies are parsed only while this is true, so replies outside an
     * end-insertion are dropped.
     */
    protected boolean m_bEndInsertion;
    protected boolean m_bCheckAtTOF;
    protected boolean m_bCheckAtBOF;
    protected boolean m_bCheckEject;
    protected ByteArray m_MicrDataArray;
    protected ByteArray m_CheckReadCommand;
    protected int m_iErrorType;
    protected int m_iErrorOption;
    protected boolean m_bGotAnalyzableChars;
    protected BaseMICRService m_MICRService;

    public Insertion(BaseMICRService baseMICRService)
    {
        m_MicrDataArray = null;
        m_bGotAnalyzableChars = false;
        m_bGotMICRData = false;
        m_bGotErrorData = false;
        m_bCheckEject = true;
        m_bCheckHealthMode = false;
        m_bEndInsertion = false;
        m_MICRService = null;
        m_MICRService = baseMICRService;
        m_iErrorOption = m_MICRService.m_iErrorOption;
        m_CheckReadCommand = new ByteArray(m_MICRService.m_EndInsertionData);
        // Passing -1 as the change mask sets every bit, so all three flags start from the current
        // ASB value instead of their defaults.
        checkASB(m_MICRService.m_InputControl.getASBData(), -1);
    }

    /**
     * Only bits set in iChange are applied. For example, iNewASB 0x2000 with iChange 0x2040 sets
     * m_bCheckAtTOF false and m_bCheckEject false, and leaves m_bCheckAtBOF as it was.
     */
    protected void checkASB(int iNewASB, int iChange)
    {
        if((iChange & 0x4000) != 0)
        {
            if((iNewASB & 0x4000) != 0)
                m_bCheckAtBOF = false;
            else
                m_bCheckAtBOF = true;
        }
        if((iChange & 0x2000) != 0)
        {
            if((iNewASB & 0x2000) != 0)
                m_bCheckAtTOF = false;
            else
                m_bCheckAtTOF = true;
        }
        if((iChange & 0x40) != 0)
            if((iNewASB & 0x40) != 0)
                m_bCheckEject = true;
            else
                m_bCheckEject = false;
    }

    public abstract void endInsertion(IComm comm)
        throws JposException;

    public void dataUpdate(PrinterInputEvent event)
    {
        if(event.getKind() == 1)
            checkASB(event.getNewValue(), event.getChangeValue());
        else
        if(event.getKind() == 2)
        {
            if(m_bEndInsertion)
                checkMicrData(event.getData());
        }
    }

    protected void waitForCheckData(IComm comm, long lTimeOut)
        throws JposException
    {
        long lStartTime = System.currentTimeMillis();
        while(!m_bGotMICRData && System.currentTimeMillis() - lStartTime < lTimeOut) 
        {
            try
            {
                Thread.sleep(5L);
            }
            catch(InterruptedException e) { }
            // Both check flags false with the eject flag true ends the wait normally, leaving
            // m_bGotMICRData unset for the caller to test.
            if(!m_bCheckAtBOF && !m_bCheckAtTOF && m_bCheckEject)
                break;
            try
            {
                m_MICRService.checkError(false);
            }
            catch(JposException je)
            {
                // Cleared first so dataUpdate stops passing replies to checkMicrData once an error
                // has been seen.
                m_bEndInsertion = false;
                // Error 108 ends the wait quietly unless its extended code is 5006. Any other
                // error releases the write lock and is rethrown, or is replaced by a 106 error if
                // the unlock itself fails.
                if(je.getErrorCode() != 108 || je.getErrorCodeExtended() == 5006)
                {
                    try
                    {
                        comm.unlockWriteData(m_MICRService);
                    }
                    catch(CommControlException ce)
                    {
                        throw JposExceptionEx.getObject(106, ce.getResultCode());
                    }
                    throw je;
                }
                break;
            }
        }
    }

    protected abstract void checkMicrData(byte abMicrData[]);

    protected abstract DecodeMICRData getDecodeData(byte abMicrData[]);

    protected abstract String getRawCheckData(ByteArray baMicrData);

}
