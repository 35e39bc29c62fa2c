/*
 * Builds and sends one print job to a two-station printer on behalf of its owning service.
 * output() assembles station selection, paper feeds and the per-station setting commands that
 * differ from the owner's last-sent state, appends the print data and a tail chosen by the
 * transmit type, and then writes everything through the owner's comm port. It then blocks on the
 * owner's TransmitResponse for transmit completion and, for transmit types 1 and 2, for a GSR or
 * response-ID reply, turning each failure into a JposException through the owner's error checker.
 * init() must run before output(), since every step reads the owner. State shared across calls
 * (the output ID counter, the init, power-off and resend-rotation flags, and the owner's current
 * station and per-station TransmitInfo) decides what the next job has to resend.
 */
package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jpos152.ptr.util.OutputInfo;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos152.ptr.util.TransmitResponse;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;

public class OutputToPrinterForTwoNormal extends OutputToPrinter {

    private int m_iPrintStation = 2;
    private BasePrinterService m_owner = null;
    /**
     * Set by initializePrinter() and by a failed output whose transmit type is not 2. While it is
     * true, a flow-controlled output resends the full setting command and reselects the station,
     * and only a successful flow-controlled output clears it.
     */
    private boolean m_bInit = false;
    /**
     * Forces the rotation block to be emitted for every station on the next job, whatever rotation
     * was last sent. It is raised by an init with flow control, by a power-off or by a failed job.
     */
    private boolean m_bMustSendRotate180 = false;
    /**
     * Set by setPowerOff() and cleared only by a successful flow-controlled output.
     */
    private boolean m_bPowerOff = false;
    /**
     * Next output ID to tag a write with. init() restarts it at 2 and output() increments it after
     * each successful write, so the ID a job used is this value minus one.
     */
    private int m_iLocalOutputID = 0;
    /**
     * Milliseconds per byte for the transmit timeout. init() replaces it from m_BaseTime only when
     * the owner's baud-rate index is above 0 and inside that table.
     */
    private int m_iTransmitBaseTime = 1;
    private int m_iTransmitStatus = 0;
    private int m_iPrinttingBaseTime = 20;
    /**
     * Printing timeout of the last job, derived from its byte count. getTimeout() reports it and
     * the GSR and response-ID waits use it.
     */
    private long m_lPrinttingTime = 20;
    private int m_BaseTime[] = {};

    // エラー発生時のエラーを取得し、Exceptionとして返す。
    private void checkError(int iStation) throws JposException {
        // One-element arrays act as out-parameters for the error checker.
        int iErrorCode[] = new int[1];
        String strErrorMsg[] = {new String()};
        int iCheckState = m_owner.m_ErrorCheck.checkError(iStation, iErrorCode,
                strErrorMsg, 1);
        if (iCheckState != JposConst.JPOS_SUCCESS) {
            throw JposExceptionEx
                    .getObject(iCheckState, iErrorCode[0], strErrorMsg[0]);
        } else {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
        }
    }

    // GSR,ASBが有効にされた場合のエラーを取得し、Exceptionとして返す。
    private void checkErrorForGSR(int iStation) throws JposException {
        int iErrorCode[] = new int[1];
        String strErrorMsg[] = {new String()};
        int iCheckState = m_owner.m_ErrorCheck.checkError(iStation, iErrorCode,
                strErrorMsg, 1);
        if (iCheckState != JposConst.JPOS_SUCCESS) {
            // Only the four listed extended codes keep their state, code and message. Every other
            // failure becomes JPOS_E_ILLEGAL with extended code 1010 and a timeout message.
            if (iErrorCode[0] == 5001
                    || iErrorCode[0] == 5002
                    || iErrorCode[0] == 5003
                    || iErrorCode[0] == 5006) {
                // 上記４項目に対し、エラーコードをそのまま返す。
                throw JposExceptionEx.getObject(iCheckState, iErrorCode[0],
                        strErrorMsg[0]);
            } else {
                /* それ以外 */
                throw JposExceptionEx
                        .getObject(JposConst.JPOS_E_ILLEGAL, 1010,
                                "Operation could not be completed within the timeout period.");
            }
        } else {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
        }
    }

    // 出力IDを95進数4桁（各桁は0x20から）のIDに変換する
    private byte[] convOutIDtoProID(int iOutID) {
        // Each byte starts at 32 and gets one base-95 digit, with the least significant digit in
        // byte 3, so every byte stays within 32..126. For example, ID 100 = 1*95 + 5 gives {32,
        // 32, 33, 37}. The final % 95 drops anything above the fourth digit, so IDs repeat every
        // 95^4.
        byte byProID[] = {32, 32, 32, 32};
        int iCode;
        iCode = iOutID % 95;
        byProID[3] += iCode;
        iOutID /= 95;
        iCode = iOutID % 95;
        byProID[2] += iCode;
        iOutID /= 95;
        iCode = iOutID % 95;
        byProID[1] += iCode;
        iOutID /= 95;
        iCode = iOutID % 95;
        byProID[0] += iCode;

        return byProID;
    }

    /**
     * Returns the printing timeout computed by the latest output() call, or 20 before any call.
     */
    public long getTimeout() {
        return m_lPrinttingTime;
    }

    /**
     * Must be called before output(). It binds the owning service, clears the init flag and
     * restarts output IDs at 2.
     */
    public void init(BasePrinterService owner) {
        m_owner = owner;
        m_bInit = false;
        m_iLocalOutputID = 2;
        // ポートコントローラが持っている通信速度によりタイムアウト時間を変える
        if ((m_owner.m_iBaudRate > 0) && (m_owner.m_iBaudRate < m_BaseTime.length)) {
            m_iTransmitBaseTime = m_BaseTime[m_owner.m_iBaudRate];
        }
    }

    /**
     * Makes the next flow-controlled output send the full settings and reselect its station.
     */
    public void initializePrinter() {
        m_bInit = true;
    }

    /**
     * Synchronized so that concurrent callers cannot interleave writes or share an output ID; it
     * returns the ID the job was written with. iTimeout is not read, because the timeouts come
     * from the data length. bResponse matters only for transmit type 2, where false skips waiting
     * for the response ID.
     */
    synchronized public int output(OutputInfo outputInfo, boolean bResponse,
            int iTimeout) throws JposException {
        int iStationSetting[] = null;
        // Collects, in order: optional full settings, station selection and feeds, per-station
        // setting changes, the print data, and then a tail that depends on the transmit type.
        ByteArray outputData = new ByteArray("");

        // ============================================
        // トランスミット／ペンディング予定のデータ情報を作成する
        // ============================================
        // 初期化時
        if(m_bInit && outputInfo.getFlowControl() != 0)
        {
            // 設定コマンド
            outputData.append(m_owner.m_PrinterSetting
                    .getCurrentSettingCommand(false));
            // A full-setting resend also forces rotation to be resent, since rotation is otherwise
            // sent only when it differs from the stored value.
            m_bMustSendRotate180 = true;
        } else if(m_bPowerOff) {
            m_bMustSendRotate180 = true;
        }


        // 印字対象のステーションで処理を分ける
        int iStation = outputInfo.getStation();

        // Number of stations being set up. It stays 0 when the station is 0 or there is no start
        // info, and it later bounds both TransmitInfo update loops.
        int iStartTransmitInfoCount = 0;
        TransmitInfo startTrans[] = outputInfo.getStartTransmitInfo();
        byte[] tempData = outputInfo.getData();
        // Records each station whose leftover line was fed here, so that its cursor position is
        // reset after the job. At most one entry is filled in these paths.
        int iCursorCount = 0;
        int iCursorStation[] = null;

        // Station 0, or no start info, means plain continued printing, which the else branch
        // handles.
        if ((iStation != 0) && (startTrans != null)) {
            boolean bMustFeed = false;
            iStartTransmitInfoCount = startTrans.length;
            // Station 3 prints on both stations. Index 0 of iStationSetting holds station 2's
            // setting index and index 1 holds station 1's, so startTrans must list them in that
            // order.
            if (iStation == 3) {
                iStationSetting = new int[2];
                iStationSetting[0] = m_owner.m_PrinterSetting
                        .getStationIndex(2);
                iStationSetting[1] = m_owner.m_PrinterSetting
                        .getStationIndex(1);
                // Station 2 is selected first unless it is already current and no reinit is
                // pending.
                if ((m_owner.m_iCurrentStation != 2)
                        || m_bInit) {
                    // 1つ目のステーションを選択する
                    outputData
                            .append(m_owner.m_StationSetting[iStationSetting[0]].m_SetCmd.m_strSelectSheet);
                }
                // 1つ目のステーションのフィードを行う
                if (!m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationSetting[0]]
                        .getMustFeed()) {
                    // A line feed (byte 10) finishes a partly printed line on that station. It is
                    // skipped when the stored TransmitInfo already records a pending feed, and
                    // station type 1 also gets its horizontal position reset.
                    outputData.append(10);
                    if (m_owner.m_iStationType[iStationSetting[0]] == 1) {
                        // 横位置のリセットを行う。
                        outputData
                                .append(m_owner.m_StationSetting[iStationSetting[0]].m_SetCmd
                                        .getAlignmentCommand(0));
                    }
                }
                // 2つ目のステーションのフィードを行う
                if (!m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationSetting[1]]
                        .getMustFeed()) {
                    // To feed the second station, that station is selected and fed, and then
                    // station 2's select command is sent again so that printing resumes on it.
                    outputData
                            .append(m_owner.m_StationSetting[iStationSetting[1]].m_SetCmd.m_strSelectSheet);
                    outputData.append(10);
                    if (m_owner.m_iStationType[iStationSetting[1]] == 1) {
                        // 横位置のリセットを行う。
                        outputData
                                .append(m_owner.m_StationSetting[iStationSetting[1]].m_SetCmd
                                        .getAlignmentCommand(0));
                    }
                    outputData
                            .append(m_owner.m_StationSetting[iStationSetting[0]].m_SetCmd.m_strSelectSheet);
                }
                // With both stations fed here, bMustFeed stops the per-station loop from adding
                // another feed.
                bMustFeed = true;
            } else {
                // Single-station case: there is only one setting index, so startTrans must hold at
                // most one entry here, or the loop below indexes past iStationSetting.
                iStationSetting = new int[1];
                iStationSetting[0] = m_owner.m_PrinterSetting
                        .getStationIndex(outputInfo.getStation());
                boolean bChangeStation = false;
                // 選択するステーションが前回と同じならステーションの切り替えは行わない
                if ((m_owner.m_iCurrentStation != iStation) || m_bInit) {
                    bChangeStation = true;
                }
                int iBeforeStation;
                // 直前のステーションのフィードを行う
                if (iStation == 2) {
                    // Switching from station 1 to station 2, or after init, feeds out the other
                    // station's line using index 1. The switch from station 2 to station 1 below
                    // uses index 0 in the same way.
                    if (m_owner.m_iCurrentStation == 1
                            || m_bInit) {
                        iBeforeStation = 1;
                        if (!m_owner.m_PrinterTransInfo.m_TransmitInfo[iBeforeStation]
                                .getMustFeed() && !bMustFeed) {
                            bMustFeed = true;
                            outputData.append(10);
                            if (m_owner.m_iStationType[iBeforeStation] == 1) {
                                // 横位置のリセットを行う。
                                outputData
                                        .append(m_owner.m_StationSetting[iBeforeStation].m_SetCmd
                                                .getAlignmentCommand(0));
                            }
                            // The fed station is remembered so that its cursor position can be
                            // reset once the job's state is recorded.
                            iCursorCount++;
                            iCursorStation = new int[2];
                            iCursorStation[iCursorCount - 1] = iBeforeStation;
                        }
                    }
                } else if (iStation == 1) {
                    if (m_owner.m_iCurrentStation == 2
                            || m_bInit) {
                        iBeforeStation = 0;
                        if (!m_owner.m_PrinterTransInfo.m_TransmitInfo[iBeforeStation]
                                .getMustFeed() && !bMustFeed) {
                            bMustFeed = true;
                            outputData.append(10);
                            if (m_owner.m_iStationType[iBeforeStation] == 1) {
                                // 横位置のリセットを行う。
                                outputData
                                        .append(m_owner.m_StationSetting[iBeforeStation].m_SetCmd
                                                .getAlignmentCommand(0));
                            }
                            iCursorCount++;
                            iCursorStation = new int[2];
                            iCursorStation[iCursorCount - 1] = iBeforeStation;
                        }
                    }
                }

                // The select command is sent only when the station changes or after init, and only
                // if the station defines one.
                if (bChangeStation
                        && (m_owner.m_StationSetting[iStationSetting[0]].m_SetCmd.m_strSelectSheet != null)) {
                    outputData
                            .append(m_owner.m_StationSetting[iStationSetting[0]].m_SetCmd.m_strSelectSheet);
                }
            }
            // ステーションごとの設定コマンドを作成する
            boolean bRotate180;
            int iCharacterSet;
            boolean bLetterQuality;
            int iFont;
            int iLineSpace;
            int iCharHeight;

            // For each station, the requested settings are compared with the owner's last-sent
            // TransmitInfo, and commands are emitted only for values that changed. For example, a
            // font that differs from the stored one adds getFontCommand(iFont), while an unchanged
            // line spacing adds nothing.
            for (int i = 0; i < iStartTransmitInfoCount; i++) {
                bRotate180 = startTrans[i].getRotate180();
                iCharacterSet = startTrans[i].getCharacterSet();
                iFont = startTrans[i].getFont();
                bLetterQuality = startTrans[i].getLetterQuality();
                iLineSpace = startTrans[i].getLineSpace();
                iCharHeight = startTrans[i].getCharHeight();

                // A feed requested by the start info is sent only if no feed is pending for the
                // station and none was added earlier in this job.
                if (startTrans[i].getMustFeed()
                        && !m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationSetting[i]]
                                .getMustFeed() && !bMustFeed) {
                    bMustFeed = true;
                    outputData.append(10);
                    if (m_owner.m_iStationType[iStationSetting[i]] == 1) {
                        outputData
                                .append(m_owner.m_StationSetting[iStationSetting[i]].m_SetCmd
                                        .getAlignmentCommand(0));
                    }
                }

                // ステーション設定
                ByteArray bySettingBuf = new ByteArray();
                // 回転の処理
                if ((bRotate180 != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationSetting[i]]
                        .getRotate180()) || m_bMustSendRotate180) {
                    if (!m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationSetting[i]]
                            .getMustFeed() && !bMustFeed) {
                        bySettingBuf.append(outputData
                                .append(10));
                        if (m_owner.m_iStationType[iStationSetting[i]] == 1) {
                            outputData
                                    .append(m_owner.m_StationSetting[iStationSetting[i]].m_SetCmd
                                            .getAlignmentCommand(0));
                        }
                    }
                    if (bRotate180) {
                        bySettingBuf.append("");
                    } else {
                        bySettingBuf.append("");
                    }
                }
                // 文字セットの処理
                if (iCharacterSet != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationSetting[i]]
                                            .getCharacterSet()) {
                                        bySettingBuf.append( m_owner.m_PrinterSetting.getCharacterSetCommand() );
                                }

                if (iFont != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationSetting[i]]
                        .getFont()) {
                    bySettingBuf
                            .append(m_owner.m_StationSetting[iStationSetting[i]].m_SetCmd
                                    .getFontCommand(iFont));
                }
                // When both stations must share letter quality, the second station is compared
                // with the first station's requested value instead of its own stored one, so it
                // gets a command only if the two requests differ.
                if ((i == 1) && (m_owner.m_PrinterTransInfo.getSameLetterQuality())) {
                    if (bLetterQuality != startTrans[0].getLetterQuality()) {
                        bySettingBuf
                                .append(m_owner.m_StationSetting[iStationSetting[i]].m_SetCmd
                                        .getLetterQualityCommand(bLetterQuality));
                    }
                } else {
                    if (bLetterQuality != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationSetting[i]]
                            .getLetterQuality()) {
                        bySettingBuf
                                .append(m_owner.m_StationSetting[iStationSetting[i]].m_SetCmd
                                        .getLetterQualityCommand(bLetterQuality));
                    }
                }
                if (iLineSpace != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationSetting[i]]
                        .getLineSpace()) {
                    // Line spacing is scaled by the station's vertical pitch: for example, a
                    // spacing of 3 with a pitch of 2 passes 6 to getLineSpaceCommand.
                    bySettingBuf
                            .append(m_owner.m_StationSetting[iStationSetting[i]].m_SetCmd
                                    .getLineSpaceCommand(iLineSpace
                                            * m_owner.m_StationSetting[iStationSetting[i]]
                                                    .getVPich()));
                }

                // Character height follows the same shared-letter-quality rule as letter quality
                // above.
                if ((i == 1) && (m_owner.m_PrinterTransInfo.getSameLetterQuality())) {
                    if (iCharHeight != startTrans[0].getCharHeight()) {
                        bySettingBuf
                                .append(m_owner.m_StationSetting[iStationSetting[i]].m_SetCmd
                                        .getCharHeightCommand(iCharHeight));
                    }
                } else {
                    if (iCharHeight != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationSetting[i]]
                            .getCharHeight()) {
                        bySettingBuf
                                .append(m_owner.m_StationSetting[iStationSetting[i]].m_SetCmd
                                        .getCharHeightCommand(iCharHeight));
                    }
                }
                // Only non-empty setting blocks are sent, each optionally preceded by the
                // station's change-setting command.
                if (bySettingBuf.getBytes().length != 0) {
                    if (i == 1) {
                        // 2つ目のステーションの設定は印字データ内の区切りの位置に挿入する
                        if (m_owner.m_StationSetting[iStationSetting[i]].m_SetCmd.m_strChangeSettigSheet != null) {
                            bySettingBuf
                                    .insert(
                                            0,
                                            m_owner.m_StationSetting[iStationSetting[i]].m_SetCmd.m_strChangeSettigSheet);
                        }
                        // The second station's settings go inside the print data at the index that
                        // indexOf returns; when it returns -1, they are not added at all.
                        ByteArray taskData = new ByteArray(tempData);
                        int iIndex = taskData
                                .indexOf(new ByteArray(""));
                        if (iIndex != -1) {
                            taskData.insert(iIndex, bySettingBuf);
                        }
                        tempData = taskData.getBytes();
                    } else {
                        if (m_owner.m_StationSetting[iStationSetting[i]].m_SetCmd.m_strChangeSettigSheet != null) {
                            outputData
                                    .append(m_owner.m_StationSetting[iStationSetting[i]].m_SetCmd.m_strChangeSettigSheet);
                        }
                        // The first station's settings are placed before the print data.
                        outputData.append(bySettingBuf.getBytes());
                    }
                }
            }

        } else {
            // 通常印字中
            if ((outputInfo.getStartTransmitInfo() != null)
                    && (m_owner.m_PrinterTransInfo.getMustFeed() == false)) {
                // In continued printing, a feed is added before the data only when start info
                // exists and the owner has no feed pending.
                outputData.append(10);
            }
        }
        outputData.append(tempData);

        // 送信種別に応じたコマンドを付加する
        if (outputInfo.getTransmitType() == 2) {
            // Type 2 appends a command and then the 4-byte encoded output ID, the same ID that is
            // later passed to waitResponseID. Type 1 appends only a command and later waits on
            // GSR.
            outputData.append("");
            outputData.append(convOutIDtoProID(m_iLocalOutputID));
        } else if (outputInfo.getTransmitType() == 1) {
            outputData.append("");
        }

        // ====================================
        // データ送信
        // ====================================
        // タイムアウトの設定
        // １バイト あたり m_iTransmitBaseTime ms + 5000ms
        long uiTimeout = (long) m_iTransmitBaseTime * outputData.getBytes().length
                + 5000L;
        // Example: a base of 1 ms with 300 bytes gives 1*300+5000 = 5300 ms, but because the base
        // is below 20 and the data exceeds 256 bytes, the timeout becomes 20*300+5000 = 11000 ms.
        if ((m_iTransmitBaseTime < 20) && (outputData.getBytes().length > 256)) {
            uiTimeout = 20L * outputData.getBytes().length + 5000L;
        }
        // Example: 300 bytes at the 20 ms base gives a printing timeout of 20*300+20000 = 26000
        // ms.
        m_lPrinttingTime = (long) m_iPrinttingBaseTime * outputData.getBytes().length
                + 20000L;

        // データの送信
        try {
            // 最新のGSR応答をクリアしておく
            m_owner.m_TransmitResponse.resetGSRFlag();

            // データの書き込みを行う
            m_owner.m_BaseCommPort.writeData(m_owner, outputData
                    .getBytes(), m_iLocalOutputID, outputInfo
                    .getFlowControl(), outputInfo.getImmediate(), true);

        } catch (Exception e) {
            // Any write exception is reported through the error checker, or as offline if the
            // checker finds nothing. The output ID is not advanced on this path, so the next job
            // reuses it.
            int iErrorCode[] = new int[1];
            String strErrorMsg[] = {new String()};
            int iCheckState = m_owner.m_ErrorCheck.checkError(iStation,
                    iErrorCode, strErrorMsg, 1);
            if (iCheckState != JposConst.JPOS_SUCCESS) {
                throw JposExceptionEx.getObject(iCheckState, iErrorCode[0],
                        strErrorMsg[0]);
            } else
                throw new JposException(JposConst.JPOS_E_OFFLINE,
                        "The printer is offline.");
        }
        // The ID advances only after a successful write; the waits below use the ID just written.
        m_iLocalOutputID++;

        // ==================================================
        // データ送信完了待ち（タイムアウトでエラーとする）
        // ==================================================
        JposException jposEx = null;
        // Each failed wait ends in checkError or checkErrorForGSR, which always throw, so code
        // after this try runs only when every required wait succeeded.
        try {
            // 送信の完了待ち
            if (!waitFinishTransmit(m_iLocalOutputID - 1, uiTimeout,
                    (outputInfo.getFlowControl() != 0))) {
                // The GSR error mapping applies only to type 1 jobs, and only when bit 0 of the
                // owner's error option is set.
                if ((outputInfo.getTransmitType() == 1)
                        && ((m_owner.m_iErrorOption & 1) == 1)) {
                    checkErrorForGSR(iStation);
                } else {
                    checkError(iStation);
                }
            }
            // 印字完了待ち
            if (outputInfo.getTransmitType() == 1) {
                // Type 1 waits for GSR completion, and type 2 (when bResponse is true) waits for
                // the response ID, both bounded by the printing time just computed. Other types do
                // not wait for printing.
                if (!waitGSRResponse(m_iLocalOutputID - 1, m_lPrinttingTime)) {
                    if ((m_owner.m_iErrorOption & 1) == 1) {
                        checkErrorForGSR(iStation);
                    } else {
                        checkError(iStation);
                    }
                }
            } else if (outputInfo.getTransmitType() == 2) {
                if (bResponse
                        && !waitResponseID(m_iLocalOutputID - 1, m_lPrinttingTime)) {
                    checkError(iStation);
                }
            }
        } catch (JposException je) {
            jposEx = je;
            // A type 2 failure leaves all state unchanged. For other types, the end state is
            // stored as after a success and the flags are raised, so the next job resends settings
            // and rotation regardless of the stored values.
            if (outputInfo.getTransmitType() != 2) {
                // 次回出力時に設定を再送するようにする
                m_bMustSendRotate180 = true;
                m_bInit = true;
                if ((iStation != 0)
                        && (outputInfo.getEndTransmitInfo() != null)) {
                    for (int i = 0; i < iStartTransmitInfoCount; i++) {
                        outputInfo.getEndTransmitInfo()[i]
                                .setMustFeed(outputInfo.getHome());
                        m_owner
                                .setTransmitInfo(iStationSetting[i],
                                        outputInfo
                                                .getEndTransmitInfo()[i]);
                    }
                } else {
                    if (outputInfo.getHome()) {
                        m_owner.m_PrinterTransInfo.resetCursorPosition();
                    }
                }
                if (iStation != 0) {
                    if (iStartTransmitInfoCount == 1) {
                        m_owner.m_iCurrentStation = iStation;
                    } else {
                        m_owner.m_iCurrentStation = 1;
                    }
                    if (iCursorCount != 0) {
                        for (int i = 0; i < iCursorCount; i++) {
                            m_owner.m_PrinterTransInfo
                                    .resetCursorPosition(iCursorStation[i]);
                        }
                    }
                }
            }
            // The caught exception is rethrown after the state update.
            throw jposEx;
        }

        // The flags are cleared only after a flow-controlled job, and the forced rotation is
        // dropped only when station settings were actually built.
        if (outputInfo.getFlowControl() != 0) {
            m_bInit = false;
            if ((iStation != 0)
                    && (startTrans != null)) {
                m_bMustSendRotate180 = false;
            }
            m_bPowerOff = false;
        }
        // プリントの終了位置の更新を行う
        if ((iStation != 0)
                && (outputInfo.getEndTransmitInfo() != null)) {
            // Each station's end TransmitInfo becomes the owner's last-sent state, with its
            // pending-feed flag taken from getHome(), so the next job's comparisons start from
            // what this job left behind.
            for (int i = 0; i < iStartTransmitInfoCount; i++) {
                outputInfo.getEndTransmitInfo()[i].setMustFeed(outputInfo
                        .getHome());
                m_owner.setTransmitInfo(iStationSetting[i],
                        outputInfo.getEndTransmitInfo()[i]);
            }
        } else {
            // Without station data, a home request just resets the cursor position.
            if (outputInfo.getHome()) {
                m_owner.m_PrinterTransInfo.resetCursorPosition();
            }
        }
        // カレントステーションを設定する
        if (iStation != 0) {
            // A one-station job records the requested station as current, while a two-station job
            // records station 1.
            if (iStartTransmitInfoCount == 1) {
                m_owner.m_iCurrentStation = iStation;
            } else {
                m_owner.m_iCurrentStation = 1;
            }
            if (iCursorCount != 0) {
                for (int i = 0; i < iCursorCount; i++) {
                    m_owner.m_PrinterTransInfo
                            .resetCursorPosition(iCursorStation[i]);
                }
            }
        }
        return m_iLocalOutputID - 1;
    }

    /**
     * Makes the next output resend rotation; the flag stays set until a flow-controlled output
     * succeeds.
     */
    public void setPowerOff() {
        m_bPowerOff = true;
    }

    /**
     * Repeats the owner's wait until one of these holds: completion, a power off/on, an output
     * error on port type 2, or the first try has ended with bFlush set. Without flow control, any
     * other status retries with the same timeout. The method returns true only on COMPLETE.
     */
    public boolean waitFinishTransmit(int iOutputID, long uiTimeout,
            boolean bFlush) {
        m_iTransmitStatus = 0;
        int iID[] = {iOutputID};

        // 送信完了待ち
        do {
            m_iTransmitStatus = m_owner.m_TransmitResponse
                    .waitFinishTransmit(iID, uiTimeout);
        } while (!(m_iTransmitStatus == TransmitResponse.COMPLETE)
                && !(m_iTransmitStatus == TransmitResponse.POWER_OFF_ON)
                && !((m_iTransmitStatus == TransmitResponse.OUTPUT_ERROR) && (m_owner
                        .getPortType() == 2))
                && (bFlush == false));

        if (m_iTransmitStatus == TransmitResponse.COMPLETE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Makes a single wait bounded by uiTimeout, and returns true only when the status is FINISH.
     */
    public boolean waitGSRResponse(int iOutputID, long uiTimeout) {
        int iID[] = {iOutputID};
        int iStatus = 0;

        // GSR応答待ち
        iStatus = m_owner.m_TransmitResponse.waitGSRResponse(iID, uiTimeout);

        if (iStatus == TransmitResponse.FINISH) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Works like waitGSRResponse, but waits on the owner's response-ID tracking for this output
     * ID.
     */
    public boolean waitResponseID(int iOutputID, long uiTimeout) {
        int iID[] = {iOutputID};
        int iStatus = 0;

        // レスポンスID待ち
        iStatus = m_owner.m_TransmitResponse.waitResponseID(iID, uiTimeout);

        if (iStatus == TransmitResponse.FINISH) {
            return true;
        } else {
            return false;
        }
    }
}
