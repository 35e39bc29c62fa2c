/*
 * Parses reply blocks in the binary layout for DataInfoBase.addReceiveData. checkDataType requires
 * 'S' then 0x20, and takes the block kind from byte 2, or from byte 5 when byte 2 is 0x43. Each
 * handler reads bit 0 of byte 2 to decide whether more blocks follow (it returns CHECK_NEXT with
 * result CHECK_READ) or this block is the last (CHECK_END with CHECK_COMPLETE). For example, 0x41
 * has bit 0 set and 0x40 does not. Image blocks are appended raw to the shared buffer, and size
 * blocks carry only the continuation bit.
 */
package jp.co.calvanor.jpos152.cscan;

public class BinaryDataInfo extends DataInfoBase
{
	BinaryDataInfo()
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

		if (buf[0] != (byte)'S'){
			m_iResult = CHECK_E_BADFORMAT;
			return CHECK_BT_ELSE;
		}

		switch (buf[1]) {
			case (byte)0x20:
				switch ((int)buf[2]) {
					case 0x40:
					case 0x41:
						iRet = CHECK_BT_IMAGE;
						break;

					case 0x42:
						iRet = CHECK_BT_FILE;
						break;

					case 0x43:
						// A 0x43 block shorter than 9 bytes, or one whose byte 5 is neither 0x46
						// nor 0x53, falls through as CHECK_BT_ELSE without touching m_iResult.
						if(buf.length >= 9)
						{
							if(buf[5] == 0x46) {
								iRet = CHECK_BT_FILE;
							} else if(buf[5] == 0x53) {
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
			// Moves to the byte after the first 0x1F; that byte is read as a status whose 0x20 bit
			// flags an error.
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

		// Needed when 0x1F is the last byte, which leaves no status byte to read.
		if (buf.length <= iIndex) {
			m_iResult = CHECK_E_BADFORMAT;
			return CHECK_ERROR;
		}

		if ((buf[iIndex] & 0x20) == 0x20) {
			CHECK_ERROR_FILEINFO = CHECK_ERROR;
			// For example, status 0x20 followed by 0x44 gives CHECK_E_COVEROPEN. An unlisted code
			// leaves m_iResult as it was, and the CHECK_ERROR return skips the result updates
			// below.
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

		// The payload starts at index 5, so a block of 5 bytes or fewer adds nothing to the
		// buffer.
		int iIndex = 5;
		while(iIndex<buf.length)
		{
			if( m_abyImageData.length() <= m_iArrayIndex){
				m_abyImageData.append(ARRAY_MEM_SIZE);
			}
			m_abyImageData.setAt(m_iArrayIndex, buf[iIndex]);

			m_iArrayIndex += 1;
			iIndex += 1;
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
