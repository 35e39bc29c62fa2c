/*
 * Parses track 1 and track 2 strings into account number, name parts, expiration date, service
 * code and discretionary bytes, returning JPOS_SUCCESS or a numeric error code. Fields start as
 * empty strings and keep their values between calls. decodeTrack2Data checks its account number,
 * date and service code against any non-empty value already stored, so decoding track 1 and then
 * track 2 on one instance cross-checks the two tracks. Substring failures while reading the name,
 * date, service code or discretionary data are caught, leaving that field unchanged.
 */
package jp.co.calvanor.jpos152.msr.util;

import jp.co.calvanor.jposcommon.EpsonMSRConst;

import jpos.JposConst;

public class DecodeMSRData implements JposConst, EpsonMSRConst {
	private String m_strTitle = new String("");
	private String m_strSuffix = new String("");
	private String m_strSurname = new String("");
	private String m_strFirstName = new String("");
	private String m_strServiceCode = new String("");
	private String m_strMiddleInitial = new String("");
	private String m_strAccountNumber = new String("");
	private String m_strExpirationDate = new String("");

	private byte[] ma_bTrack1DiscretionaryData = new byte[0];
	private byte[] ma_bTrack2DiscretionaryData = new byte[0];

	public DecodeMSRData() {
	}

	public int decodeTrack1Data(String data) {
		// format %B{PAN}^{NAME}^{expdate}{service code}{discretionary data}?

		int index;
		// A string without B in its first position is left undecoded and still reports success.
		// Data must be non-empty, or charAt throws.
		if (data.charAt(0) != 'B')
			return JPOS_SUCCESS;

		index = data.indexOf('^');
		// The first caret must sit at position 2 to 20, giving an account number of 1 to 19
		// characters; otherwise 8011 is returned.
		if ((index < 2) || (index > 20))
			return 8011;

		// get the pan
		m_strAccountNumber = data.substring(1, index);
		int foo;

		// get the ending caret
		foo = data.indexOf('^', index + 1);
		if (foo == -1)
			return 8013;
		if (foo == (index + 1))
			return 8013;
		// Together these checks require a name field of 2 to 26 characters between the carets,
		// else 8013.
		if (((foo - index) > 27) || ((foo - index) < 3))
			return 8013;

		// account numbers starting with "59" shift the name field
		if (m_strAccountNumber.startsWith("59"))
			index += 3;

		// get the "last name first name initial title"
		String data1;
		// For B4111^DOE/JOHN^2512101xyz, index is 5 and foo is 14, so data1 is DOE/JOHN, giving
		// surname DOE and first name JOHN. The later reads give date 2512, service code 101 and
		// discretionary data xyz from offset 22.
		data1 = data.substring(index + 1, foo);
		index = data1.indexOf('/');

		if (index != -1) {
			try {
				m_strSurname = data1.substring(0, index).trim();
				int space = data1.indexOf(' ', index + 1);
				if (space == -1) {
					m_strFirstName = data1.substring(index + 1).trim();
				} else {
					m_strFirstName = data1.substring(index + 1, space).trim();

					int dot = data1.indexOf('.', space);
					if (dot == -1) {
						m_strMiddleInitial = data1.substring(space + 1).trim();
					} else {
						m_strMiddleInitial = data1.substring(space + 1, dot).trim();

						// A name ending in a dot with nothing after it returns 8012, after
						// surname, first name and middle initial are already stored.
						if (data1.substring(dot + 1).length() < 1)
							return 8012;

						m_strTitle = data1.substring(dot + 1).trim();

					}
				}
			} catch (Exception e) {
			}
		} else {
			m_strSurname = data1;
		}

		try {
			m_strExpirationDate = data.substring(foo + 1, foo + 5);
		} catch (Exception e) {
		}

		try {
			m_strServiceCode = data.substring((foo + 5), (foo + 8));
		} catch (Exception e) {
		}

		try {
			ma_bTrack1DiscretionaryData =
				data
					.substring(
						(foo + m_strExpirationDate.length() + m_strServiceCode.length() + 1))
					.getBytes();
		} catch (Exception e) {
		}

		return JPOS_SUCCESS;
	}

	public int decodeTrack2Data(String data) {
		// format is {PAN}={expdate}{service code}{discretionary data}

		int index;
		index = data.indexOf('=');
		// The equals sign must sit at position 1 to 19, so the account number is 1 to 19
		// characters; otherwise 8011 is returned.
		if ((index <= 0) || (index > 19))
			return 8011;

		// pan
		if (m_strAccountNumber.length() == 0)
			m_strAccountNumber = data.substring(0, index);
		else if (!m_strAccountNumber.equals(data.substring(0, index)))
			return 8011;

		// account numbers starting with "59" shift the following fields
		if (m_strAccountNumber.startsWith("59"))
			index += 3;

		// get exp
		String exp = new String("");
		try {
			// For 4111=2512101999, index is 4, so the date is 2512, the service code is 101, and
			// the discretionary data is 999, read from offset 12.
			exp = data.substring(index + 1, index + 5);
			if (m_strExpirationDate.length() == 0)
				m_strExpirationDate = exp;
			else if (!m_strExpirationDate.equals(exp))
				return 8014;
		} catch (Exception e) {
		}

		// get service code
		String service = new String("");
		try {
			service = data.substring(index + 5, index + 8);
			if (m_strServiceCode.length() == 0)
				m_strServiceCode = service;
			else if (!m_strServiceCode.equals(service))
				return 8015;
		} catch (Exception e) {
		}

		// discretionary data
		try {
			ma_bTrack2DiscretionaryData =
				data
					.substring(
						(index + exp.length() + service.length() + 1))
					.getBytes();
		} catch (Exception e) {
		}

		return JPOS_SUCCESS;
	}

	public String getAccountNumber() {
		return m_strAccountNumber;
	}

	public String getExpirationDate() {
		return m_strExpirationDate;
	}

	public String getFirstName() {
		return m_strFirstName;
	}

	public String getMiddleInitial() {
		return m_strMiddleInitial;
	}

	public String getServiceCode() {
		return m_strServiceCode;
	}

	public String getSuffix() {
		return m_strSuffix;
	}

	public String getSurname() {
		return m_strSurname;
	}

	public String getTitle() {
		return m_strTitle;
	}

	public byte[] getTrack1DiscretionaryData() {
		return ma_bTrack1DiscretionaryData;
	}

	public byte[] getTrack2DiscretionaryData() {
		return ma_bTrack2DiscretionaryData;
	}
}
