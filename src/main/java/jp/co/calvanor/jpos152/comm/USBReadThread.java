/*
 * Polls the owning USBComm each time threadAction runs. While the owner is connected and its read
 * flag is set, it reports line status changes and then forwards any bytes read; otherwise it
 * clears that flag. TM status goes out as a DSR event, and DM status as a CTS event only when DM
 * listeners exist. m_bInit forces both to be reported on the first pass after a start or a reset.
 * setOwner must come before the first pass, because threadAction uses m_owner without a null
 * check.
 */
package jp.co.calvanor.jpos152.comm;

import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jposcommon.EpsonJposThread;

public class USBReadThread extends EpsonJposThread
{
    USBComm	m_owner           = null;
    boolean m_bTMLineStatus   = false;
    boolean m_bDMLineStatus   = false;
    
    /**
     * Cleared whenever the owner is inactive, so a later restart reports the current status even
     * if it has not changed.
     */
    boolean m_bInit = false;
    
    private void readData()  throws Exception{

        byte[] data = new byte[0];
        
        try
        {
            data = m_owner.getReadData(130, 1000);
        }catch(Exception eEx)
        {
            throw eEx;
        }
        
        if(data != null  && data.length > 0){
            
            m_owner.fireDataAvail(data);
        }
    }
    
    
    private void readStatus() throws Exception{
        
        boolean tmStatus = m_owner.getTMModemLineStatus();
        
        if (!m_bInit || m_bTMLineStatus != tmStatus) {
            
            m_bTMLineStatus = tmStatus;
            
            m_owner.fireStausAvail(tmStatus, LineStatusListener.DSR);
        }

        if (m_owner.m_vDMLineStatusListener != null && m_owner.m_vDMLineStatusListener.size() != 0) {
            
            boolean dmStatus = m_owner.getDMModemLineStatus();
            
            if (!m_bInit || m_bDMLineStatus != dmStatus) {
                
                m_bDMLineStatus = dmStatus;
                
                m_owner.fireStausAvail(dmStatus,LineStatusListener.CTS);
            }
        }
        m_bInit = true;
    }
    
    
    public void setOwner(USBComm comm){
        m_owner = comm;
    }
    
    
    protected void threadAction() {

        if(m_owner.m_bConnected && m_owner.m_bActiveReadThread){
            
            try{
                readStatus();
                
                readData();
                
            }catch(Exception e) {
                
                // Any failure, including one rethrown by readData, stops polling until the owner's
                // flag is set again; readData is skipped if readStatus throws.
                m_owner.m_bActiveReadThread = false;
            }
        }else {
            
            m_owner.m_bActiveReadThread = false;

            m_bInit = false;
        }
        
        try{
            Thread.sleep(100);
        }catch(Exception e){
            
        }
    }
}
