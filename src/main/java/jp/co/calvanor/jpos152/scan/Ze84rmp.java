/*
 * Scanner service with the same packet framing and decoding scheme as its sibling, but with a
 * twelve-entry symbology table that includes two-character default IDs. checkInput buffers port
 * input in m_strStoredData, splits it at the configured terminator and passes each complete packet
 * to handleData. decode takes one terminated packet, removes the optional header byte and the
 * terminator, and picks the symbology whose ID prefix matches best. readSymbologies supplies the
 * header, terminator and ID overrides from the JposEntry, and checkInput and decode depend on
 * them. directIO writes raw bytes to the port.
 */
package jp.co.calvanor.jpos152.scan;

import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class Ze84rmp extends BaseScannerService {
  /**
   * Copied into m_iDeviceServiceVersion by the constructor.
   */
  private static final int deviceServiceVersion = 1005112;

  private static final String deviceServiceDescription = "Panasonic ZE-84RMFPE1 Scanner JavaPOS Service Driver, Copyright(c) "
      + "SAMPLE SYSTEMS LTD 2001-2002";

  private static final String physicalDeviceDescription = "Panasonic ZE-84RMFPE1 Scanner";

  private static final String physicalDeviceName = "ZE-84RMFPE1";

  protected static final int IDX_UPCA = 0;

  protected static final int IDX_UPCE = 1;

  protected static final int IDX_UPCD3 = 2;

  protected static final int IDX_EAN8 = 3;

  protected static final int IDX_EAN13 = 4;

  protected static final int IDX_EAN128 = 5;

  protected static final int IDX_Codabar = 6;

  protected static final int IDX_TF = 7;

  protected static final int IDX_ITF = 8;

  protected static final int IDX_CODE39 = 9;

  protected static final int IDX_CODE93 = 10;

  protected static final int IDX_CODE128 = 11;

  /**
   * Type code per index, parallel to ma_strSymbologyIDs and the IDX_ constants; decode copies the
   * matched entry into m_iScanDataType.
   */
  private static final int[] ma_iSymbologyVal = { 101, 102, 115, 103, 104,
      120, 107, 105, 106, 108, 109, 110 };

  /**
   * Defaults may be two characters long. FF and F share their first character, so decode tells
   * EAN8 from EAN13 by ID length.
   */
  private String[] ma_strSymbologyIDs = { "A", "E", "D3", "FF", "F", "W",
      "N", "H", "I", "M", "L", "K" };

  /**
   * Matches both table lengths; decode's loop uses the literal 12, so both must change with the
   * tables.
   */
  private static final int MAX_SYMBOLOGY_COUNT = 12;

  /**
   * Sets the inherited identification fields after the base constructor.
   */
  public Ze84rmp() {
    this.m_strDeviceServiceDescription = "Panasonic ZE-84RMFPE1 Scanner JavaPOS Service Driver, Copyright(c) "
        + "SAMPLE SYSTEMS LTD 2001-2002";
    this.m_iDeviceServiceVersion = deviceServiceVersion;
    this.m_strPhysicalDeviceDescription = "Panasonic ZE-84RMFPE1 Scanner";
    this.m_strPhysicalDeviceName = "ZE-84RMFPE1";
  }

  /**
   * Collects input across calls and forwards each terminator-ended packet, terminator included, to
   * handleData.
   */
  public void checkInput(String a_strInput)
  {
    String strBuffer = a_strInput;
    String strRest = new String("");
    // A packet split across reads is rebuilt by putting the stored tail in front of the new input.
    if (this.m_strStoredData != null) {
      strBuffer = this.m_strStoredData.concat(strBuffer);
      this.m_strStoredData = null;
    }
    int iTermIndex = strBuffer.indexOf(new String(this.ma_nTerm));
    int iTermLength = this.ma_nTerm.length;

    // If more than 255 characters arrive without a terminator, the buffer is discarded together
    // with the earlier tail. The error goes to the health dialog in check-health mode and to
    // handleError otherwise.
    if ((iTermIndex == -1) && (strBuffer.length() > 255)) {
      if (this.m_bCheckHealthMode) {
        this.m_HealthDialog.setResultString("Error - Scanner Read Error");
        this.m_HealthDialog.setTextinText("Scanner Read Error");
      }
      else {
        handleError(6002);
      }
      return;
    }

    // Example with a two-byte terminator T: buffer "AB"+T+"CD"+T+"E" makes two handleData calls,
    // with "AB"+T and "CD"+T, and leaves "E" stored.
    while (iTermIndex != -1) {
      try { strRest = strBuffer.substring(iTermIndex + iTermLength); }
      catch (Exception e) {
      }
      String strPacket = strBuffer.substring(0, iTermIndex + iTermLength);

      handleData(new String(strPacket));
      strBuffer = new String(strRest);
      strRest = new String("");
      iTermIndex = strBuffer.indexOf(new String(this.ma_nTerm));
    }
    // An empty tail is kept as null, so the next call uses the new input unchanged.
    this.m_strStoredData = strBuffer;
    if (this.m_strStoredData.length() == 0)
      this.m_strStoredData = null;
  }

  /**
   * ma_nScanData is the text between the optional header byte and the terminator. The label and
   * type come from matching the configured ID prefixes at the data start.
   */
  protected void decode(String a_strData)
  {
    int iStart = 0;
    // A nonzero configured header means one leading character is skipped, whatever it is.
    if (this.ma_nHead[0] != 0) {
      iStart++;
    }
    this.ma_nScanData = a_strData
        .substring(iStart, a_strData.length() - this.ma_nTerm.length)
        .getBytes();
    // With decoding off, the label is empty and the type is 0.
    if (!this.m_bDecodeData) {
      this.m_iScanDataType = 0;
      this.ma_nScanDataLabel = new byte[0];
      return;
    }

    // Without symbology IDs the label repeats the raw data and the type is 0.
    if (!this.m_bSymbologyIDPresent) {
      this.m_iScanDataType = 0;
      this.ma_nScanDataLabel = a_strData.substring(iStart,
          a_strData.length() - this.ma_nTerm.length).getBytes();
      return;
    }

    this.m_iScanDataType = 0;

    // the longest matching symbology ID wins
    int iFirstMatch = 1;
    int iMatched = 0;
    // A later match wins only if its ID is strictly longer. Data "FF1234" matches FF at index 3
    // and F at index 4, and the type stays 103 because F is shorter. Data "F490" matches only F
    // and gives 104.
    for (int iIdx = 0; iIdx < 12;) {
      if (a_strData.startsWith(this.ma_strSymbologyIDs[iIdx], iStart))
      {
        if (iFirstMatch == 0) {
          if (this.ma_strSymbologyIDs[iMatched].length() < this.ma_strSymbologyIDs[iIdx]
              .length())
          {
            iMatched = iIdx;

            this.m_iScanDataType = ma_iSymbologyVal[iMatched];
          }
        } else {
          iMatched = iIdx;
          iFirstMatch = 0;

          this.m_iScanDataType = ma_iSymbologyVal[iMatched];
        }
      }

      iIdx++;
    }

    // With no match, iMatched is still 0 and the type is 0, so the label start falls back to
    // iStart.
    int iLabelStart = iStart + this.ma_strSymbologyIDs[iMatched].length();

    if (this.m_iScanDataType == 0) {
      iLabelStart = iStart;
    }

    // When m_bDataLengthPresent is set, two characters after the ID are skipped unless the type is
    // 0, 101, 102, 115, 103, 104 or 120. Example: no header and "K04ABCD" plus terminator gives
    // type 110 and label "ABCD".
    if ((this.m_bDataLengthPresent)
        && (this.m_iScanDataType != 101)
        && (this.m_iScanDataType != 102)
        && (this.m_iScanDataType != 115)
        && (this.m_iScanDataType != 103)
        && (this.m_iScanDataType != 104)
        && (this.m_iScanDataType != 120)
        && (this.m_iScanDataType != 0))
    {
      iLabelStart += 2;
    }

    this.ma_nScanDataLabel = a_strData.substring(iLabelStart,
        a_strData.length() - this.ma_nTerm.length).getBytes();
  }

  /**
   * Accepts only command 0. After checkOpenClaimEnable it requires a_ia_iData[0] of at least 1 and
   * a byte[] in a_obj, each with its own extended code. An empty array writes nothing. A
   * CommControlException is rethrown with its result code.
   */
  public synchronized void directIO(int a_iCommand,
      int[] a_ia_iData, Object a_obj) throws JposException {
    checkOpenClaimEnable();

    if (a_iCommand != 0)
      throw JposExceptionEx.getObject(106, 7001);
    if (a_ia_iData[0] < 1) {
      throw JposExceptionEx.getObject(106, 7002);
    }
    if (!(a_obj instanceof byte[])) {
      throw JposExceptionEx.getObject(106, 7003);
    }
    byte[] abData = (byte[]) a_obj;

    if (abData.length < 1) {
      return;
    }
    try
    {
      this.m_BaseCommPort.writeData(this, abData, 1);
    }
    catch (CommControlException e) {
      throw JposExceptionEx.getObject(108,
          e.getResultCode());
    }
  }

  /**
   * Turns "0xNN" into one byte, or "0xNN?0xMM" into two bytes, dropping the single character
   * before the second 0x. It returns null when no 0x appears. Digits are read from index 2, so a
   * leading 0x is assumed. Example: "0x0D" gives {13}, and "0x02,0x03" gives {2, 3}. Values above
   * 7F wrap negative.
   */
  private byte[] parseBytes(String a_strBytes) {
    int iFirst = a_strBytes.indexOf("0x");

    if (iFirst == -1) {
      return null;
    }

    int iSecond = a_strBytes.indexOf("0x", iFirst + 2);
    byte[] abResult;
    if (iSecond == -1) {
      abResult = new byte[1];
      abResult[0] = ((byte) (int) Integer.parseInt(a_strBytes
          .substring(2, a_strBytes.length()), 16));
      new String(abResult);
    } else {
      abResult = new byte[2];

      String strFirst = a_strBytes.substring(2, iSecond - 1);
      String strSecond = a_strBytes.substring(iSecond + 2);

      abResult[0] = ((byte) (int) Integer.parseInt(strFirst, 16));
      abResult[1] = ((byte) (int) Integer.parseInt(strSecond, 16));

      new String(abResult);
    }
    return abResult;
  }

  /**
   * Each property is read in its own try block, so a missing or bad value only keeps that one
   * default.
   */
  protected void readSymbologies() {
    Object objValue1 = null;
    Object objValue2 = null;

    try {
      String strHead = (String) this.m_JposEntry.getPropertyValue("Head");
      // Only the first parsed byte becomes the header; any failure resets it to a single 0 byte,
      // meaning no header.
      this.ma_nHead[0] = parseBytes(strHead)[0];
    }
    catch (Exception e) {
      this.ma_nHead = new byte[1];
      this.ma_nHead[0] = 0;
    }

    try {
      // The terminator may be one or two bytes; if Term is absent or has no 0x, it falls back to
      // the single byte 13.
      this.ma_nTerm = parseBytes((String) this.m_JposEntry
          .getPropertyValue("Term"));
      if (this.ma_nTerm == null) {
        throw new IllegalArgumentException("Term");
      }
    }
    catch (Exception e) {
      this.ma_nTerm = new byte[1];
      this.ma_nTerm[0] = 13;
    }

    try {
      String strValue = (String) this.m_JposEntry.getPropertyValue("UPCA");
      byte[] abId = parseBytes(strValue);
      // An override is taken only when its first byte is 0, 1, 2 or within 32..126, and a second
      // parsed byte is not checked. A failed or out-of-range value leaves the default.
      if ((abId[0] == 0) || (abId[0] == 1)
          || (abId[0] == 2)
          || ((abId[0] >= 32) && (abId[0] <= 126))) {
        this.ma_strSymbologyIDs[0] = new String(abId);
      }

    }
    catch (Exception e) {
    }
    try {
      String strValue = (String) this.m_JposEntry.getPropertyValue("UPCE");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1)
          || (abId[0] == 2)
          || ((abId[0] >= 32) && (abId[0] <= 126))) {
        this.ma_strSymbologyIDs[1] = new String(abId);
      }

    }
    catch (Exception e) {
    }
    try {
      // A two-value property gives a two-character ID, the same form as the D3 default.
      String strValue = (String) this.m_JposEntry.getPropertyValue("UPCD3");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1)
          || (abId[0] == 2)
          || ((abId[0] >= 32) && (abId[0] <= 126))) {
        this.ma_strSymbologyIDs[2] = new String(abId);
      }
    }
    catch (Exception e) {
    }
    try {
      String strValue = (String) this.m_JposEntry.getPropertyValue("EAN8");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1)
          || (abId[0] == 2)
          || ((abId[0] >= 32) && (abId[0] <= 126))) {
        this.ma_strSymbologyIDs[3] = new String(abId);
      }
    }
    catch (Exception e) {
    }
    try {
      String strValue = (String) this.m_JposEntry.getPropertyValue("EAN13");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1)
          || (abId[0] == 2)
          || ((abId[0] >= 32) && (abId[0] <= 126))) {
        this.ma_strSymbologyIDs[4] = new String(abId);
      }
    }
    catch (Exception e) {
    }
    try {
      String strValue = (String) this.m_JposEntry.getPropertyValue("EAN128");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1)
          || (abId[0] == 2)
          || ((abId[0] >= 32) && (abId[0] <= 126))) {
        this.ma_strSymbologyIDs[5] = new String(abId);
      }
    }
    catch (Exception e) {
    }
    try {
      String strValue = (String) this.m_JposEntry.getPropertyValue("Codabar");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1)
          || (abId[0] == 2)
          || ((abId[0] >= 32) && (abId[0] <= 126))) {
        this.ma_strSymbologyIDs[6] = new String(abId);
      }
    }
    catch (Exception e) {
    }
    try {
      String strValue = (String) this.m_JposEntry.getPropertyValue("TF");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1)
          || (abId[0] == 2)
          || ((abId[0] >= 32) && (abId[0] <= 126))) {
        this.ma_strSymbologyIDs[7] = new String(abId);
      }
    }
    catch (Exception e) {
    }
    try {
      String strValue = (String) this.m_JposEntry.getPropertyValue("ITF");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1)
          || (abId[0] == 2)
          || ((abId[0] >= 32) && (abId[0] <= 126))) {
        this.ma_strSymbologyIDs[8] = new String(abId);
      }
    }
    catch (Exception e) {
    }
    try {
      String strValue = (String) this.m_JposEntry.getPropertyValue("CODE39");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1)
          || (abId[0] == 2)
          || ((abId[0] >= 32) && (abId[0] <= 126))) {
        this.ma_strSymbologyIDs[9] = new String(abId);
      }
    }
    catch (Exception e) {
    }
    try {
      String strValue = (String) this.m_JposEntry.getPropertyValue("CODE93");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1)
          || (abId[0] == 2)
          || ((abId[0] >= 32) && (abId[0] <= 126))) {
        this.ma_strSymbologyIDs[10] = new String(abId);
      }
    }
    catch (Exception e) {
    }
    try {
      String strValue = (String) this.m_JposEntry.getPropertyValue("CODE128");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1)
          || (abId[0] == 2)
          || ((abId[0] >= 32) && (abId[0] <= 126))) {
        this.ma_strSymbologyIDs[11] = new String(abId);
      }
    }
    catch (Exception e) {
    }
  }

  /**
   * 1 when m_bLineHighOnTransmission is false, otherwise 0.
   */
  protected void setCapPowerReporting() {
    if (!this.m_bLineHighOnTransmission) {
      this.m_iCapPowerReporting = 1;
    } else
      this.m_iCapPowerReporting = 0;
  }
}
