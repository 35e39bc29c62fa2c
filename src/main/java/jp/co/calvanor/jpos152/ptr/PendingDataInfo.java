/*
 * Plain public holder for a pending job's station, timeout and IDs.
 */
package jp.co.calvanor.jpos152.ptr;

public class PendingDataInfo {

    public int m_iStation;
    public long m_lTimeout;
    public int m_iProcessID;
    public int m_iOutputID;

}
