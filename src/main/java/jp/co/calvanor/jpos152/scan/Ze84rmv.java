package jp.co.calvanor.jpos152.scan;

import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

/**
 * <p>Panasonic Scanner ZE-84RMSMV デバイスサービス</p>
 * <p>Panasonic Scanner ZE-84RMSMV Device Service</p>
 */
public class Ze84rmv extends BaseScannerService
{
    /** Device service version number.*/
    private static final int deviceServiceVersion
                                    = 1005112;
    /** Device service description.*/
    private static final String deviceServiceDescription 
                                    = "Panasonic ZE-84RMSMV Scanner JavaPOS Service Driver, Copyright(c) Acme Devices Ltd 1999-2002";
    /** Physical device description.*/
    private static final String physicalDeviceDescription 
                                    = "Panasonic ZE-84RMSMV Scanner";
    /** Physical device name.*/
    private static final String physicalDeviceName 
                                    = "ZE-84RMSMV";

    /** UPC-A Index. */
    protected static final int IDX_UPCA     = 0;
    /** UPC-E Index. */
    protected static final int IDX_UPCE     = 1;
    /** UPC-D3 Index. */
    protected static final int IDX_UPCD3    = 2;
    /** EAN8 Index. */
    protected static final int IDX_EAN8     = 3;
    /** EAN13 Index. */
    protected static final int IDX_EAN13    = 4;
    /** Codabar (NW7) Index. */
    protected static final int IDX_Codabar  = 5;
    /** Code 25 Index. */
    protected static final int IDX_TF       = 6;
    /** I-2 of 5 Index. */
    protected static final int IDX_ITF      = 7;
    /** Code 39 Index. */
    protected static final int IDX_CODE39   = 8;
    /** Code 93 Index. */
    protected static final int IDX_CODE93   = 9;
    /** Code 128 Index. */
    protected static final int IDX_CODE128  = 10;

    /** 
     * <p>JavaPOS Constant Values for bar code type.</p>
     * <p>JavaPOS 定数値配列</p>
     */
    private static final int[]          ma_iSymbologyVal
                                            = {101,
                                               102,
                                               115,
                                               103,
                                               104,
                                               107,
                                               105,
                                               106,
                                               108,
                                               109,
                                               110};

    /** 
     * <p>識別子の文字列配列</p>
     * <p>alpha-numeric string array for symbology ID.</p>
     */
    private String[]    ma_strSymbologyIDs  = {"A", "E", "D3", "FF",
                                               "F", "N", "H", "I", "M", "L", "K"};

    /** Max count for symbology.*/
    private static final int    MAX_SYMBOLOGY_COUNT  = 11;


    /**
     * <p>コンストラクタ / Constructor</p>
     */
    public Ze84rmv()
    {
        m_strDeviceServiceDescription = deviceServiceDescription;
        m_iDeviceServiceVersion = deviceServiceVersion;
        m_strPhysicalDeviceDescription = physicalDeviceDescription;
        m_strPhysicalDeviceName = physicalDeviceName;
    }

    /**
     * <p>BaseScannerService.checkInput()を上書きします</p>
     * <p>Ovarided BaseScannerService.checkInput() method.</p>
     * @param data a string of the data
     * @see BaseScannerService#checkInput
     */
    public void checkInput(String data)
    {
        // An empty chunk still runs the loop below, so any complete frames left in the stored data
        // are emitted even when no new bytes arrived.
        String buf = data;
        String tmpBuf = new String("");

        // ストアデータがあれば結合する
        // Combines remaining data.
        if (m_strStoredData != null) {
            // Stored data goes in front so a frame split across two reads is rebuilt in arrival
            // order; it is cleared at once so it is never joined twice.
            buf = m_strStoredData.concat(buf);
            m_strStoredData = null;
        }
        // The terminator bytes are turned into a String with the platform charset, so a match
        // depends on that conversion giving back the same characters as the incoming text.
        int pos = buf.indexOf(new String(ma_nTerm));
        int len = ma_nTerm.length;

        // ターミネータが存在しないままバッファが制限数を超える場合はエラー
        // If the length of the data exceeds the limit without terminal string,
        // then reports a read error.
        if (pos == -1 && buf.length() > 255) {
            // Over 255 characters with no terminator, the whole buffer is dropped and nothing is
            // stored, so the next read starts from an empty buffer.
            if (m_bCheckHealthMode) {
                m_HealthDialog.setResultString("Error - Scanner Read Error");
                m_HealthDialog.setTextinText("Scanner Read Error");
            } else {
                handleError(6002);
            }
            return;
        }

        // ターミネータを基にデータを切り出す
        // Cuts out the data based on the terminator
        while (pos != -1) {
            // バッファを保持
            try {
                // When the terminator ends the buffer this gives an empty string, so the loop
                // stops with nothing left over.
                tmpBuf = buf.substring(pos + len);
            } catch (Exception e) {
                // 残りのデータが取れない場合は処理せず．
                // Does nothing if the remaining data cannot be taken.
            }

            // Each emitted frame keeps its terminator; decode() strips it later by length.
            String data2 = buf.substring(0, pos + len);
            handleData(new String(data2));

            // With "AB\r12\rC" and a "\r" terminator, "AB\r" and "12\r" are handled in turn and
            // "C" is left in buf to be stored.
            buf = new String(tmpBuf);
            tmpBuf = new String("");

            pos = buf.indexOf(new String(ma_nTerm));
        }
        // バッファのデータを切り出したアトの残りを保持
        // Stores remaining data after cutting out data within the buffer
        m_strStoredData = buf;
        // An empty remainder is kept as null, which is what the join at the top tests for.
        if (m_strStoredData.length() == 0) {
            m_strStoredData = null;
        }
    }

    /**
     * <p>BaseScannerService.decode()を上書きします</p>
     * <p>Ovarided BaseScannerService.decode() method.</p>
     * <p>リーダから送られてきた文字列をJavaPOS値に置き換えスキャンデータをセットし，
     * 先頭シンボル識別子，ターミネータを削除しスキャンラベルに格納します．</p>
     * <p>Sets the scan data and its type from the reader string, and stores
     * the data without header, symbology ID and terminator as the label.</p>
     * @param bc a barcode string of the data.
     * @see BaseScannerService#decode
     */
    protected void decode(String bc)
    {
        // idx is the start of the payload: 0, or 1 when a one-byte header is configured.
        int idx = 0;
        byte[] ma_nData;

        // 先頭シンボルキャラクタの情報があるなら
        // スキャンデータから削除する
        // Removes header symbol character from SCAN data if it exists.
        if ( ma_nHead[0] != (byte)0x00) {
            // Only one header byte is skipped, so a configured header must be exactly one byte
            // long.
            idx++;
        }

        // ターミネータを考慮したデータを作成
        // Creates data considering terminator
        int termLen = bc.length() - ma_nTerm.length;
        String readData = bc.substring(idx, termLen);
        ma_nData = readData.getBytes();
        // Raw scan data always holds the symbology ID and any length digits; only the label has
        // them removed.
        ma_nScanData = ma_nData;

        // データの詳細を読み取らない場合はラベルを空にする
        // Empties label data in case of not decoding data
        if (!m_bDecodeData) {
            // Type 0 marks an unknown type, and the label stays empty while decoding is off.
            m_iScanDataType = 0;
            ma_nData = new byte[0];
            ma_nScanDataLabel = ma_nData;
            return;
        }

        // シンボルIDを読み取らない場合はすべてのデータをラベルとして変換
        // Converts all data to label data in case of not reading symbol ID
        if (!m_bSymbologyIDPresent) {
            // Here the label is the same as the scan data, since no ID is assumed to lead it.
            m_iScanDataType = 0;
            termLen = bc.length() - ma_nTerm.length;
            readData = bc.substring(idx, termLen);
            ma_nData = readData.getBytes();
            ma_nScanDataLabel = ma_nData;
            return;
        }

        // Tokenを読み取り、JavaPOS値に変換する
        // 一致するIDが複数あれば最も長いものを採る
        // Reads the token and converts it to the JavaPOS value.
        // The longest matching ID wins.
        m_iScanDataType = 0;
        boolean bInit = true;
        int nDataTypeIndex = 0;
        for (int i = 0; i < MAX_SYMBOLOGY_COUNT; i++) {
            // The match starts after the header byte, not at the start of the frame.
            if (bc.startsWith(ma_strSymbologyIDs[i], idx)) {
                if ( bInit == false ) {
                  // Only a strictly longer ID replaces the current one, so among IDs of equal
                  // length the lowest index wins.
                  if (ma_strSymbologyIDs[nDataTypeIndex].length() < ma_strSymbologyIDs[i].length()) {
                      nDataTypeIndex = i;
                      m_iScanDataType = ma_iSymbologyVal[nDataTypeIndex];
                  }
                }
                else {
                  nDataTypeIndex = i;
                  bInit = false;
                  m_iScanDataType = ma_iSymbologyVal[nDataTypeIndex];
                }
            }
        }

        // シンボルIDの長さ分をカット
        // Cuts length of symbol ID
        int iSkipIDLength = idx + ma_strSymbologyIDs[nDataTypeIndex].length();

        if (m_iScanDataType == 0) {
            // With no match, no characters are removed as an ID and the whole payload becomes the
            // label.
            iSkipIDLength = idx;
        }

        // データ長が含まれているなら、読み飛ばすデータの長さを加える
        // adds length of skipping data if DataLengthPresent is TRUE..
        if (m_bDataLengthPresent) {
            // UPC-A/E/D3 and EAN-8/13 carry no length field; every other known type is taken to
            // carry two length characters after the ID.
            switch (m_iScanDataType) {
            case 101:
            case 102:
            case 115:
            case 103:
            case 104:
            case 0:
              break;
            default:
              iSkipIDLength += 2;
              break;
            }
        }

        // スキャンデータラベル
        // Labels scan data 
        termLen = bc.length() - ma_nTerm.length;
        // For "N12ABC\r" with DataLengthPresent on, the skip is 1+2=3 and the label is "ABC".
        readData = bc.substring(iSkipIDLength, termLen);
        ma_nData = readData.getBytes();
        ma_nScanDataLabel = ma_nData;
    }

    /**
     * <p>BaseScannerService.directIO()を上書きします</p>
     * <p>Overrided BaseScannerService.directIO() method.</p>
     *
     * @param command Command.
     * @param data Data.
     * @param obj Method byte array.
     * @exception jpos.JposException Thrown if the device is not opened, claimed
     *  or enabled, if the command or its arguments are invalid, or if writing fails.
     */
    public synchronized void directIO(int command, int[] data, Object obj)
                    throws JposException
    {
        // Checked first, so a closed, unclaimed or disabled device reports that state rather than
        // an argument error.
        checkOpenClaimEnable();

        if (command != 0) {
            // Unsupported command
            throw JposExceptionEx.getObject(106, 7001);
        }

        // data must not be null or empty, or an array exception is thrown before the check.
        if (data[0] < 1) {
            // Incorrect data count
            throw JposExceptionEx.getObject(106, 7002);
        }

        // This also rejects null, since instanceof is false for null.
        if (!(obj instanceof byte[])) {
            // Not a byte array
            throw JposExceptionEx.getObject(106, 7003);
        }

        byte[] sendData = (byte[]) obj;

        // An empty array sends nothing and raises no error.
        if (sendData.length < 1) {
            return;
        }

        try {
            // Comm failures are passed on as code 108, carrying the port's own result code as the
            // extended code.
            m_BaseCommPort.writeData(this, sendData, 1);
        } catch (CommControlException e) {
            throw JposExceptionEx.getObject(108, e.getResultCode());
        }
    }


    /**
     * <p>入力文字列バイト配列解析メソッド</p>
     * <p>This method will set up an array of byte from the souce string of byte.</p>
     * @param str String including byte array size
     * @return array of byte.
     */
    private byte[] parseBytes(String str)
    {
        int startIdx, endIdx;
        // Accepted forms are "0xHH" (one byte) or "0xHH,0xHH" (two bytes); no "0x" gives null, and
        // the callers catch the resulting exception.
        startIdx = str.indexOf("0x");
        if (startIdx == -1) {
            return null;
        }

        endIdx = str.indexOf("0x", startIdx + 2);
        if (endIdx == -1) {
            byte[] barray = new byte[1];
            // This parses from index 2, so the "0x" must start the string; leading text makes
            // parseInt throw.
            barray[0] = (byte) Integer.parseInt(
                            str.substring(2, str.length()), 16);
            String test = new String(barray);
            return barray;
        }

        byte[] barray = new byte[2];
        // The character just before the second "0x" is treated as the separator and dropped, so
        // "0x02,0x0D" gives head "02" and term "0D".
        String head = str.substring(2, endIdx -1);
        String term = str.substring(endIdx + 2);
        barray[0] = (byte) Integer.parseInt(head, 16);
        // The (byte) cast keeps the low 8 bits, so values above 0xFF wrap around instead of being
        // rejected.
        barray[1] = (byte) Integer.parseInt(term, 16);
        String test = new String(barray);
        return barray;
    }

    /**
     * <p>バーコード種別を初期化します</p>
     * <p>This method will initialize the barcode kind.</p>
     */
    protected void readSymbologies()
    {
        byte[] barray = null;
        String value = null;
        value = null;

        //* ヘッダ  */
        //* Header setting */
        try{
            // A missing property, a null value or a bad format all fall back to no header.
            value = (String)m_JposEntry.getPropertyValue("Head");
            barray = parseBytes(value);
            // Writes into the existing array, so ma_nHead must already exist; if it is null the
            // catch makes a fresh one with 0x00.
            ma_nHead[0] = barray[0];
        } catch (Exception e) {
            ma_nHead = new byte[1];
            ma_nHead[0] = 0x00;
        }
        //* ターミネータ  */
        //* Terminator setting */
        try{
            value = (String)m_JposEntry.getPropertyValue("Term");
            // A two-value entry gives a two-byte terminator, which checkInput() and decode() use
            // at full length.
            ma_nTerm = parseBytes(value);
            if (ma_nTerm == null) {
                throw new IllegalArgumentException("Term");
            }
        } catch (Exception e) {
            ma_nTerm = new byte[1];
            // Without a valid Term entry the terminator is a single carriage return.
            ma_nTerm[0] = 0x0D;
        }

        //* UPC-A
        try{
            value = (String)m_JposEntry.getPropertyValue("UPCA");
            barray = parseBytes(value);
            // Only the first byte is checked, but a two-byte entry is stored as a two-character
            // ID. A rejected or unparsable entry keeps the built-in default ID.
            if (   barray[0] == 0x00            //  無効キャラクタ  */
                                                //  Invalid character */
                || barray[0] == 0x01            //  コントロールキャラクタ  */
                                                //  Control character */
                || barray[0] == 0x02            //  CHxx形式  */
                                                //  (CHxx style) */
                || (barray[0] >= 0x20 && barray[0] <= 0x7E)) {
                                                //  Printable character */
                ma_strSymbologyIDs[IDX_UPCA] = new String(barray);
            }
        } catch (Exception e) {
        }

        //* UPC-E
        try{
            value = (String)m_JposEntry.getPropertyValue("UPCE");
            barray = parseBytes(value);
            if (   barray[0] == 0x00            //  無効キャラクタ  */
                                                //  Invalid character */
                || barray[0] == 0x01            //  コントロールキャラクタ  */
                                                //  Control character */
                || barray[0] == 0x02            //  CHxx形式  */
                                                //  (CHxx style) */
                || (barray[0] >= 0x20 && barray[0] <= 0x7E)) {
                                                //  Printable character */
                ma_strSymbologyIDs[IDX_UPCE] = new String(barray);
            }
        } catch (Exception e) {
        }

        //* UPC-D3  */
        try{
            value = (String)m_JposEntry.getPropertyValue("UPCD3");
            barray = parseBytes(value);
            if (   barray[0] == 0x00            //  無効キャラクタ  */
                                                //  Invalid character */
                || barray[0] == 0x01            //  コントロールキャラクタ  */
                                                //  Control character */
                || barray[0] == 0x02            //  CHxx形式  */
                                                //  (CHxx style) */
                || (barray[0] >= 0x20 && barray[0] <= 0x7E)) {
                                                //  Printable character */
                ma_strSymbologyIDs[IDX_UPCD3] = new String(barray);
            }
        } catch (Exception e) {
        }

        //* EAN-8  */
        try{
            value = (String)m_JposEntry.getPropertyValue("EAN8");
            barray = parseBytes(value);
            if (   barray[0] == 0x00            //  無効キャラクタ  */
                                                //  Invalid character */
                || barray[0] == 0x01            //  コントロールキャラクタ  */
                                                //  Control character */
                || barray[0] == 0x02            //  CHxx形式  */
                                                //  (CHxx style) */
                || (barray[0] >= 0x20 && barray[0] <= 0x7E)) {
                                                //  Printable character */
                ma_strSymbologyIDs[IDX_EAN8] = new String(barray);
            }
        } catch (Exception e) {
        }

        //* EAN-13  */
        try{
            value = (String)m_JposEntry.getPropertyValue("EAN13");
            barray = parseBytes(value);
            if (   barray[0] == 0x00            //  無効キャラクタ  */
                                                //  Invalid character */
                || barray[0] == 0x01            //  コントロールキャラクタ  */
                                                //  Control character */
                || barray[0] == 0x02            //  CHxx形式  */
                                                //  (CHxx style) */
                || (barray[0] >= 0x20 && barray[0] <= 0x7E)) {
                                                //  Printable character */
                ma_strSymbologyIDs[IDX_EAN13] = new String(barray);
            }
        } catch (Exception e) {
        }

        //* Codabar NW-7 */
        try{
            value = (String)m_JposEntry.getPropertyValue("Codabar");
            barray = parseBytes(value);
            if (   barray[0] == 0x00            //  無効キャラクタ  */
                                                //  Invalid character */
                || barray[0] == 0x01            //  コントロールキャラクタ  */
                                                //  Control character */
                || barray[0] == 0x02            //  CHxx形式  */
                                                //  (CHxx style) */
                || (barray[0] >= 0x20 && barray[0] <= 0x7E)) {
                                                //  Printable character */
                ma_strSymbologyIDs[IDX_Codabar] = new String(barray);
            }
        } catch (Exception e) {
        }

        //* CODE25(TF)  */
        try{
            value = (String)m_JposEntry.getPropertyValue("TF");
            barray = parseBytes(value);
            if (   barray[0] == 0x00            //  無効キャラクタ  */
                                                //  Invalid character */
                || barray[0] == 0x01            //  コントロールキャラクタ  */
                                                //  Control character */
                || barray[0] == 0x02            //  CHxx形式  */
                                                //  (CHxx style) */
                || (barray[0] >= 0x20 && barray[0] <= 0x7E)) {
                                                //  Printable character */
                ma_strSymbologyIDs[IDX_TF] = new String(barray);
            }
        } catch (Exception e) {
        }

        //* I-2 of 5(ITF)  */
        try{
            value = (String)m_JposEntry.getPropertyValue("ITF");
            barray = parseBytes(value);
            if (   barray[0] == 0x00            //  無効キャラクタ  */
                                                //  Invalid character */
                || barray[0] == 0x01            //  コントロールキャラクタ  */
                                                //  Control character */
                || barray[0] == 0x02            //  CHxx形式  */
                                                //  (CHxx style) */
                || (barray[0] >= 0x20 && barray[0] <= 0x7E)) {
                                                //  Printable character */
                ma_strSymbologyIDs[IDX_ITF] = new String(barray);
            }
        } catch (Exception e) {
        }

        //* CODE39(Std)  */
        try{
            value = (String)m_JposEntry.getPropertyValue("CODE39");
            barray = parseBytes(value);
            if (   barray[0] == 0x00            //  無効キャラクタ  */
                                                //  Invalid character */
                || barray[0] == 0x01            //  コントロールキャラクタ  */
                                                //  Control character */
                || barray[0] == 0x02            //  CHxx形式  */
                                                //  (CHxx style) */
                || (barray[0] >= 0x20 && barray[0] <= 0x7E)) {
                                                //  Printable character */
                ma_strSymbologyIDs[IDX_CODE39] = new String(barray);
            }
        } catch (Exception e) {
        }

        //* CODE93(ESC)  */
        try{
            value = (String)m_JposEntry.getPropertyValue("CODE93");
            barray = parseBytes(value);
            if (   barray[0] == 0x00            //  無効キャラクタ  */
                                                //  Invalid character */
                || barray[0] == 0x01            //  コントロールキャラクタ  */
                                                //  Control character */
                || barray[0] == 0x02            //  CHxx形式  */
                                                //  (CHxx style) */
                || (barray[0] >= 0x20 && barray[0] <= 0x7E)) {
                                                //  Printable character */
                ma_strSymbologyIDs[IDX_CODE93] = new String(barray);
            }
        } catch (Exception e) {
        }

        //* CODE128(Hws)  */
        try{
            value = (String)m_JposEntry.getPropertyValue("CODE128");
            barray = parseBytes(value);
            if (   barray[0] == 0x00            //  無効キャラクタ  */
                                                //  Invalid character */
                || barray[0] == 0x01            //  コントロールキャラクタ  */
                                                //  Control character */
                || barray[0] == 0x02            //  CHxx形式  */
                                                //  (CHxx style) */
                || (barray[0] >= 0x20 && barray[0] <= 0x7E)) {
                                                //  Printable character */
                ma_strSymbologyIDs[IDX_CODE128] = new String(barray);
            }
        } catch (Exception e) {
        }

    }

    protected void setCapPowerReporting()
    {
        // 送信時にラインがHighにならない場合のみ電源通知をサポート
        // Power reporting is supported only when the line is not high on transmission
        if( !m_bLineHighOnTransmission ) {
            // 1 and 0 are the JavaPOS capability values, so this state decides whether power
            // reporting is offered at all.
            m_iCapPowerReporting = 1;
        }
        else {
            m_iCapPowerReporting = 0;
        }
    }
}
