/*
 * Supplies the model-specific behaviour of a two-station printer service, receipt and slip, on top
 * of BasePrinterService. It covers capability flags, per-station command tables, character set and
 * line geometry, and slip paper handling. The shared switch is m_bValidation, which selects a
 * full-slip layout or a validation layout. setSlipConfigration flips it, and directIO code 120
 * reaches that method. checkSlipCondition, actualBeginInsertion, actualEndInsertion and
 * getSlpMaxLines all branch on it. checkSlipCondition turns status bits into the base-class slip
 * flags that actualEndInsertion reads, and both insertion paths send commands through dataOutput
 * and map failures through m_ErrorCheck.
 */
package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jpos152.ptr.util.OutputInfo;
import jp.co.calvanor.jpos152.ptr.util.StationSetting;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos152.ptr.util.TransmitResponse;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;

/**
 * U675 プリンタ サービス クラス
 * <p>レシート / スリップの 2 ステーションを持つプリンタのサービスを提供する
 */
public class U675 extends BasePrinterService
{
    // バリデーション(スリップ) 構成中かどうか
    protected boolean m_bValidation = false;

    /**
     * コンストラクタ
     */
    public U675()
    {
        // super() must run first: the lines below index the base-class arrays m_StationSetting,
        // m_TransmitInfo and m_strSupportSymbology, so those must already be allocated. Only slots
        // 0 and 2 are filled; the rest of the class uses them as receipt and slip.
        super();

        // ASB サポート
        super.m_bASBSupport = true;

        // ステーション設定
        super.m_StationSetting[0]   = new StationSetting(2);
        // The two slots are built with different arguments, 2 for slot 0 and 4 for slot 2. The
        // same two values appear as m_iCurrentStation in checkSlipCondition.
        super.m_StationSetting[2]   = new StationSetting(4);

        // Each station gets its own TransmitInfo in the shared transfer info, at the same index as
        // its StationSetting.
        super.m_PrinterTransInfo.m_TransmitInfo[0] =
         new TransmitInfo();
        super.m_PrinterTransInfo.m_TransmitInfo[2] =
         new TransmitInfo();

        // 基本 プロパティ
        m_strDeviceServiceDescription
         = "";
        m_iDeviceServiceVersion
         = 1005112;
        m_strPhysicalDeviceDescription
         = "";
        // The station, bitmap-station and barcode-station capabilities are all given the same
        // value, 6.
        super.m_iPtrStations           = 6;
        super.m_iCapBitmapStation      = 6;
        super.m_iCapBarCodeStation     = 6;
        super.m_strSupportSymbology[0] = "";
        super.m_strSupportSymbology[2] = "";
    }

    /**
     * スリップ 挿入 開始
     * <p>バリデーション構成時は、先にコマンドを送信してから基底クラスの処理を行う
     */
    protected void actualBeginInsertion(int iTimeout)
     throws JposException
    {
        // Only the validation layout sends a command before the base-class insertion starts. In
        // the full-slip layout this method just passes through to super.
        if( m_bValidation ) {
            ByteArray baCommand = new ByteArray("");

            // 送信 情報
            TransmitInfo info = new TransmitInfo();
            // One TransmitInfo with mustFeed set goes with the command; the remaining OutputInfo
            // arguments are fixed flags, identical to those in actualEndInsertion.
            info.setMustFeed(true);
            TransmitInfo[] aInfo;
            aInfo    = new TransmitInfo[1];
            aInfo[0] = info;

            OutputInfo outInfo
                = new OutputInfo(0,
                  baCommand.getBytes(),
                  0,
                  aInfo,
                  false,
                  false,
                  true,true);
            // If dataOutput throws, the method leaves through the catch block and
            // super.actualBeginInsertion is never reached, so insertion does not begin.
            try {
                dataOutput(outInfo);
            }
            catch( JposException e ) {
                int[] map = new int[1]; String[] msg = new String[1];
                msg[0] = new String();
                // One-element arrays serve as out parameters for checkError on the current
                // station. msg[0] is preset so it is non-null even if nothing is written. A
                // non-zero result replaces the caught exception with one built from the result,
                // map[0] and msg[0]; zero rethrows the original.
                int iResult
                 = m_ErrorCheck.checkError(super.m_iCurrentStation, map, msg, 1);
                if( iResult != 0 ) {
                    throw JposExceptionEx.getObject(iResult, map[0], msg[0]);
                } else {
                    throw e;
                }
            }
        }

        // スーパー クラス 実行
        super.actualBeginInsertion(iTimeout);

    }

    /**
     * スリップ 挿入 終了
     * <p>スリップが未選択かつ未印字の場合はコマンドを送信し、その後スリップの状態を確認する
     */
    protected void actualEndInsertion()
     throws JposException
    {
        // The command is sent only when neither m_bOnSelectSlp nor m_bOnSlpPrint is set;
        // checkSlipCondition maintains both flags. If either is already true, control goes
        // straight to the slip form check.
        if (!(super.m_bOnSelectSlp || super.m_bOnSlpPrint)) {
            ByteArray baCommand;
            if( !m_bValidation ) {
                baCommand = new ByteArray("");
                char cHex = (char)0xFC;
                baCommand.append( (byte)cHex );
            } else {
                baCommand = new ByteArray("");
                char cHex = (char)0xFC;
                baCommand.append( (byte)cHex );
            }
            // 送信 情報
            TransmitInfo info = new TransmitInfo();
            // The TransmitInfo and OutputInfo arguments are the same as in actualBeginInsertion;
            // only the command bytes differ.
            info.setMustFeed(true);
            TransmitInfo[] aInfo;
            aInfo    = new TransmitInfo[1];
            aInfo[0] = info;

            OutputInfo outInfo 
                = new OutputInfo(0,
                  baCommand.getBytes(),
                  0,
                  aInfo,
                  false,
                  false,
                  true,true);
            // Error mapping matches actualBeginInsertion. A failure here ends the method before
            // checkSlipForm runs and before the print side is set.
            try {
                dataOutput(outInfo);
            }
            catch( JposException e ) {
                int[] map = new int[1]; String[] msg = new String[1];
                msg[0] = new String();
                int iResult
                 = m_ErrorCheck.checkError(super.m_iCurrentStation, map, msg, 1);
                if( iResult != 0 ) {
                    throw JposExceptionEx.getObject(iResult, map[0], msg[0]);
                } else {
                    throw e;
                }
            }
        }

        // スリップ 状態 判定
        int iStatus = checkSlipForm();
        // Any non-zero result from checkSlipForm ends in an exception. Only zero falls through to
        // set the print side.
        if( iStatus != 0 ) {

            // エラー 状態 取得のため空データを送信する (失敗は無視)
            ByteArray baCommand = new ByteArray("");
            // The exception from this output is swallowed on purpose. The error check below must
            // run whether or not the send succeeds.
            try {
                dataOutput(new OutputInfo(0,
                             baCommand.getBytes(), 0,
                             null, false,false,false,true));
            }
            catch( JposException e ) {
            }
            int[] map = new int[1];
            String[] msg = new String[1];
            msg[0] = new String();
            // The checkError result is computed before branching on iStatus, but it is used only
            // when iStatus is 2 and power is on.
            int iErrResult = super.m_ErrorCheck.checkError(super.m_iCurrentStation,
                                      map, msg, 1);

            // Trace: iStatus 1 gives 114/204 whatever the power flag. Any other non-zero status
            // with m_bPowerOff gives 108. Status 2 with power on gives the checkError exception
            // when iErrResult is non-zero, else 114/204. Any other status with power on gives
            // 114/204.
            if( iStatus == 1 ){
                throw JposExceptionEx.getObject(114, 204);
            } else {
                if( !super.m_bPowerOff ) {
                    if( iStatus == 2 ) {
                        if( iErrResult != 0 ) {
                            throw JposExceptionEx.getObject(iErrResult, map[0], msg[0]);
                        } else {
                            throw JposExceptionEx.getObject(114, 204);
                        }
                    } else {
                        throw JposExceptionEx.getObject(114, 204);
                    }
                } else {
                    // 電源 OFF
                    throw JposExceptionEx.getObject(108, "");
                }
            }
        }

        // 印字面を表に設定
        super.m_iSlpPrintSide = 1;

        return;

    }

    /**
     * スリップ 状態 更新
     *
     * @param iStatus     状態
     * @param iStatusMask 状態 マスク
     */
    protected void checkSlipCondition(int iStatus, int iStatusMask)
    {
        // The two layouts report the same conditions on different bits. Validation uses 0x4 for
        // select, 0x8 for print and 0x60 for TOF/BOF; full-slip uses 0x1, 0x2, 0x2000 and 0x4000.
        // A bit is read only when its mask bit is set, so unmasked flags keep their old values. A
        // set status bit makes the flag false.
        if( m_bValidation ) {
            // スリップ 選択
            if( (iStatusMask & 0x00000004) == 0x00000004){
                // Example in validation mode: iStatusMask 0x0C and iStatus 0x04 clear
                // m_bOnSelectSlp. Bit 0x08 is clear, so m_bOnSlpPrint becomes true, the current
                // station becomes 4 and the print side 1.
                if( (iStatus & 0x00000004) == 0x00000004 ){
                    super.m_bOnSelectSlp = false;
                }
                else {
                    super.m_bOnSelectSlp = true;
                }
            }

            // スリップ 印字
            if( (iStatusMask & 0x00000008) == 0x00000008 ) {
                if( (iStatus & 0x00000008) == 0x00000008 ){
                    super.m_bOnSlpPrint = false;
                }
                else {
                    super.m_bOnSlpPrint = true;
                    // Both layouts switch the current station to 4 when the print flag turns true.
                    // Only the validation layout also resets the print side here.
                    super.m_iCurrentStation = 4;
                    super.m_iSlpPrintSide   = 1;
                }
            }
        } else {
            // スリップ 選択
            if( (iStatusMask & 0x00000001) != 0x00000000 ) {
                // Full-slip layout: the same inverted logic as the validation branch, but on bits
                // 0x1 and 0x2 and tested with != 0.
                if( (iStatus & 0x00000001) != 0x00000000 ){
                    super.m_bOnSelectSlp = false;
                }
                else {
                    super.m_bOnSelectSlp = true;
                }
            }

            // スリップ 印字
            if( (iStatusMask & 0x00000002) != 0x00000000 ) {
                if( (iStatus & 0x00000002) != 0x00000000 ){
                    super.m_bOnSlpPrint = false;
                }
                else {
                    super.m_bOnSlpPrint = true;
                    super.m_iCurrentStation = 4;
                }
            }
        }
    
        // スリップ 選択中かつ未印字の場合はオフライン
        if( super.m_bOnSlpPrint == false && super.m_bOnSelectSlp == true ) {
            // The offline flag is raised whenever the slip is selected but not printable. It is
            // cleared only when that condition is gone and bit 0x08000000 of iStatus is also
            // clear; with that bit set it stays true.
            if( !super.m_bOnOffLine ){
                super.m_bOnOffLine = true;
            }
        }
        else {
            if( super.m_bOnOffLine ){
                if( (iStatus & 0x08000000) == 0x00000000 ){
                    super.m_bOnOffLine = false;
                }
            }
        }

        if( m_bValidation ) {
            // TOF / BOF 状態
            if( (iStatusMask & 0x00000060) == 0x00000060 ) {
                if( (iStatus & 0x00000060) == 0x00000060 ) {
                    super.m_bOnSlpTOF = false;
                    super.m_bOnSlpBOF = false;
                } else {
                    super.m_bOnSlpTOF = true;
                    super.m_bOnSlpBOF = true;
                }
            }
        } else {
            // TOF 状態
            if( (iStatusMask & 0x00002000) != 0x00000000 ) {
                // In the full-slip layout TOF and BOF are read from separate bits, 0x2000 and
                // 0x4000, so each can change without the other.
                if( (iStatus & 0x00002000) != 0x00000000 ) {
                    super.m_bOnSlpTOF = false;
                } else {
                    super.m_bOnSlpTOF = true;
                }
            }
            // BOF 状態
            if( (iStatusMask & 0x00004000) != 0x00000000 ) {
                if( (iStatus & 0x00004000) != 0x00000000 ) {
                    super.m_bOnSlpBOF = false;
                } else {
                    super.m_bOnSlpBOF = true;
                }
            }
        }

        // スリップ 用紙なし
        if( !super.m_bOnSlpPrint ) {
            // The paper state is a three-way choice: no print flag means empty, otherwise no TOF
            // means near end, otherwise paper present. It uses the flags decoded above, so it must
            // come after them. An iStatusMask of -1 has every bit set; it reasserts the state and
            // queues the event again even when nothing changed.
            if( !super.m_bSlpEmpty || iStatusMask == -1 ){
                super.m_bSlpEmpty
                 = true;
                // Event 27 is queued only when the device is enabled and the empty sensor
                // capability is on. If no slip is being ejected, response slot 0 is set to
                // PTR_ERROR to end the pending transmission wait, as the code's own comment says.
                if( m_bDeviceEnabled && super.m_bCapSlpEmptySensor ) {
                    addEventObject(new StatusUpdateEvent(m_EventSource,
                     27));

                    // 排出中でなければ送信中の応答を打ち切る
                    if( !super.m_bEjectingSlip ) {
                        super.m_TransmitResponse.setResponse(
                     0, TransmitResponse.PTR_ERROR);
                        // For port types other than 3, an active slip print also clears the send
                        // buffer through sendBufferClearForUSB, and m_bPrintingSlip is dropped.
                        // With port type 3, m_bPrintingSlip is left unchanged.
                        if( m_iPortType != 3 )
                        {
                            if( super.m_bPrintingSlip ) {
                                sendBufferClearForUSB(true);
                            }
                            super.m_bPrintingSlip = false;
                        }
                    }
                }
            }
            // Empty and near end exclude each other: the empty branch clears near end, and the
            // near-end branch clears empty.
            super.m_bSlpNearEnd = false;
        }
    
        // スリップ ニアエンド
        else if( !super.m_bOnSlpTOF ) {
            // Event 28 is queued only on a fresh change to near end, or when forced by a mask of
            // -1, and only if the device is enabled with the near-end sensor capability.
            if( !super.m_bSlpNearEnd || iStatusMask == -1 ) {
                super.m_bSlpNearEnd = true;
                if( m_bDeviceEnabled && super.m_bCapSlpNearEndSensor ) {
                    addEventObject(new StatusUpdateEvent(m_EventSource,
                     28));
                }
            }
            super.m_bSlpEmpty   = false;
        }

        // スリップ 用紙あり
        else {
            // Event 29 marks a return to paper present from empty or near end, or a forced
            // refresh. It needs at least one of the two slip sensor capabilities.
            if( super.m_bSlpEmpty || super.m_bSlpNearEnd || iStatusMask == -1 ) {
                super.m_bSlpEmpty   = false;
                super.m_bSlpNearEnd = false;
                if( m_bDeviceEnabled
                 && (super.m_bCapSlpEmptySensor || super.m_bCapSlpNearEndSensor) ) {
                    addEventObject(new StatusUpdateEvent(m_EventSource,
                     29));
                }
            }
        }

        // スリップが無くなった場合はステーションを戻す
        if( super.m_bOnSelectSlp == false ) {
            // When the slip is neither selected nor at TOF, a station left at 4 returns to 2 with
            // print side 0. Any other station value is left alone.
            if( super.m_bOnSlpTOF == false  ) {
                if( super.m_iCurrentStation == 4 ) {
                    super.m_iCurrentStation = 2;
                    super.m_iSlpPrintSide = 0;
                }
            }
        }

    }

    /**
     * DirectIO
     * <p>110: ビットマップ種別の切替、120: スリップ用紙構成の切替
     * <br>それ以外はスーパー クラスで処理する
     */
    public synchronized void directIO(int iInterfaceNo,int[] pData, Object pObj)
        throws JposException
    {
        // The open/claim/enable check runs before any argument check, so every code, including
        // those forwarded to the base class, needs that state first.
        checkOpenClaimEnable();

        switch( iInterfaceNo ) {
        case 120:
            // A null or empty pData is rejected with 106/7002 before pData[0] is read.
            if( pData == null || pData.length == 0 )
                throw JposExceptionEx.getObject(106, 7002);
            else if( pData[0] == 0 ) {
                // Value 0 asks for the full-slip layout through setSlipConfigration(1), and 1 asks
                // for validation through setSlipConfigration(2). Asking for the layout already
                // active returns quietly, even during slip printing. A real switch while
                // m_bOnSlpPrint is set throws, and any other value gives 106/1006.
                if( m_bValidation == false ) return;

                // スリップ 印字中は変更不可
                if( super.m_bOnSlpPrint )
                    throw JposExceptionEx.getObject(106, "");

                setSlipConfigration( 1 );
            } else if( pData[0] == 1 ) {
                if( m_bValidation ) return;

                // スリップ 印字中は変更不可
                if( super.m_bOnSlpPrint )
                    throw JposExceptionEx.getObject(106, "");

                setSlipConfigration( 2 );
            } else {
                throw JposExceptionEx.getObject(106, 1006);
            }
            break;

        case 110:
            if( pData == null || pData.length == 0 )
                throw JposExceptionEx.getObject(106, 7002);
            if( pData[0] > 1 || pData[0] < 0 )
                throw JposExceptionEx.getObject(106, 1006);
            // The range check above leaves only 0 or 1, so this bit test equals pData[0] == 1.
            // Value 1 sets type 128 on both stations and 0 sets type 1. Only
            // m_iCurrentSetBitmapType changes; m_iCurrentBitmapType is left as is.
            if( (pData[0] & 1) == 1 ) {
                super.m_iCurrentSetBitmapType[0] = 128;
                super.m_iCurrentSetBitmapType[2] = 128;
            } else {
                super.m_iCurrentSetBitmapType[0] = 1;
                super.m_iCurrentSetBitmapType[2] = 1;
            }
            break;
        default:
            // Every other code goes to the base class with the same arguments, along with whatever
            // checks it applies.
            super.directIO(iInterfaceNo, pData, pObj);
        }
     
        return;
    }

    /**
     * スリップ 最大行数 取得
     */
    public int getSlpMaxLines() throws JposException {
        checkOpenClaimEnable();
        // Reading this property requires an enabled device and the slip capability; otherwise
        // 106/1007 is thrown.
        if( !super.m_bCapSlpPresent )
            throw JposExceptionEx.getObject(106, 1007);

        // 最大行数が 0 (フルスリップ) の場合
        if( super.m_iSlpMaxLines == 0 )
            return 0;
        // Integer division truncates, so this step measures the space left after whole line
        // pitches. In the validation layout, 85/12 = 7 and 7*12 = 84; 93 - 84 = 9 is at least the
        // line height of 9, so iExtra is 1 and the result is 7 + 1 = 8. The full-slip layout sets
        // 0 and returns above.
        int iExtra = (93 - (super.m_iSlpMaxLines / 
                super.m_iLineSpacing[2]*super.m_iLineSpacing[2])
            >= super.m_iLineHeight[2] ? 1 : 0);
        return( super.m_iSlpMaxLines / super.m_iLineSpacing[2] + iExtra );
    }

    /**
     * 可変パラメタ 初期化
     * @exception JposException JposException
     */
    protected void initVartieties()
        throws JposException
    {
        // 漢字 種別 取得
        super.m_iKanjiType = super.m_PrinterInfo.getKanjiType();
        // Kanji types 0 to 3 each set the character set list, capability, character set and code
        // page. Any other value matches no case and leaves those fields as they were, so
        // setCharacterSet below then receives the previous m_iCharacterSet.
        switch( super.m_iKanjiType ) {
            case 0:
                super.m_strCharacterSetList   = "";
                super.m_iCapCharacterSet   = 998;
                super.m_iCharacterSet      = 437;
                super.m_iCodePage          = 0x00;
                break;
            case 1:
                super.m_strCharacterSetList   = "";
                super.m_iCapCharacterSet   = 0x000B;
                super.m_iCharacterSet      = 932;
                super.m_iCodePage          = 0x06;
                break;
            case 2:
                super.m_strCharacterSetList   = "";
                super.m_iCapCharacterSet   = 0x000B;
                super.m_iCharacterSet      = 936;
                super.m_iCodePage          = 0x07;
                break;
            case 3:
                super.m_strCharacterSetList   = "";
                super.m_iCapCharacterSet   = 0x000B;
                super.m_iCharacterSet      = 950;
                super.m_iCodePage          = 0x08;
                break;
        }
        super.m_PrinterSetting.setCharacterSet(super.m_iCharacterSet);
        // m_bKanji is true for every type except 0, including values outside 0 to 3.
        super.m_StationSetting[0].m_SetCmd.m_bKanji =
                      (super.m_iKanjiType == 0) ? false : true;
        super.m_StationSetting[2].m_SetCmd.m_bKanji =
                      (super.m_iKanjiType == 0) ? false : true;

        // U375互換 設定
        super.m_bU375Compatible = super.m_PrinterInfo.getU375Compatible();
        // U375 compatibility gives 33 characters and 200 for the width and sideways values on both
        // stations. Otherwise the receipt gets 37/225 and the slip 45/270. setSpecificProperties
        // repeats the same table on the same flag.
        if( super.m_bU375Compatible ) {
            super.m_iLineChars[0]              = 33;
            super.m_strRecLineCharsList        = "";
            super.m_iRecLineWidth              = 200;
            super.m_iRecSidewaysMaxLines       = 200;
            super.m_iLineChars[2]              = 33;
            super.m_strSlpLineCharsList        = "";
            super.m_iSlpLineWidth              = 200;
            super.m_iSlpSidewaysMaxLines       = 200;
        } else {
            super.m_iLineChars[0]              = 37;
            super.m_strRecLineCharsList        = "";
            super.m_iRecLineWidth              = 225;
            super.m_iRecSidewaysMaxLines       = 225;
            super.m_iLineChars[2]              = 45;
            super.m_strSlpLineCharsList        = "";
            super.m_iSlpLineWidth              = 270;
            super.m_iSlpSidewaysMaxLines       = 270;
        }

        // Line information is refreshed from the widths just chosen. It uses the line spacing and
        // sideways maximum characters current at call time; setSpecificProperties is where this
        // class assigns 12 and 704.
        super.m_StationSetting[0].setLineInfomation(
                                                       super.m_iRecLineWidth,
                                                       super.m_iLineSpacing[0],
                                                   super.m_iRecSidewaysMaxChars);

        super.m_StationSetting[2].setLineInfomation(
                                                       super.m_iSlpLineWidth,
                                                       super.m_iLineSpacing[2],
                                                   super.m_iSlpSidewaysMaxChars);

        // オートカッター 有無
        super.m_bCapRecPapercut
         = super.m_PrinterInfo.getHaveAutoCutter();

        // m_bCapRecPapercut is replaced by the printer's report, overwriting the true set in
        // setCommonProperties. Without an auto cutter, lines-to-cut becomes 110 instead of the 138
        // set in setSpecificProperties, and the receipt cutter command becomes null.
        if( !super.m_bCapRecPapercut ){
            super.m_iRecLinesToPaperCut = 110;
            super.m_StationSetting[0].m_SetCmd.m_strCutter = null;
        }

        // 古い ROM バージョンでは送信方式を変更する
        if( super.m_iTransmitType == 2           &&
            super.m_PrinterInfo.getRomVersion() < 6 ) {
            // Transmit type 2 is downgraded on ROM versions below 6: to 1 with input wait, else 0.
            // This is the same rule setJposSetting applies to port type 3.
            if( !super.m_bInputWait ) super.m_iTransmitType = 0;
            else                   super.m_iTransmitType = 1;
        }
    }

    /**
     * 共通 プロパティ 設定
     */
    protected void setCommonProperties()
    {
        // スーパー クラス 実行
        super.setCommonProperties();

        // カバー センサ
        super.m_bCapCoverSensor     = true;

        // トランザクション
        super.m_bCapTransaction     = true;

        // レシート
        super.m_bCapRecPresent      = true;
        // These capability values are assigned after super.setCommonProperties(), so they override
        // anything the base class set for the same fields.
        super.m_bCapRecBarCode      = true;
        super.m_bCapRecBitmap       = true;

        super.m_bCapRecBold         = true;
        super.m_bCapRecDhigh        = true;
        super.m_bCapRecDwide        = true;
        super.m_bCapRecDwideDhigh   = true;
        super.m_bCapRecEmptySensor  = true;
        super.m_bCapRecLeft90       = true;
        super.m_bCapRecNearEndSensor= true;
        super.m_bCapRecPapercut     = true;
        super.m_bCapRecRight90      = true;
        super.m_bCapRecRotate180    = true;
        super.m_bCapRecUnderline    = true;
        super.m_iCapRecColor        = 1;

        // スリップ
        super.m_bCapSlpBitmap       = true;
        // The slip starts with m_bCapSlpFullslip true; setSlipConfigration later changes it along
        // with the layout.
        super.m_bCapSlpBarCode      = true;
        super.m_bCapSlpBold         = true;
        super.m_bCapSlpDhigh        = true;
        super.m_bCapSlpDwide        = true;
        super.m_bCapSlpDwideDhigh   = true;
        super.m_bCapSlpEmptySensor  = true;
        super.m_bCapSlpFullslip     = true;
        super.m_bCapSlpNearEndSensor= true;
        super.m_bCapSlpPresent      = true;
        super.m_bCapSlpLeft90       = true;
        super.m_bCapSlpRight90      = true;
        super.m_bCapSlpRotate180    = true;
        super.m_bCapSlpUnderline    = true;
        super.m_iCapSlpColor        = 1;
    }

    /**
     * JPOS 設定
     */
    protected void setJposSetting()
    {
        // PrinterSetting 初期化
        super.m_PrinterSetting.setCharacterSet(super.m_iCharacterSet);
        super.m_PrinterSetting.setInternational(false);
        super.m_PrinterSetting.setStopPrintingSensor(252);
                                    
        // レシート
        super.m_StationSetting[0].set2Color                   (false);
        // Receipt and slip get identical character, DPI, rotation, sideways and double-size
        // settings. They differ in paper size (receipt from m_iPaperSize, slip 0) and in some
        // command strings below.
        super.m_StationSetting[0].setCharcterInfomation       (
                                        6,
                                        9,
                                        9);
        super.m_StationSetting[0].setDPIInfomation            (
                                        72 ,
                                        80 ,
                                        2,
                                        2);
        super.m_StationSetting[0].setLetterQuality            (false);
        super.m_StationSetting[0].setLineChars                (
                0);
        // As in initVartieties, line information uses the width, spacing and sideways values
        // current when this runs.
        super.m_StationSetting[0].setLineInfomation           (
                                                       super.m_iRecLineWidth,
                                                       super.m_iLineSpacing[0],
                                                   super.m_iRecSidewaysMaxChars);
        super.m_StationSetting[0].setPaperSize                (
                                                          super.m_iPaperSize);
        super.m_StationSetting[0].setRotate180Infomation      (
                                                                        true,
                                                                        true,
                                                                        true);
        super.m_StationSetting[0].setSidewayInfomation        (
                                                                        true,
                                                                        false,
                                                                        true);
        super.m_StationSetting[0].setDoubleCharcterInfomation(
                                        8,
                                        16,
                                        16);
        super.m_StationSetting[0].setCanCR                    (true);

        // スリップ
        super.m_StationSetting[2].set2Color                     (false);
        super.m_StationSetting[2].setCharcterInfomation         (
                                        6,
                                        9,
                                        9);
        super.m_StationSetting[2].setDPIInfomation              (
                                        72 ,
                                        80 ,
                                        2,
                                        2);
        super.m_StationSetting[2].setLetterQuality              (false);
        super.m_StationSetting[2].setLineChars                  (
                0);
        super.m_StationSetting[2].setLineInfomation             (
                                                       super.m_iSlpLineWidth,
                                                       super.m_iLineSpacing[2],
                                                   super.m_iSlpSidewaysMaxChars);
        super.m_StationSetting[2].setPaperSize                  (
                0);
        super.m_StationSetting[2].setRotate180Infomation        (
                                                                        true,
                                                                        true,
                                                                        true);
        super.m_StationSetting[2].setSidewayInfomation          (
                                                                        true,
                                                                        false,
                                                                        true);
        super.m_StationSetting[2].setDoubleCharcterInfomation   (
                                        8,
                                        16,
                                        16);
        super.m_StationSetting[2].setCanCR                      (true);

        // Each station's command fields are all assigned before that station's resetAll call,
        // which comes last in its block.
        super.m_PrinterTransInfo.setSameLetterQuality(true);
        super.m_StationSetting[0].m_SetCmd.m_strFont                 = "";
        super.m_StationSetting[0].m_SetCmd.m_strFontForDouble        = null;
        super.m_StationSetting[0].m_SetCmd.m_strLineSpace            = "";
        super.m_StationSetting[0].m_SetCmd.m_strBasePich             = "";
        super.m_StationSetting[0].m_SetCmd.m_strHighQuality          = "";
        super.m_StationSetting[0].m_SetCmd.m_strLowQuality           = "";
        super.m_StationSetting[0].m_SetCmd.m_strCutter               ="";
        // スタンプ 無し
        super.m_StationSetting[0].m_SetCmd.m_strStamp                =null;
        super.m_StationSetting[0].m_SetCmd.m_BitmapInfo[0]           =null;
        super.m_StationSetting[0].m_SetCmd.m_BitmapInfo[1]           =null;
        super.m_StationSetting[0].m_SetCmd.m_strTopLogo              = "";
        super.m_StationSetting[0].m_SetCmd.m_strBottomLogo           = "";
        
        super.m_StationSetting[0].m_SetCmd.m_strLineFeed             = "";
        super.m_StationSetting[0].m_SetCmd.m_strUnitFeed             = "";
        // 逆方向紙送り 無し
        super.m_StationSetting[0].m_SetCmd.m_strReverseFeed          = null ;
        super.m_StationSetting[0].m_SetCmd.m_strFontType             = null;
        super.m_StationSetting[0].m_SetCmd.m_strBold                 = "";
        super.m_StationSetting[0].m_SetCmd.m_strUnderLine            = "";
        super.m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble   = "";
        // カラー 印字 無し
        super.m_StationSetting[0].m_SetCmd.m_strColor                =null;
        super.m_StationSetting[0].m_SetCmd.m_strReverse              =null;
        super.m_StationSetting[0].m_SetCmd.m_strFontSize             = "";
        super.m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble    = null;
        super.m_StationSetting[0].m_SetCmd.m_strAlignment            = "";
        super.m_StationSetting[0].m_SetCmd.m_strLeftMargin           = "";
        super.m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet   = "";
        super.m_StationSetting[0].m_SetCmd.m_strSelectSheet         = "";
        super.m_StationSetting[0].m_SetCmd.m_strCharHeight          = null;
        super.m_StationSetting[0].m_SetCmd.m_bLetterQuality         = false;
        super.m_StationSetting[0].m_SetCmd.m_iMaxFontWidth          = 2;
        super.m_StationSetting[0].m_SetCmd.m_iMaxFontHeight         = 2;
        super.m_StationSetting[0].m_SetCmd.m_iMaxUnderLine          = 1;
        // m_bKanji follows the same rule as in initVartieties and depends on the m_iKanjiType
        // value current at call time.
        super.m_StationSetting[0].m_SetCmd.m_bKanji =
                      (super.m_iKanjiType == 0) ? false : true;
        super.m_StationSetting[0].m_SetCmd.m_b2Color                 = false;
        super.m_StationSetting[0].m_SetCmd.resetAll();
        
        super.m_StationSetting[2].m_SetCmd.m_strFont                 = "";
        super.m_StationSetting[2].m_SetCmd.m_strFontForDouble        = null;
        super.m_StationSetting[2].m_SetCmd.m_strLineSpace            = "";
        super.m_StationSetting[2].m_SetCmd.m_strBasePich             = "";
        super.m_StationSetting[2].m_SetCmd.m_strHighQuality          = "";
        super.m_StationSetting[2].m_SetCmd.m_strLowQuality           = "";
        
        // カッター 無し
        super.m_StationSetting[2].m_SetCmd.m_strCutter               = null;
        // スタンプ 無し
        super.m_StationSetting[2].m_SetCmd.m_strStamp                =null;
        super.m_StationSetting[2].m_SetCmd.m_BitmapInfo[0]           =null;
        super.m_StationSetting[2].m_SetCmd.m_BitmapInfo[1]           =null;
        super.m_StationSetting[2].m_SetCmd.m_strTopLogo              = "";
        super.m_StationSetting[2].m_SetCmd.m_strBottomLogo           = "";
        super.m_StationSetting[2].m_SetCmd.m_strLineFeed             = "";
        super.m_StationSetting[2].m_SetCmd.m_strUnitFeed             = "";
        // The slip reverse-feed command is a string here, while the receipt's is null.
        super.m_StationSetting[2].m_SetCmd.m_strReverseFeed          = "";
        super.m_StationSetting[2].m_SetCmd.m_strFontType             = null;
        super.m_StationSetting[2].m_SetCmd.m_strBold                 = "";
        super.m_StationSetting[2].m_SetCmd.m_strUnderLine            = "";
        super.m_StationSetting[2].m_SetCmd.m_strUnderLineForDouble   = "";
        super.m_StationSetting[2].m_SetCmd.m_strColor                =null;
        super.m_StationSetting[2].m_SetCmd.m_strReverse              =null;
        super.m_StationSetting[2].m_SetCmd.m_strFontSize             = "";
        super.m_StationSetting[2].m_SetCmd.m_strFontSizeForDouble    = null;
        super.m_StationSetting[2].m_SetCmd.m_strAlignment            = "";
        super.m_StationSetting[2].m_SetCmd.m_strLeftMargin           = "";
        super.m_StationSetting[2].m_SetCmd.m_strChangeSettigSheet   = "";
        super.m_StationSetting[2].m_SetCmd.m_strSelectSheet         = "";
        super.m_StationSetting[2].m_SetCmd.m_strCharHeight          = null;
        super.m_StationSetting[2].m_SetCmd.m_bLetterQuality         = false;
        super.m_StationSetting[2].m_SetCmd.m_iMaxFontWidth          = 2;
        super.m_StationSetting[2].m_SetCmd.m_iMaxFontHeight         = 2;
        super.m_StationSetting[2].m_SetCmd.m_iMaxUnderLine          = 1;
        super.m_StationSetting[2].m_SetCmd.m_bKanji =
                      (super.m_iKanjiType == 0) ? false : true;
        super.m_StationSetting[2].m_SetCmd.m_b2Color                 = false;
        super.m_StationSetting[2].m_SetCmd.resetAll();
        
        // ポート種別による送信方式
        if( m_iPortType == 3 )
        {
            // Port type 3 gets transmit type 0, or 1 with input wait; every other port gets 2.
            // initVartieties later downgrades a 2 on ROM versions below 6.
            if( !super.m_bInputWait ) super.m_iTransmitType = 0;
            else                   super.m_iTransmitType = 1;
        }
        else {
            super.m_iTransmitType = 2;
        }

        // ステーション 種別
        super.m_iStationType[0] = 0;
        super.m_iStationType[2] = 0;

        // レシート ビットマップ 種別
        super.m_iCurrentBitmapType[0]      = 1;
        // The current bitmap type starts at 1 and the set type at 128 on both stations. directIO
        // code 110 changes only the set type.
        super.m_iCurrentSetBitmapType[0]   = 128;
        // Capability 129 is used for normal, rotated and sideways bitmaps on both stations.
        super.m_StationSetting[0].m_SetCmd.m_iCapBitmap     
         = 129;
        super.m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap
         = 129;
        super.m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap   
         = 129;

        // スリップ ビットマップ 種別
        super.m_iCurrentBitmapType[2]      = 1;
        super.m_iCurrentSetBitmapType[2]   = 128;
        super.m_StationSetting[2].m_SetCmd.m_iCapBitmap = 129;
        super.m_StationSetting[2].m_SetCmd.m_iCapRotate180Bitmap = 129;
        super.m_StationSetting[2].m_SetCmd.m_iCapSidewayBitmap   
         = 129;

        // ダウンロード 未設定
        super.m_bSetDownload[super.m_iStationType[0]] = false;
        // The index comes from m_iStationType, assigned just above. Both entries are set to 0
        // there, so both writes hit the same element, and these lines must stay after that
        // assignment.
        super.m_bSetDownload[super.m_iStationType[2]   ] = false;

        // 最大 ダウンロード サイズ
        super.m_iMaxDownloadWidth[0]  = 0xFF;
        // Both stations share the same download limits: 0xFF width and height, and 512 for size.
        super.m_iMaxDownloadHeight[0] = 0xFF;
        super.m_iMaxDownloadSize[0]   = 512;
        super.m_iMaxDownloadWidth[2]  = 0xFF;
        super.m_iMaxDownloadHeight[2] = 0xFF;
        super.m_iMaxDownloadSize[2]   = 512;
        super.m_bHalfToon = false;

    }

    /**
     * レシート 文字 フォント 情報 設定
     */
    protected void setRecCharcterFontInfo()
    {
        // Only font type 0 resets the receipt character information, to the same 6/9/9 that
        // setJposSetting uses; other types leave it unchanged.
        switch( super.m_iCharFontType[0] ) {
        // デフォルト
        case 0 :
                    super.m_StationSetting[0].setCharcterInfomation(
                                        6,
                                        9,
                                        9);
            break;
        default:
            break;
        }
    }

    /**
     * スリップ 用紙 構成 設定
     * @param iConfigration 1: フルスリップ、2: バリデーション
     */
    public void setSlipConfigration(int iConfigration)
    {
        // Configuration 1 selects full-slip: max lines becomes 0, which getSlpMaxLines returns
        // directly, and the full-slip capability becomes true. Configuration 2 selects validation:
        // 85 lines and capability false. Repeating the active layout returns without change, and
        // other values do nothing. The guard against switching during slip printing is in
        // directIO, not here.
        if( iConfigration == 1 ) {
            if( !m_bValidation ) return;
            super.m_iSlpMaxLines    = 0;
            super.m_bCapSlpFullslip = true;
            m_bValidation = false;
        } else if( iConfigration == 2 ) {
            if( m_bValidation ) return;
            super.m_iSlpMaxLines    = 85;
            super.m_bCapSlpFullslip = false;
            m_bValidation = true;
        }
    }

    /**
     * スリップ 文字 フォント 情報 設定
     */
    protected void setSlpCharcterFontInfo()
    {
        // Mirrors setRecCharcterFontInfo for the slip station: only font type 0 resets its
        // character information.
        switch( super.m_iCharFontType[2] ) {
        // デフォルト
        case 0 :
                    super.m_StationSetting[2].setCharcterInfomation(
                                        6,
                                        9,
                                        9);
                    break;
        default:
                    break;
        }
    }
    
    /**
     * 機種 固有 プロパティ 設定
     */
    protected void setSpecificProperties()
    {

        // The same table as initVartieties, but m_iKanjiType is used as already stored, without
        // rereading printer info or calling setCharacterSet.
        switch( super.m_iKanjiType ) {
            case 0:
                super.m_strCharacterSetList   = "";
                super.m_iCapCharacterSet   = 998;
                super.m_iCharacterSet      = 437;
                super.m_iCodePage          = 0x00;
                break;
            case 1:
                super.m_strCharacterSetList   = "";
                super.m_iCapCharacterSet   = 0x000B;
                super.m_iCharacterSet      = 932;
                super.m_iCodePage          = 0x06;
                break;
            case 2:
                super.m_strCharacterSetList   = "";
                super.m_iCapCharacterSet   = 0x000B;
                super.m_iCharacterSet      = 936;
                super.m_iCodePage          = 0x07;
                break;
            case 3:
                super.m_strCharacterSetList   = "";
                super.m_iCapCharacterSet   = 0x000B;
                super.m_iCharacterSet      = 950;
                super.m_iCodePage          = 0x08;
                break;
        }

        // U375互換 設定
        if( super.m_bU375Compatible ) {
            super.m_iLineChars[0]                  = 33;
            super.m_strRecLineCharsList            = "";
            super.m_iRecLineWidth                  = 200;
            super.m_iRecSidewaysMaxLines           = 200;
            super.m_iLineChars[2]                  = 33;
            super.m_strSlpLineCharsList            = "";
            super.m_iSlpLineWidth                  = 200;
            super.m_iSlpSidewaysMaxLines           = 200;
        } else {
            super.m_iLineChars[0]                  = 37;
            super.m_strRecLineCharsList            = "";
            super.m_iRecLineWidth                  = 225;
            super.m_iRecSidewaysMaxLines           = 225;
            super.m_iLineChars[2]                  = 45;
            super.m_strSlpLineCharsList            = "";
            super.m_iSlpLineWidth                  = 270;
            super.m_iSlpSidewaysMaxLines           = 270;
        }
           
        // Line height 9 and spacing 12 on both stations feed getSlpMaxLines and the
        // setLineInfomation calls.
        super.m_iLineHeight[0]                  = 9;
        super.m_iLineSpacing[0]                 = 12;
        super.m_iRecLinesToPaperCut             = 138;
        super.m_iRecSidewaysMaxChars            = 704;
        super.m_strRecBarCodeRotationList       = "";

        super.m_iLineHeight[2]                  = 9;
        super.m_iLineSpacing[2]                 = 12;
        // The slip near-end-to-end line count and sideways maximum characters are fixed here; the
        // 704 sideways value feeds the line information set in initVartieties and setJposSetting.
        super.m_iSlpLinesNearEndToEnd           = 167;
        super.m_iSlpSidewaysMaxChars            = 704;
        super.m_strSlpBarCodeRotationList       = "";
    }

}
