/*
 * Lets threads block until printer output replies arrive, with one thread reporting each reply
 * through setResponse and the others waiting for an output ID to finish, for a GSR reply, or for
 * an error or timeout. All methods share one monitor: setResponse updates flags and ID counters
 * under it, and each wait method polls those fields in 10 ms wait steps, which release the monitor
 * so replies can be recorded meanwhile. COMPLETE replies advance the ID that waitFinishTransmit
 * checks, and FINISH replies advance the ID that both response-ID waits check. An error status
 * raises every flag, so any waiter stops. Callers pass the wanted ID in a one-element array and
 * get back the ID the result refers to; IDs are compared with >=, so a reply for a later ID also
 * satisfies a wait for an earlier one.
 */
package jp.co.calvanor.jpos152.ptr.util;

public class TransmitResponse {

    /**
     * Reply statuses given to setResponse; the wait methods return these values as their result.
     */
    public static final int COMPLETE = 0;        //完了
    public static final int POWER_OFF_ON = 1;   //パワーオフオン
    public static final int PTR_ERROR = 2;      //プリンタエラー
    public static final int FINISH = 3;     //自動ステータス

    public static final int CLEAR = 4;      //クリア要求
    public static final int OUTPUT_ERROR = 5; //OUTPUT ERROR
    /**
     * Returned by every wait method when its time limit passes; setResponse sets no flag for it,
     * as for any status it does not know.
     */
    public static final int RES_TIMEOUT = 6;
    public static final int COMMAPI_ERROR = 7;

    /**
     * Limit in milliseconds used only by the one-argument waitResponseIDforAsync; 20000 from the
     * constructor unless changed by setWaitTime.
     */
    private long m_lWaitTime;

    /**
     * Output ID and status of the last published reply; error results are read from here, so they
     * describe the latest published reply, not necessarily the ID a waiter asked for.
     */
    private volatile int m_iOutputID = 0;
    /**
     * ID of the latest COMPLETE reply, compared by waitFinishTransmit.
     */
    private volatile int m_iLastOutputID = 0;
    private volatile boolean m_bLastGSRResponse = false;
    /**
     * ID of the latest FINISH reply, compared by both response-ID waits.
     */
    private volatile int m_iLastResponseID = 0;
    private volatile int m_iLastErrorID = 0;
    private volatile int m_iStatus;
    /**
     * Each wait method clears its own flag before waiting and setResponse sets it; an error status
     * sets all of them at once.
     */
    private volatile boolean m_bResponseFinish = false;
    private volatile boolean m_bResponseGSR = false;
    private volatile boolean m_bResponseProcess = false;
    private volatile boolean m_bResponseProcessForAsync = false;
    private volatile int m_iCount = 0;
    /**
     * Set by any error reply and cleared only at the end of waitFinishTransmit; until then both
     * response-ID waits return the stored error at once.
     */
    private volatile boolean m_bError = false;
    private volatile boolean m_bTransmitError = false;

    public TransmitResponse() {
        m_lWaitTime = 20000; //20秒
        m_iOutputID = 0;
        // -1 matches no status, so no error branch fires before the first published reply.
        m_iStatus = -1;
        m_iLastResponseID = 0;
    }

    public synchronized int getLastResponseID() {
        return m_iLastResponseID;
    }

    public synchronized void resetFinishFlag() {
        m_bResponseFinish = false;
    }

    public synchronized void resetGSRFlag() {
        m_bLastGSRResponse = false;
        m_bResponseGSR = false;
    }

    public synchronized void resetProcessIDFlag() {
        m_bResponseProcess = false;
    }

    public synchronized void resetProcessIDForAsyncFlag() {
        this.m_bResponseProcessForAsync = false;
    }

    /**
     * The switch first records the reply in the flags and counters, then the reply may be
     * published to m_iOutputID and m_iStatus and waiters woken.
     */
    public synchronized void setResponse(int OutputID, int Status) {

        switch (Status) {
            case COMPLETE:
                m_bResponseFinish = true;
                m_iLastOutputID = OutputID;
                break;
            case OUTPUT_ERROR:
            // These two record their ID, then fall through to the shared error case and set the
            // same flags as the other errors.
            case COMMAPI_ERROR:
                m_iLastErrorID = OutputID;
            case PTR_ERROR:
            case POWER_OFF_ON:
            case CLEAR:
                m_bResponseFinish = true;
                m_bLastGSRResponse = true;
                m_bResponseProcess = true;
                m_bResponseProcessForAsync = true;
                m_bError = true;
                m_bTransmitError = true;
                break;
            case FINISH:
                m_bLastGSRResponse = true;
                m_bResponseProcess = true;
                m_bResponseProcessForAsync = true;
                m_iLastResponseID = OutputID;
                break;
            default:
                break;
        }
        // A FINISH has just set m_iLastResponseID to its own ID, so a nonzero FINISH is never
        // published and wakes no one; waiters still see its flags on their next 10 ms poll.
        // Example: FINISH for ID 7 leaves m_iStatus unchanged, while FINISH for ID 0 is published.
        if ((m_iLastResponseID != OutputID) || (OutputID == 0)) {
            m_iOutputID = OutputID;
            m_iStatus = Status;
            notifyAll();
        }
    }

    public synchronized void setWaitTime(long lTime) {
        m_lWaitTime = lTime;
    }

    /**
     * 出力終了待ち<br>
     *
     * @param iResponseID 待つ出力ID（結果のIDを格納して返す）
     * @param lTime       タイムアウト[milli sec]
     * @return 出力に対する結果
     */
    public synchronized int waitFinishTransmit(int[] iResponseID, long lTime) {
        // Stays RES_TIMEOUT unless a branch below sets a result.
        int iResult = RES_TIMEOUT;

        // Already done: with last COMPLETE ID 5 and a request for 3, this returns COMPLETE with 5
        // in the array without touching any flag.
        if (m_iLastOutputID >= iResponseID[0]) {
            iResponseID[0] = m_iLastOutputID;
            return COMPLETE;
        }

        // Clearing both flags here means only replies recorded during this call count.
        m_bResponseFinish = false;

        m_bTransmitError = false;
        long iStartTime = System.currentTimeMillis();

        while ((System.currentTimeMillis() - iStartTime) < lTime) {
            if (m_bResponseFinish) {
                break;
            }
            try {
                // wait releases the monitor so setResponse can run; an interrupt is ignored and
                // only the time limit ends the loop.
                wait(10);
            } catch (InterruptedException ex) {
            }

            if (!m_bResponseFinish) {
                //まだ応答がないので待ち続ける
                continue;
            }

            // An error reply arrived; if a later COMPLETE or FINISH or an unknown status was
            // published after it, the result is still OUTPUT_ERROR.
            if (m_bTransmitError) {
                switch (m_iStatus) {
                    case COMMAPI_ERROR:
                        iResult = COMMAPI_ERROR;
                        iResponseID[0] = m_iOutputID;
                        break;
                    case OUTPUT_ERROR:
                        iResult = OUTPUT_ERROR;
                        iResponseID[0] = m_iOutputID;
                        break;
                    case PTR_ERROR:
                        iResult = PTR_ERROR;
                        iResponseID[0] = m_iOutputID;
                        break;
                    case POWER_OFF_ON:
                        iResult = POWER_OFF_ON;
                        iResponseID[0] = m_iOutputID;
                        break;
                    case CLEAR:
                        iResult = CLEAR;
                        iResponseID[0] = m_iOutputID;
                        break;
                    case COMPLETE:
                    case FINISH:
                        iResult = OUTPUT_ERROR;
                        iResponseID[0] = m_iOutputID;
                        break;
                    default:
                        iResult = OUTPUT_ERROR;
                        iResponseID[0] = m_iOutputID;
                        break;
                }
                break;
            }

            // A FINISH for this or a later ID also counts as completion.
            if (m_iLastResponseID >= iResponseID[0]) {
                iResult = COMPLETE;
                iResponseID[0] = m_iLastResponseID;
                break;
            }
            if (m_iLastOutputID >= iResponseID[0]) {
                iResult = COMPLETE;
                iResponseID[0] = m_iLastOutputID;
                break;
            }
            if ((m_iStatus == OUTPUT_ERROR) || (m_iStatus == COMMAPI_ERROR) || (m_iStatus == POWER_OFF_ON) || (m_iStatus == PTR_ERROR) || (m_iStatus == CLEAR)) {
                iResult = m_iStatus;
                iResponseID[0] = m_iOutputID;
                break;
            }
        }
        // Clearing m_bError here is what lets the response-ID waits wait again after an error.
        m_bError = false;
        m_bTransmitError = false;
        m_bResponseFinish = false;
        return iResult;
    }

    /**
     * GSR応答待ち
     *
     * @param iResponseID エラー時に出力IDを格納して返す
     * @param lTime       タイムアウト[milli sec]
     * @return GSR応答の結果
     */
    public synchronized int waitGSRResponse(int[] iResponseID, long lTime) {
        int iResult = RES_TIMEOUT;
        long iStartTime;

        // A flag left from an earlier reply is consumed and reported as FINISH without looking at
        // m_iStatus.
        if (m_bLastGSRResponse) { //既に応答を受信済み
            iResult = FINISH;
            m_bLastGSRResponse = false;
            return iResult;
        }

        iStartTime = System.currentTimeMillis();
        while ((System.currentTimeMillis() - iStartTime) < lTime) {
            if (m_bLastGSRResponse) {
                break;
            }
            try {
                wait(10);
            } catch (InterruptedException ex) {
            }
            if (m_bLastGSRResponse) {
                if ((m_iStatus == FINISH) && !m_bLastGSRResponse) {
                    continue;
                }
                // Only a GSR reply or an error sets the flag. A nonzero FINISH leaves the status
                // unpublished, so a COMPLETE still standing there ends the wait as well.
                break;
            }
        }
        // Error statuses are returned with their output ID; any other last published status counts
        // as FINISH.
        if (!m_bLastGSRResponse) {
            iResult = RES_TIMEOUT;
        } else if (!((m_iStatus == OUTPUT_ERROR) || (m_iStatus == COMMAPI_ERROR) || (m_iStatus == POWER_OFF_ON) || (m_iStatus == PTR_ERROR) || (m_iStatus == CLEAR))) {
            iResult = FINISH;
        } else {
            iResult = m_iStatus;
            iResponseID[0] = m_iOutputID;
        }
        // The flag is consumed on every path, so the next call needs a new reply.
        m_bLastGSRResponse = false;
        return iResult;
    }

    public synchronized int waitResponseID(int[] iResponseID, long lTime) {
        int iResult = RES_TIMEOUT;
        long iStartTime;

        // Same fast path as waitFinishTransmit but against FINISH IDs; the result is FINISH.
        if (m_iLastResponseID >= iResponseID[0]) {
            iResult = FINISH;
            iResponseID[0] = m_iLastResponseID;
            return iResult;
        }

        // An error not yet cleared by waitFinishTransmit is returned at once with the last
        // published status and ID.
        if (m_bError) {
            iResult = m_iStatus;
            iResponseID[0] = m_iOutputID;
            return iResult;
        }
        m_bResponseProcess = false;

        iStartTime = System.currentTimeMillis();
        while ((System.currentTimeMillis() - iStartTime) < lTime) {
            if (m_bResponseProcess) {
                break;
            }
            try {
                wait(10);
            } catch (InterruptedException ex) {
            }
            // The ID is checked on every poll, not only after the flag is set.
            if (m_iLastResponseID >= iResponseID[0]) {
                iResult = FINISH;
                iResponseID[0] = m_iLastResponseID;
                break;
            }
            if (!m_bResponseProcess) {
                continue;
            }
            if ((m_iStatus == OUTPUT_ERROR) || (m_iStatus == COMMAPI_ERROR) || (m_iStatus == POWER_OFF_ON) || (m_iStatus == PTR_ERROR) || (m_iStatus == CLEAR)) {
                iResult = m_iStatus;
                iResponseID[0] = m_iOutputID;
                break;
            }
            // The reply was neither the wanted ID nor an error, so the flag is cleared and waiting
            // goes on.
            m_bResponseProcess = false;
        }
        m_bResponseProcess = false;
        return iResult;
    }

    public synchronized int waitResponseIDforAsync(int[] iResponseID) {
        // Uses the limit kept in m_lWaitTime.
        return waitResponseIDforAsync(iResponseID, m_lWaitTime);
    }

    public synchronized int waitResponseIDforAsync(int[] iResponseID, long lTime) {
        int iResult = RES_TIMEOUT;
        long iStartTime;

        if (m_iLastResponseID >= iResponseID[0]) {
            iResult = FINISH;
            iResponseID[0] = m_iLastResponseID;
            return iResult;
        }

        if (m_bError) {
            iResult = m_iStatus;
            iResponseID[0] = m_iOutputID;
            return iResult;
        }
        m_bResponseProcessForAsync = false;

        iStartTime = System.currentTimeMillis();
        while ((System.currentTimeMillis() - iStartTime) < lTime) {
            // The flag is cleared after each reply that matched neither the ID nor an error, so
            // the loop goes on waiting for the requested ID.
            if (m_bResponseProcessForAsync == true) {
                break;
            }
            try {
                wait(10);
            } catch (InterruptedException ex) {
            }

            if (!m_bResponseProcessForAsync) {
                continue;
            }
            if (m_iLastResponseID >= iResponseID[0]) {
                iResult = FINISH;
                iResponseID[0] = m_iLastResponseID;
                break;
            }
            if ((m_iStatus == OUTPUT_ERROR) || (m_iStatus == COMMAPI_ERROR) || (m_iStatus == POWER_OFF_ON) || (m_iStatus == PTR_ERROR) || (m_iStatus == CLEAR)) {
                iResult = m_iStatus;
                iResponseID[0] = m_iOutputID;
                break;
            }
            m_bResponseProcessForAsync = false;
        }
        m_bResponseProcessForAsync = false;
        return iResult;
    }
}
