/*
 * Finishes a check insertion with a read command that carries the error option, so the device may
 * answer with an error reply instead of MICR data. endInsertion writes the command, waits through
 * the base class, and then ends one of three ways: it queues the data and adds a data event, it
 * passes the error to the service's handleDataError, or it unlocks and throws. checkMicrData
 * classifies each reply, and getRawCheckData turns a reply into lowercase text for the decoder and
 * the health dialog.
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

public class InsertionWithError extends Insertion
    implements MICRConst, EpsonMICRConst
{

    public InsertionWithError(BaseMICRService baseMICRService)
    {
        super(baseMICRService);
        super.m_CheckReadCommand.append("");
        super.m_CheckReadCommand.append((byte)-1);
        super.m_CheckReadCommand.append("");
        // The lowest bit of the error option chooses which of two characters goes into the
        // command; apart from the service's m_iFSa0_param, the other appended pieces are fixed.
        if((super.m_iErrorOption & 1) == 1)
            super.m_CheckReadCommand.append("0");
        else
            super.m_CheckReadCommand.append("1");
        super.m_CheckReadCommand.append("31");
        super.m_CheckReadCommand.append("");
        super.m_CheckReadCommand.append(super.m_MICRService.m_iFSa0_param);
    }

    protected void checkMicrData(byte abMicrData[])
    {
        // Replies shorter than five bytes are ignored, so the wait keeps running.
        if(abMicrData == null || abMicrData.length < 5)
            return;
        super.m_MicrDataArray = new ByteArray(abMicrData);
        // A first byte of 55 with 0x20 set in the third byte marks an error reply, whose fourth
        // byte is the error type. The error fields are set before m_bGotMICRData, which the wait
        // loop polls.
        if(abMicrData[0] == 55 && (abMicrData[2] & 0x20) != 0)
        {
            super.m_iErrorType = abMicrData[3];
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
        // Set before the command is written so that a reply arriving at once is not dropped by
        // dataUpdate.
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
            // If checkError returns without throwing, the method still goes on to wait for a
            // reply.
            super.m_MICRService.checkError(true);
        }
        waitForCheckData(comm, lTimeOut);
        super.m_bEndInsertion = false;
        // With no data or an error reply, the stage becomes 1000 when the lowest option bit is set
        // and the type is not 70, and 1002 otherwise. For example, option 1 with type 72 gives
        // 1000, and option 0 gives 1002. The success branch below overwrites it with 1002, so 1000
        // lasts only on the failing path.
        if(!super.m_bGotMICRData || super.m_bGotErrorData)
            if((super.m_iErrorOption & 1) != 0 && super.m_iErrorType != 70)
                super.m_MICRService.m_iMICRReadStage = 1000;
            else
                super.m_MICRService.m_iMICRReadStage = 1002;
        // Data counts as read unless it is an error reply of type 73.
        if(super.m_bGotMICRData && (!super.m_bGotErrorData || super.m_iErrorType != 73))
        {
            boolean bReportError = false;
            boolean bValidChars = false;
            if(super.m_bGotErrorData)
            {
                if(super.m_iErrorType == 70)
                {
                    String sRawData = getRawCheckData(super.m_MicrDataArray);
                    DecodeMICRData decodeData = new DecodeMICRData(sRawData);
                    // For type 70, bValidChars is true only if option bit 4 is clear and the
                    // decoded characters are valid; option bit 2 or valid characters make the
                    // error reportable.
                    bValidChars = (super.m_iErrorOption & 4) == 0 && decodeData.checkValidChars();
                }
                if((super.m_iErrorOption & 2) != 0 || bValidChars)
                    bReportError = true;
            }
            // Outside health-check mode, the slip is selected when there is no error, when the
            // lowest option bit is clear, or when valid characters come with type 70 or 72.
            if(!super.m_bCheckHealthMode && (!super.m_bGotErrorData || (super.m_iErrorOption & 1) == 0 || bValidChars && (super.m_iErrorType == 70 || super.m_iErrorType == 72)))
                super.m_MICRService.selectSlip();
            try
            {
                comm.unlockWriteData(super.m_MICRService);
            }
            catch(CommControlException ce2)
            {
                throw JposExceptionEx.getObject(106, ce2.getResultCode());
            }
            if(super.m_bGotErrorData && !bValidChars)
            {
                // An unreportable error sends a follow-up command when the lowest option bit is
                // set, ignores any failure of that write, and throws 106 with extended code 4006.
                if(!bReportError)
                {
                    if((super.m_iErrorOption & 1) != 0)
                        try
                        {
                            ByteArray baCommand = new ByteArray("");
                            comm.writeData(super.m_MICRService, baCommand.getBytes(), 1, 0);
                        }
                        catch(CommControlException ex) { }
                    throw JposExceptionEx.getObject(106, 4006);
                }
                if(super.m_bCheckHealthMode)
                    throw JposExceptionEx.getObject(114, 201);
                super.m_MICRService.handleDataError(super.m_iErrorType, bValidChars);
            } else
            if(!super.m_bCheckHealthMode)
            {
                if(bAutoDisable)
                    try
                    {
                        super.m_MICRService.setDeviceEnabled(false);
                    }
                    catch(JposException ex) { }
                super.m_MICRService.m_vDataQ.addElement(super.m_MicrDataArray);
                if(super.m_bGotErrorData)
                    super.m_MICRService.handleDataError(super.m_iErrorType, true);
                super.m_MICRService.addDataEvent();
            }
            super.m_MICRService.m_iMICRReadStage = 1002;
            return;
        }
        int iErrorCode;
        int iErrorCodeExtended;
        try
        {
            comm.unlockWriteData(super.m_MICRService);
            ByteArray baCommand = new ByteArray("");
            comm.writeData(super.m_MICRService, baCommand.getBytes(), 1, 0);
            // Only missing data or a type 73 error reply gets here: the first gives 114/201 and
            // the second 108/0, unless the unlock or the follow-up write fails, which gives 106
            // with the comm result code.
            if(!super.m_bGotErrorData)
            {
                iErrorCode = 114;
                iErrorCodeExtended = 201;
            } else
            {
                iErrorCode = 108;
                iErrorCodeExtended = 0;
            }
        }
        catch(CommControlException ce3)
        {
            iErrorCode = 106;
            iErrorCodeExtended = ce3.getResultCode();
        }
        // checkError may throw its own exception first. A false line status 4 turns the error into
        // 108 with a busy/off-line message, and an exception from getLineStatus leaves the status
        // true.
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
        // Only non-error replies are decoded; an error reply returns the object undecoded. At
        // least three bytes are read here without a length check.
        if(abMicrData[0] != 55 || (abMicrData[2] & 0x20) == 0)
            decodeData.decodeData();
        return decodeData;
    }

    protected String getErrorMessage(byte abMicrData[])
    {
        String s;
        // Needs at least five bytes with 31 in the fifth; otherwise, and for unknown types, the
        // generic message is used.
        if(abMicrData == null || abMicrData.length < 5 || abMicrData[4] != 31)
            s = "Invalid Check!!";
        else
            switch(super.m_iErrorType)
            {
            case 73: // 'I'
            default:
                s = "Invalid Check!!";
                break;

            case 69: // 'E'
                s = "Magnetic Wave Form Not Detected!!";
                break;

            case 72: // 'H'
                s = "Noise while reading check!!";
                break;

            case 68: // 'D'
                s = "Invalid Check Size!!";
                break;

            case 70: // 'F'
                s = "UnRecognised Characters in the check!!";
                break;
            }
        return s;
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
            // Only replies starting with 55 produce text. It starts after five bytes when the
            // fifth is 31, otherwise after three, and stops at the first zero byte. For example,
            // 55, x, y, t, 31, '1', '2', 'D', '3', 0 gives 12-3, since 'D' is lowercased and then
            // replaced. Any exception, such as a short reply, leaves the empty result.
            if(baMicrData.byteAt(0) == 55)
            {
                int iStart;
                if(sData.charAt(4) != '\037')
                    iStart = 3;
                else
                    iStart = 5;
                if(iNullIndex != -1)
                    s = new String(sData.substring(iStart, iNullIndex));
                else
                    s = new String(sData.substring(iStart));
            }
        }
        catch(Exception ex) { }
        return s;
    }
}
