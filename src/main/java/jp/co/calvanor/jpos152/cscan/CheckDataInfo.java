/*
 * Parses reply blocks in the text layout for DataInfoBase.addReceiveData. checkDataType requires
 * '7' then 't' and takes the kind from byte 2, or from byte 3 when byte 2 is 0x43, which still
 * needs at least 9 bytes. The file-info and size-info handlers match the binary layout: the
 * continuation bit is bit 0 of byte 2, and the error status follows the 0x1F marker. The image
 * payload starts at index 3 as pairs of hex characters, and each pair is decoded into one byte
 * appended to the shared buffer.
 */
package jp.co.calvanor.jpos152.cscan;

public class CheckDataInfo extends DataInfoBase
{
	CheckDataInfo()
	{
		super();
	}

	protected int checkDataType (byte[] buf)
	{
		int iRet = CHECK_BT_ELSE;
		
		if (buf.length < 3) {
			m_iResult = CHECK_E_BADFORMAT;
			return CHECK_BT_ELSE;
		}

		if (buf[0] != (byte)'7'){
			m_iResult = CHECK_E_BADFORMAT;
			return CHECK_BT_ELSE;
		}

		switch (buf[1]) {
			case (byte)'t':
				switch ((int)buf[2]) {
					case 0x40:
					case 0x41:
						iRet = CHECK_BT_IMAGE;
						break;

					case 0x42:
						iRet = CHECK_BT_FILE;
						break;

					case 0x43:
						if(buf.length >= 9)
						{
							if(buf[3] == 0x46) {
								iRet = CHECK_BT_FILE;
							} else if(buf[3] == 0x53) {
								iRet = CHECK_BT_SIZE;
							}
						}

						break;

					default:
						m_iResult = CHECK_E_BADFORMAT;
						return CHECK_BT_ELSE;
				}
				break;

			default:
				m_iResult = CHECK_E_BADFORMAT;
				return CHECK_BT_ELSE;
		}

		return iRet;
	}

	protected int checkFileInfoBlock(byte[] buf)
	{
		int CHECK_ERROR_FILEINFO = CHECK_NEXT;

		if ((buf[2] & 0x01) == 0x01) {
			CHECK_ERROR_FILEINFO = CHECK_NEXT;
		} else {
			CHECK_ERROR_FILEINFO = CHECK_END;
		}

		int iIndex = 0;
		while (true) {
			// The status byte follows the first 0x1F; its 0x20 bit marks an error whose code is
			// the next byte.
			if (buf[iIndex] == 0x1f) {
				iIndex++;
				break;
			}
			iIndex++;
			if (buf.length <= iIndex) {
				m_iResult = CHECK_E_BADFORMAT;
				return CHECK_ERROR;
			}
		}

		if (buf.length <= iIndex) {
			m_iResult = CHECK_E_BADFORMAT;
			return CHECK_ERROR;
		}

		if ((buf[iIndex] & 0x20) == 0x20) {
			CHECK_ERROR_FILEINFO = CHECK_ERROR;
			switch (buf[iIndex+1]) {
				case 0x41:
					m_iResult = CHECK_E_NOCHECK;
					break;

				case 0x44:
					m_iResult = CHECK_E_COVEROPEN;
					break;

				case 0x48:
					m_iResult = CHECK_E_PTRERROR;
					break;

				case 0x46:
					m_iResult = CHECK_E_SIZE;
					break;

				case 0x47:
					m_iResult = CHECK_E_COMPRESSION;
					break;
			}
		}

		if(CHECK_ERROR_FILEINFO == CHECK_NEXT)
		{
			m_iResult = CHECK_READ;
		}
		else if(CHECK_ERROR_FILEINFO == CHECK_END)
		{
			m_iResult = CHECK_COMPLETE;
		}

		return CHECK_ERROR_FILEINFO;
	}

	protected int checkImageDataBlock (byte[] buf)
	{
		int	iLength    = buf.length;
		int CHECK_ERROR_IMGDATBLK = CHECK_NEXT;

		if ((buf[2] & 0x01) == 0x01) {
			CHECK_ERROR_IMGDATBLK = CHECK_NEXT;
		} else {
			CHECK_ERROR_IMGDATBLK = CHECK_END;
		}

		// Each pair of hex characters is decoded into one byte
		byte digit[] = new byte[2];
		// The loop stops at length-1, so a trailing unpaired character is dropped; for example, a
		// 6-byte block decodes only indexes 3 and 4.
		for (int i = 3; i < buf.length - 1; i += 2) {
			byte abyData;
			for (int j = 0; j < 2; j ++) {
				digit[j] = buf[i+j];
				// Characters 0x30 to 0x39 map to 0 to 9, and any other character maps to 9 plus
				// its low nibble, so 'A' and 'a' both give 10 and 'F' gives 15.
				if ((digit[j] & 0xf0) == 0x30) {
					digit[j] = (byte) (digit[j] & 0x0f);
				} else {
					digit[j] = (byte) (9 + (digit[j] & 0x0f));
				}
			}
			// For example, "3F" yields 3 and 15, which combine into 0x3F.
			abyData = (byte) (((digit[0] << 4) & 0xf0) | (digit[1] & 0x0f));
			if( m_abyImageData.length() <= m_iArrayIndex){
				m_abyImageData.append(ARRAY_MEM_SIZE);
			}
			m_abyImageData.setAt(m_iArrayIndex, abyData);
			m_iArrayIndex += 1;
		}

		if(CHECK_ERROR_IMGDATBLK == CHECK_NEXT)
		{
			m_iResult = CHECK_READ;
		}
		else if(CHECK_ERROR_IMGDATBLK == CHECK_END)
		{
			m_iResult = CHECK_COMPLETE;
		}

		return CHECK_ERROR_IMGDATBLK;
	}

	protected int checkSizeInfoBlock (byte[] buf)
	{
		int CHECK_ERROR_SIZEINFOBLK = CHECK_NEXT;

		if ((buf[2] & 0x01) == 0x01)
		{
			CHECK_ERROR_SIZEINFOBLK = CHECK_NEXT;
		} else {
			CHECK_ERROR_SIZEINFOBLK = CHECK_END;
		}


		if(CHECK_ERROR_SIZEINFOBLK == CHECK_NEXT)
		{
			m_iResult = CHECK_READ;
		}
		else if(CHECK_ERROR_SIZEINFOBLK == CHECK_END)
		{
			m_iResult = CHECK_COMPLETE;
		}

		return CHECK_ERROR_SIZEINFOBLK;
	}
}
