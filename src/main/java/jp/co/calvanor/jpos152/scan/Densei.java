/*
 * Scanner service that cuts the serial input stream into terminator-ended packets and turns each
 * packet into raw data, label and symbology type. checkInput and decode depend on the header byte
 * and terminator that readSymbologies loads from the JposEntry configuration, which can also
 * replace the default symbology ID prefixes. checkInput keeps the unfinished tail of the stream in
 * m_strStoredData between calls and passes each complete packet to handleData. decode works on one
 * such packet string and finds the symbology by the ID prefix at its start. directIO writes raw
 * bytes to the port, and setCapPowerReporting derives the power-reporting capability from a line
 * setting.
 */
package jp.co.calvanor.jpos152.scan;

import jp.co.calvanor.jpos152.comm.CommControlException;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class Densei extends BaseScannerService {
  /**
   * Copied into m_iDeviceServiceVersion by the constructor.
   */
  private static final int deviceServiceVersion = 1005112;

  private static final String deviceServiceDescription = "DENSEI BCH5442 Scanner JavaPOS Service Driver, Copyright(c) "
      + "SAMPLE SYSTEMS LTD 2001-2002";

  private static final String physicalDeviceDescription = "DENSEI BCH5442 Scanner";

  private static final String physicalDeviceName = "BCH5442-SEA";

  protected static final int IDX_UPCA = 0;

  protected static final int IDX_UPCE = 1;

  protected static final int IDX_EAN8 = 2;

  protected static final int IDX_EAN13 = 3;

  protected static final int IDX_Codabar = 4;

  protected static final int IDX_TF = 5;

  protected static final int IDX_ITF = 6;

  protected static final int IDX_CODE39 = 7;

  protected static final int IDX_CODE93 = 8;

  protected static final int IDX_CODE128 = 9;

  /**
   * Type code for each symbology, by the same index as ma_strSymbologyIDs and the IDX_ constants;
   * decode copies the matched entry into m_iScanDataType.
   */
  private static final int[] ma_iSymbologyVal = { 101, 102, 103, 104,
      107, 105, 106, 108, 109, 110 };

  /**
   * Default ID prefix for each index; it is an instance field so readSymbologies can replace
   * entries from configuration. UPCA and EAN13 both default to "A", and decode then always reports
   * UPCA because a tie keeps the lower index.
   */
  private String[] ma_strSymbologyIDs = { "A", "C", "B", "A", "N", "H",
      "I", "M", "L", "K" };

  /**
   * Equals the length of both tables, but decode loops to the literal 10, so the tables, this
   * value and the loop bound must change together.
   */
  private static final int MAX_SYMBOLOGY_COUNT = 10;

  /**
   * Fills the inherited identification fields after the base constructor has run.
   */
  public Densei() {
    this.m_strDeviceServiceDescription = "DENSEI BCH5442 Scanner JavaPOS Service Driver, Copyright(c) "
        + "SAMPLE SYSTEMS LTD 2001-2002";
    this.m_iDeviceServiceVersion = deviceServiceVersion;
    this.m_strPhysicalDeviceDescription = "DENSEI BCH5442 Scanner";
    this.m_strPhysicalDeviceName = "BCH5442-SEA";
  }

  /**
   * Can be called with any slice of the stream; a packet split across several calls is rejoined
   * before it is passed on.
   */
  public void checkInput(String a_strInput)
  {
    String strBuffer = a_strInput;
    String strRest = new String("");

    // The leftover from the previous call goes in front of the new input, and the stored copy is
    // cleared now so it is rewritten only at the end.
    if (this.m_strStoredData != null) {
      strBuffer = this.m_strStoredData.concat(strBuffer);
      this.m_strStoredData = null;
    }

    // The terminator bytes become a string in the default charset and are searched as a substring;
    // the default terminator is one byte long.
    int iTermIndex = strBuffer.indexOf(new String(this.ma_nTerm));
    int iTermLength = this.ma_nTerm.length;

    // More than 255 characters without a terminator counts as a read error. The whole buffer,
    // earlier leftover included, is dropped. The error goes to the health dialog in check-health
    // mode and to handleError otherwise.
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

    // Example with terminator {13}: leftover "12" plus input "34", 13, "56" gives one packet
    // "1234" plus the terminator for handleData, and "56" stays stored.
    while (iTermIndex != -1) {
      try {
        strRest = strBuffer.substring(iTermIndex + iTermLength);
      }
      catch (Exception e) {
      }
      String strPacket = strBuffer.substring(0, iTermIndex + iTermLength);

      handleData(new String(strPacket));
      strBuffer = new String(strRest);
      strRest = new String("");
      iTermIndex = strBuffer.indexOf(new String(this.ma_nTerm));
    }

    // An empty remainder is stored as null, so the next call skips the concat.
    this.m_strStoredData = strBuffer;

    if (this.m_strStoredData.length() == 0)
      this.m_strStoredData = null;
  }

  /**
   * Fills ma_nScanData with everything between the optional header byte and the terminator, then
   * sets ma_nScanDataLabel and m_iScanDataType from that data.
   */
  protected void decode(String a_strData)
  {
    int iStart = 0;
    // Any nonzero configured header makes decode skip exactly one leading character, whatever that
    // character is.
    if (this.ma_nHead[0] != 0) {
      iStart++;
    }
    this.ma_nScanData = a_strData.substring(iStart, a_strData.length() - this.ma_nTerm.length).getBytes();
    // With decoding off, only the raw data is kept; the label is empty and the type is 0.
    if (!this.m_bDecodeData) {
      this.m_iScanDataType = 0;
      this.ma_nScanDataLabel = new byte[0];
      return;
    }

    // Without symbology IDs the label is the same text as the raw data and the type stays 0.
    if (!this.m_bSymbologyIDPresent) {
      this.m_iScanDataType = 0;

      this.ma_nScanDataLabel = a_strData.substring(iStart, a_strData.length() - this.ma_nTerm.length).getBytes();
      return;
    }

    this.m_iScanDataType = 0;

    // the longest matching symbology ID wins
    int iFirstMatch = 1;
    int iMatched = 0;
    // A later match replaces the current one only if its ID is strictly longer. With the default
    // IDs, data starting with "A" matches index 0 and index 3, and the type stays 101.
    for (int iIdx = 0; iIdx < 10; iIdx++) {
      if (a_strData.startsWith(this.ma_strSymbologyIDs[iIdx], iStart)) {
        if (iFirstMatch == 0) {
          if (this.ma_strSymbologyIDs[iMatched].length() >= this.ma_strSymbologyIDs[iIdx].length())
            continue;
          iMatched = iIdx;

          this.m_iScanDataType = ma_iSymbologyVal[iMatched];
        }
        else {
          iMatched = iIdx;
          iFirstMatch = 0;

          this.m_iScanDataType = ma_iSymbologyVal[iMatched];
        }
      }

    }

    // When nothing matched, iMatched is still 0 and the type is 0, so the next check moves the
    // label start back to iStart.
    int iLabelStart = iStart + this.ma_strSymbologyIDs[iMatched].length();

    if (this.m_iScanDataType == 0) {
      iLabelStart = iStart;
    }
    // With m_bDataLengthPresent set, two more characters are skipped for every matched type except
    // 101 to 104. Example: no header and data "M05ABCDE" plus terminator gives type 108 and label
    // "ABCDE".
    if ((this.m_bDataLengthPresent) && 
      (this.m_iScanDataType != 101) && (this.m_iScanDataType != 102) && (this.m_iScanDataType != 103) && (this.m_iScanDataType != 104) && (this.m_iScanDataType != 0))
    {
      iLabelStart += 2;
    }
    this.ma_nScanDataLabel = a_strData.substring(iLabelStart, a_strData.length() - this.ma_nTerm.length).getBytes();
  }

  /**
   * Only command 0 exists, and it sends the byte array in a_obj to the port. The checks run in
   * order: checkOpenClaimEnable, the command, a_ia_iData[0] at least 1, then the type of a_obj,
   * each failure with its own extended code. An empty array returns without writing. A port
   * failure is rethrown with the CommControlException result code.
   */
  public synchronized void directIO(int a_iCommand, int[] a_ia_iData, Object a_obj)
    throws JposException
  {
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
      throw JposExceptionEx.getObject(108, e.getResultCode());
    }
  }

  /**
   * Reads one or two hex values marked with 0x and returns null when no 0x appears. The digits are
   * taken from index 2, which assumes the string starts with 0x. Example: "0x0D" gives {13}.
   * "0x02,0x03" gives {2, 3}, because the character just before the second 0x is dropped as a
   * separator. Values above 7F wrap to negative bytes, and bad hex throws NumberFormatException
   * for the caller to catch.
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
      abResult[0] = ((byte)(int)Integer.parseInt(a_strBytes.substring(2, a_strBytes.length()), 16));
      new String(abResult);
    }
    else {
      abResult = new byte[2];

      String strFirst = a_strBytes.substring(2, iSecond - 1);
      String strSecond = a_strBytes.substring(iSecond + 2);

      abResult[0] = ((byte)(int)Integer.parseInt(strFirst, 16));
      abResult[1] = ((byte)(int)Integer.parseInt(strSecond, 16));

      new String(abResult); }
    return abResult;
  }

  /**
   * Every property is optional. A missing property, a value with no 0x or bad hex leaves a default
   * in place instead of throwing.
   */
  protected void readSymbologies()
  {
    Object objValue1 = null;
    Object objValue2 = null;

    try
    {
      String strHead = (String)this.m_JposEntry.getPropertyValue("Head");
      // Only the first parsed byte is used. If the property is missing, ma_nHead is null or
      // parsing fails, the header becomes a single 0 byte, which decode treats as no header.
      this.ma_nHead[0] = parseBytes(strHead)[0];
    }
    catch (Exception e) {
      this.ma_nHead = new byte[1];
      this.ma_nHead[0] = 0;
    }

    try
    {
      // Term may be one or two bytes; when it is absent or unparsable, the terminator becomes the
      // single byte 13.
      this.ma_nTerm = parseBytes((String)this.m_JposEntry.getPropertyValue("Term"));
      if (this.ma_nTerm == null)
        throw new IllegalArgumentException("Term");
    }
    catch (Exception e) {
      this.ma_nTerm = new byte[1];
      this.ma_nTerm[0] = 13;
    }

    try
    {
      String strValue = (String)this.m_JposEntry.getPropertyValue("UPCA");
      byte[] abId = parseBytes(strValue);
      // An ID replaces the default only when its first byte is 0, 1, 2 or in 32..126, and the
      // second byte of a two-value property is not checked. The same block repeats for each index
      // below.
      if ((abId[0] == 0) || (abId[0] == 1) || (abId[0] == 2) || ((abId[0] >= 32) && (abId[0] <= 126)))
      {
        this.ma_strSymbologyIDs[0] = new String(abId);
      }
    }
    catch (Exception e)
    {
    }

    try
    {
      String strValue = (String)this.m_JposEntry.getPropertyValue("UPCE");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1) || (abId[0] == 2) || ((abId[0] >= 32) && (abId[0] <= 126)))
      {
        this.ma_strSymbologyIDs[1] = new String(abId);
      }
    }
    catch (Exception e)
    {
    }

    try
    {
      String strValue = (String)this.m_JposEntry.getPropertyValue("EAN8");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1) || (abId[0] == 2) || ((abId[0] >= 32) && (abId[0] <= 126)))
      {
        this.ma_strSymbologyIDs[2] = new String(abId);
      }
    }
    catch (Exception e)
    {
    }

    try
    {
      String strValue = (String)this.m_JposEntry.getPropertyValue("EAN13");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1) || (abId[0] == 2) || ((abId[0] >= 32) && (abId[0] <= 126)))
      {
        this.ma_strSymbologyIDs[3] = new String(abId);
      }
    }
    catch (Exception e)
    {
    }

    try
    {
      String strValue = (String)this.m_JposEntry.getPropertyValue("Codabar");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1) || (abId[0] == 2) || ((abId[0] >= 32) && (abId[0] <= 126)))
      {
        this.ma_strSymbologyIDs[4] = new String(abId);
      }
    }
    catch (Exception e)
    {
    }

    try
    {
      String strValue = (String)this.m_JposEntry.getPropertyValue("TF");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1) || (abId[0] == 2) || ((abId[0] >= 32) && (abId[0] <= 126)))
      {
        this.ma_strSymbologyIDs[5] = new String(abId);
      }
    }
    catch (Exception e)
    {
    }

    try
    {
      String strValue = (String)this.m_JposEntry.getPropertyValue("ITF");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1) || (abId[0] == 2) || ((abId[0] >= 32) && (abId[0] <= 126)))
      {
        this.ma_strSymbologyIDs[6] = new String(abId);
      }
    }
    catch (Exception e)
    {
    }

    try
    {
      String strValue = (String)this.m_JposEntry.getPropertyValue("CODE39");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1) || (abId[0] == 2) || ((abId[0] >= 32) && (abId[0] <= 126)))
      {
        this.ma_strSymbologyIDs[7] = new String(abId);
      }
    }
    catch (Exception e)
    {
    }

    try
    {
      String strValue = (String)this.m_JposEntry.getPropertyValue("CODE93");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1) || (abId[0] == 2) || ((abId[0] >= 32) && (abId[0] <= 126)))
      {
        this.ma_strSymbologyIDs[8] = new String(abId);
      }
    }
    catch (Exception e)
    {
    }

    try
    {
      String strValue = (String)this.m_JposEntry.getPropertyValue("CODE128");
      byte[] abId = parseBytes(strValue);
      if ((abId[0] == 0) || (abId[0] == 1) || (abId[0] == 2) || ((abId[0] >= 32) && (abId[0] <= 126)))
      {
        this.ma_strSymbologyIDs[9] = new String(abId);
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * The capability is 1 when m_bLineHighOnTransmission is false and 0 otherwise.
   */
  protected void setCapPowerReporting()
  {
    if (!this.m_bLineHighOnTransmission) {
      this.m_iCapPowerReporting = 1;
    }
    else
      this.m_iCapPowerReporting = 0;
  }
}
