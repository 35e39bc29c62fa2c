/*
 * Finishes a check insertion with a read command that has no error option. Only a complete,
 * error-free reply is queued; an error reply, missing data or a timeout leads to unlocking and an
 * exception. endInsertion drives the base class's wait loop, checkMicrData classifies replies, and
 * getRawCheckData takes the text after a two-byte header.
 */
package jp.co.calvanor.jpos152.micr;

import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jpos152.comm.IComm;
import jp.co.calvanor.jpos152.micr.util.DecodeMICRData;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonMICRConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.MICRConst;

public class InsertionWithoutError extends Insertion
    implements MICRConst, EpsonMICRConst
{

    public InsertionWithoutError(BaseMICRService baseMICRService)
    {
        super(baseMICRService);
        super.m_CheckReadCommand.append("");
        super.m_CheckReadCommand.append(super.m_MICRService.m_iFSa0_param);
    }

    protected void checkMicrData(byte abMicrData[])
    {
        // Replies under three bytes are ignored. A first byte of 95 with 0x20 set in the second
        // marks an error reply, whose type is always recorded as 0.
        if(abMicrData == null || abMicrData.length < 3)
            return;
        super.m_MicrDataArray = new ByteArray(abMicrData);
        if(abMicrData[0] == 95 && (abMicrData[1] & 0x20) != 0)
        {
            super.m_iErrorType = 0;
            super.m_bGotErrorData = true;
        }
        super.m_bGotMICRData = true;
        if(super.m_bCheckHealthMode)
            if(super.m_bGotErrorData)
            {
                String sMessage = getErrorMessage(abMicrData);
                super.m_MICRService.m_HealthDlg.setTextinText(sMessage);
            } else
            {
                String sRawData = getRawCheckData(new ByteArray(abMicrData));
                super.m_MICRService.m_HealthDlg.setTextinText(sRawData);
            }
    }

    public synchronized void endInsertion(IComm comm)
        throws JposException
    {
        long lTimeOut = super.m_MICRService.m_lResponseTime;
        boolean bAutoDisable = super.m_MICRService.m_bAutoDisable;
        super.m_bCheckHealthMode = super.m_MICRService.m_bCheckHealthMode;
        super.m_bGotMICRData = false;
        super.m_bGotErrorData = false;
        // Set before writing so that an early reply is still accepted by dataUpdate.
        super.m_bEndInsertion = true;
        super.m_iErrorType = 0;
        try
        {
            comm.writeData(super.m_MICRService, super.m_CheckReadCommand.getBytes(), 1);
        }
        catch(CommControlException ce)
        {
            super.m_bEndInsertion = false;
            try
            {
                comm.unlockWriteData(super.m_MICRService);
            }
            catch(CommControlException ce1)
            {
                throw JposExceptionEx.getObject(106, ce1.getResultCode());
            }
            super.m_MICRService.checkError(true);
        }
        waitForCheckData(comm, lTimeOut);
        super.m_bEndInsertion = false;
        // On success, outside health-check mode, the slip is selected, the lock is released, and
        // the data is queued with a data event; a failure to auto-disable is ignored.
        if(super.m_bGotMICRData && !super.m_bGotErrorData)
        {
            if(!super.m_bCheckHealthMode)
                super.m_MICRService.selectSlip();
            try
            {
                comm.unlockWriteData(super.m_MICRService);
            }
            catch(CommControlException ce2)
            {
                throw JposExceptionEx.getObject(106, ce2.getResultCode());
            }
            if(!super.m_bCheckHealthMode)
            {
                if(bAutoDisable)
                    try
                    {
                        super.m_MICRService.setDeviceEnabled(false);
                    }
                    catch(JposException ex) { }
                super.m_MICRService.m_vDataQ.addElement(super.m_MicrDataArray);
                super.m_MICRService.addDataEvent();
            }
            super.m_MICRService.m_iMICRReadStage = 1002;
            // Cleared so the flags do not carry a success forward, though endInsertion also resets
            // them on entry.
            super.m_bGotMICRData = false;
            super.m_bGotErrorData = false;
            return;
        }
        // Every failing case throws 114 with extended code 201, unless the unlock or the follow-up
        // write fails, which gives 106 with the comm result code. checkError may throw first, and
        // a false line status 4 turns the error into 108 with a busy/off-line message.
        super.m_MICRService.m_iMICRReadStage = 1000;
        int iErrorCode;
        int iErrorCodeExtended;
        try
        {
            comm.unlockWriteData(super.m_MICRService);
            ByteArray baCommand = new ByteArray("");
            comm.writeData(super.m_MICRService, baCommand.getBytes(), 1, 0);
            iErrorCode = 114;
            iErrorCodeExtended = 201;
        }
        catch(CommControlException ce3)
        {
            iErrorCode = 106;
            iErrorCodeExtended = ce3.getResultCode();
        }
        super.m_MICRService.checkError(false);
        boolean bCommCtrlOK = true;
        try
        {
            bCommCtrlOK = comm.getLineStatus(4);
        }
        catch(Exception ex) { }
        if(!bCommCtrlOK)
            throw JposExceptionEx.getObject(108, "The device is busy or off-line.");
        else
            throw JposExceptionEx.getObject(iErrorCode, iErrorCodeExtended);
    }

    protected DecodeMICRData getDecodeData(byte abMicrData[])
    {
        String sRawData = getRawCheckData(new ByteArray(abMicrData));
        DecodeMICRData decodeData = new DecodeMICRData(sRawData);
        // Decodes every reply, whether or not it is an error reply.
        decodeData.decodeData();
        return decodeData;
    }

    protected String getErrorMessage(byte abMicrData[])
    {
        return "Invalid Check!!";
    }

    protected String getRawCheckData(ByteArray baMicrData)
    {
        String s = new String("");
        try
        {
            String sData = new String(baMicrData.getBytes());
            sData = sData.toLowerCase();
            sData = sData.replace('d', '-');
            int iNullIndex = baMicrData.indexOf((byte)0);
            // Only replies starting with 95 produce text. It runs from index 2 up to the first
            // zero byte, lowercased, with 'd' turned into '-'. For example, 95, s, '4', 'D', '5',
            // 0 gives 4-5. Any exception, such as a reply too short for the substring, leaves the
            // empty result.
            if(baMicrData.byteAt(0) == 95)
                if(iNullIndex != -1)
                    s = new String(sData.substring(2, iNullIndex));
                else
                    s = new String(sData.substring(2));
        }
        catch(Exception ex) { }
        return s;
    }
}
