/*
 * Splits one raw MICR line into check fields held in public members. The constructor stores the
 * text and clears every field, and decodeData then fills them in place, so callers read the fields
 * only after decodeData. Parsing cuts the text at the last separator match into a leading part
 * (EPC, transit, serial) and a trailing part (amount, account, serial), and uses digit counts from
 * getNumericNumber to decide which segment is which. It then trims the fields, strips spaces and
 * hyphens according to the m_iSetting bits, and derives the bank number from the transit number.
 */
package jp.co.calvanor.jpos152.micr.util;

public class DecodeMICRData {

    public String m_strRawData;
    public String m_strAccountNumber;
    public String m_strAmount;
    public String m_strBankNumber;
    public String m_strEPC;
    public String m_strSerialNumber;
    public String m_strTransitNumber;
    /**
     * Stays 99 when there is no leading part; otherwise 1 if the serial found there has fewer than
     * three digits, else 2.
     */
    public int m_iCheckType;
    /**
     * Set to 99 by the constructor and left unchanged by decodeData.
     */
    public int m_iCountryCode;
    /**
     * Bit 0x1 removes spaces and bit 0x2 removes hyphens from every field at the end of
     * decodeData; the default 0x3 does both.
     */
    protected int m_iSetting = 0x3;

    public DecodeMICRData(String micrData) {
        this(micrData, 0x3);
    }

    public DecodeMICRData(String micrData, int setting) {
        // A null input becomes an empty string, so the later length and indexOf calls need no null
        // check.
        if (micrData != null) {
            m_strRawData = micrData;
        } else {
            m_strRawData = new String("");
        }

        m_strAccountNumber = new String("");
        m_strAmount = new String("");
        m_strBankNumber = new String("");
        m_strEPC = new String("");
        m_strSerialNumber = new String("");
        m_strTransitNumber = new String("");
        // 99 marks a value that has not been determined yet.
        m_iCheckType = 99;
        m_iCountryCode = 99;

        m_iSetting = setting;
    }

    /**
     * Returns true at the first character that is neither a space nor '?'. An empty line, or one
     * such as "  ??  ", gives false, which lets a caller skip unreadable reads.
     */
    public boolean checkValidChars() {
        int iRawDataLength = m_strRawData.length();
        for (int i = 0; i < iRawDataLength; i++) {
            char c = m_strRawData.charAt(i);
            if (c != ' ' && c != '?') {
                return true;
            }
        }

        return false;
    }

    public void decodeData() {
        String strHead = new String("");
        String strTail = new String("");
        int iEnd = 0;
        String strRawData = m_strRawData;
        // The head runs up to and including the last match, and the tail is everything after it;
        // with no match the whole line becomes the tail.
        int iLast = strRawData.lastIndexOf("");
        if (iLast == -1) {
            strTail = strRawData;
        } else {
            strHead = strRawData.substring(0, iLast + 1);
            if (iLast != strRawData.length()) {
                strTail = strRawData.substring(iLast + 1);
            }
        }

        // leading part: EPC, transit number and serial number
        if (!strHead.equals("")) {
            int iStart = strHead.indexOf("");
            int iNext;
            if (iStart != strHead.length()) {
                iNext = strHead.indexOf("", iStart + 1);
            } else {
                iNext = -1;
            }
            // Text between the first two matches in the head is taken as the transit number.
            if (iStart != -1 && iNext != -1) {
                m_strTransitNumber = strHead.substring(iStart + 1, iNext);
            }
            // Text before the first match becomes the EPC if it holds exactly one digit, or the
            // transit number if it holds more and no transit was found between the first two
            // matches.
            if (iStart != -1) {
                String s = strHead.substring(0, iStart);
                int iNum = getNumericNumber(s);
                if (iNum == 1) {
                    m_strEPC = s;
                } else if (iNum > 1 && m_strTransitNumber.equals("")) {
                    m_strTransitNumber = s;
                }
            }
            // The serial lies between a second pair of matches; with only one match, the text
            // before it is used instead.
            int iSerialStart = strHead.indexOf("");
            if (iSerialStart != strHead.length()) {
                iEnd = strHead.indexOf("", iSerialStart + 1);
            } else {
                iEnd = -1;
            }
            if (iSerialStart != -1 && iEnd != -1) {
                m_strSerialNumber = strHead.substring(iSerialStart + 1, iEnd);
            } else if (iSerialStart != -1) {
                m_strSerialNumber = strHead.substring(0, iSerialStart);
            }
            // The check type is decided here: a head serial with fewer than three digits is
            // dropped and gives type 1, and any other gives type 2.
            if (getNumericNumber(m_strSerialNumber) < 3) {
                m_strSerialNumber = new String("");
                m_iCheckType = 1;
            } else {
                m_iCheckType = 2;
            }
        }

        // trailing part: amount, account number and serial number
        if (!strTail.equals("")) {
            // The amount sits between two matches. Once it is taken, that span is cut out of the
            // tail so the account search below does not see it.
            int iAmountStart = strTail.indexOf("");
            if (iAmountStart != strTail.length()) {
                iEnd = strTail.indexOf("", iAmountStart + 1);
            }
            if (iAmountStart != -1 && iEnd != -1) {
                m_strAmount = strTail.substring(iAmountStart + 1, iEnd);
                strTail = (new StringBuffer(String.valueOf(strTail.substring(0, iAmountStart)))).append(strTail.substring(iEnd + 1)).toString();
            }
            // The remaining tail is split at its first two matches into strFirst, strMiddle and
            // strRest; with a single match strMiddle stays empty and strRest holds everything
            // after it.
            int iFirst = strTail.indexOf("");
            int iSecond;
            if (iFirst != strTail.length()) {
                iSecond = strTail.indexOf("", iFirst + 1);
            } else {
                iSecond = -1;
            }
            String strFirst = new String("");
            String strMiddle = new String("");
            String strRest = new String("");
            if (iFirst != -1) {
                strFirst = strTail.substring(0, iFirst);
            }
            if (iFirst != -1 && iSecond != -1) {
                strMiddle = strTail.substring(iFirst + 1, iSecond);
            }
            if (iSecond != -1) {
                strRest = strTail.substring(iSecond + 1);
            } else if (iFirst != -1) {
                strRest = strTail.substring(iFirst + 1);
            }
            // The account is the middle segment if it has any digit, else the first, else the
            // rest. The tail supplies a serial only when the head did not already give a type-2
            // serial.
            if (getNumericNumber(strMiddle) != 0) {
                m_strAccountNumber = strMiddle;
                if (m_iCheckType != 2) {
                    if (getNumericNumber(strFirst) == 0) {
                        m_strSerialNumber = strRest;
                    } else {
                        m_strSerialNumber = strFirst;
                    }
                }
            } else if (getNumericNumber(strFirst) != 0) {
                m_strAccountNumber = strFirst;
                if (m_iCheckType != 2 && getNumericNumber(strRest) != 0) {
                    m_strSerialNumber = strRest;
                }
            } else {
                m_strAccountNumber = strRest;
            }
        }
        // A serial with fewer than three digits is discarded, whichever part supplied it.
        if (getNumericNumber(m_strSerialNumber) < 3) {
            m_strSerialNumber = new String("");
        }
        m_strAccountNumber  = m_strAccountNumber.trim();
        m_strAmount         = m_strAmount.trim();
        m_strEPC            = m_strEPC.trim();
        m_strSerialNumber   = m_strSerialNumber.trim();
        m_strTransitNumber  = m_strTransitNumber.trim();

        // With no serial yet, the account is split at its first separator, or failing that at its
        // last; a piece becomes the serial only if it has at least three digits and the account
        // has at least six more digits than the piece. Example: "123 4567890" gives the piece
        // "123", 10 - 3 = 7 >= 6, so the serial is 123 and the account is 4567890.
        if (m_strSerialNumber.equals("") && !m_strAccountNumber.equals("")) {
            // try to split a serial number off the front or back of the account number
            int iSpace = m_strAccountNumber.indexOf(" ");
            int iHyphen = m_strAccountNumber.indexOf("-");
            int iAccountNum = getNumericNumber(m_strAccountNumber);
            if (iSpace != -1 || iHyphen != -1) {
                String s;
                int iSplit;
                // The hyphen is used when it comes before the space or there is no space;
                // otherwise the space.
                if (iSpace > iHyphen && iHyphen != -1 || iSpace == -1) {
                    s = m_strAccountNumber.substring(0, iHyphen);
                    iSplit = iHyphen;
                } else {
                    s = m_strAccountNumber.substring(0, iSpace);
                    iSplit = iSpace;
                }
                int iNum = getNumericNumber(s);
                if (iNum >= 3 && iAccountNum - iNum >= 6) {
                    m_strSerialNumber  = s;
                    m_strAccountNumber = m_strAccountNumber.substring(iSplit);
                } else {
                    int iLastSpace = m_strAccountNumber.lastIndexOf(" ");
                    int iLastHyphen = m_strAccountNumber.lastIndexOf("-");
                    if (iLastSpace != -1 || iLastHyphen != -1) {
                        String strLast;
                        int iLastSplit;
                        if (iLastSpace > iLastHyphen) {
                            strLast = m_strAccountNumber.substring(iLastSpace);
                            iLastSplit = iLastSpace;
                        } else {
                            strLast = m_strAccountNumber.substring(iLastHyphen);
                            iLastSplit = iLastHyphen;
                        }
                        int iLastNum = getNumericNumber(strLast);
                        if (iLastNum >= 3 && iAccountNum - iLastNum >= 6) {
                            m_strSerialNumber  = strLast;
                            m_strAccountNumber = m_strAccountNumber.substring(0, iLastSplit);
                        }
                    }
                }
                m_strAccountNumber = m_strAccountNumber.trim();
                m_strSerialNumber = m_strSerialNumber.trim();
            }
        } else if (!m_strSerialNumber.equals("")
            && m_iCheckType != 2
            && getNumericNumber(m_strAccountNumber) - getNumericNumber(m_strSerialNumber) >= 6) {
            if (m_strAccountNumber.startsWith(m_strSerialNumber)) {
                m_strAccountNumber = m_strAccountNumber.substring(m_strSerialNumber.length());
            } else if (m_strAccountNumber.endsWith(m_strSerialNumber)) {
                m_strAccountNumber = m_strAccountNumber.substring(0, m_strAccountNumber.length() - m_strSerialNumber.length());
            }
            m_strAccountNumber = m_strAccountNumber.trim();
        }

        // As a last resort, an unbroken account with ten or more digits gives its first four
        // characters as the serial. Example: "1234567890" becomes serial "1234" and account
        // "567890".
        if ((m_strSerialNumber.equals(""))
            && !m_strAccountNumber.equals("")) {
            int iSpace = m_strAccountNumber.indexOf(" ");
            int iHyphen = m_strAccountNumber.indexOf("-");
            if (iSpace == -1 && iHyphen == -1 && getNumericNumber(m_strAccountNumber) >= 10) {
                m_strSerialNumber  = m_strAccountNumber.substring(0, 4);
                m_strAccountNumber = m_strAccountNumber.substring(4);
            }
        }

        // Stripping comes after all splitting because the steps above use spaces and hyphens as
        // separators.
        if ((m_iSetting & 0x1) != 0) {
            m_strAccountNumber = deleteChar(m_strAccountNumber, " ");
            m_strAmount        = deleteChar(m_strAmount,        " ");
            m_strEPC           = deleteChar(m_strEPC,           " ");
            m_strSerialNumber  = deleteChar(m_strSerialNumber,  " ");
            m_strTransitNumber = deleteChar(m_strTransitNumber, " ");
        }

        if ((m_iSetting & 0x2) != 0) {
            m_strAccountNumber = deleteChar(m_strAccountNumber, "-");
            m_strAmount        = deleteChar(m_strAmount,        "-");
            m_strEPC           = deleteChar(m_strEPC,           "-");
            m_strSerialNumber  = deleteChar(m_strSerialNumber,  "-");
            m_strTransitNumber = deleteChar(m_strTransitNumber, "-");
        }

        // The bank number is characters 3 to 7 of the stripped transit number, so "123456789"
        // gives "45678"; a transit number shorter than eight characters leaves it empty.
        if (m_strTransitNumber.length() >= 8) {
            m_strBankNumber = m_strTransitNumber.substring(3, 8);
        }
    }

    /**
     * Removes each match by dropping the single character at its index and rescanning until no
     * match remains; decodeData only passes one-character strings.
     */
    protected String deleteChar(String srcData, String deleteData) {
        int i = 0;
        do {
            i = srcData.indexOf(deleteData);
            if (i != -1) {
                srcData = new StringBuffer(String.valueOf(srcData.substring(0, i))).append(srcData.substring(i + 1)).toString();
            }
        } while (i != -1);
        return srcData;
    }

    /**
     * Counts the characters '0' to '9', so an empty string gives 0; decodeData uses these counts
     * rather than lengths to tell fields apart.
     */
    protected int getNumericNumber(String srcData) {
        int num = 0;
        for (int i = 0; i < srcData.length(); i++) {
            char c = srcData.charAt(i);
            if (c >= '0' && c <= '9') {
                num++;
            }
        }

        return num;
    }
}
