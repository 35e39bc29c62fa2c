/*
 * One-shot signal: once setNotify sets the flag, waiting returns at once; otherwise it blocks in
 * wait until notified. The flag is never reset.
 */
package jp.co.calvanor.jpos152.util;

public class SyncObject {
    public boolean waitFlag;
    public SyncObject(){
        waitFlag = false;
    }
    public synchronized void setNotify(){
        waitFlag = true;
        notify();
    }
    public synchronized void waiting(){
        if(waitFlag) return;
        try{
            wait();
        }catch(Exception ex){}
    }
}
