/*
 * Accumulates one scanner reply across several blocks. addReceiveData has the subclass classify
 * each block, routes it to the file-info, size-info or image handler, and returns CHECK_NEXT,
 * CHECK_END or CHECK_ERROR. The handlers record progress or an error code in m_iResult and append
 * image bytes at m_iArrayIndex. Every public method is synchronized on the instance, and
 * deleteData resets all state before the next reply.
 */
package jp.co.calvanor.jpos152.cscan;

import jp.co.calvanor.jpos152.util.ByteArray;

public abstract class DataInfoBase
{
	public static final int	CHECK_SUCCESS		= 0;

	public static final int	CHECK_NEXT			= 1;

	public static final int	CHECK_END			= 2;

	public static final int	CHECK_ERROR			= 3;

	public static final int	CHECK_PRE			= 4;

	/**
	 * Result values overlap the return codes: CHECK_NODATA equals CHECK_SUCCESS and CHECK_COMPLETE
	 * equals CHECK_NEXT, so m_iResult should be compared only against result constants.
	 */
	public static final int CHECK_NODATA		= 0;

	public static final int CHECK_COMPLETE		= 1;

	public static final int	CHECK_E_BADFORMAT	= 101;

	public static final int	CHECK_E_NOCHECK		= 102;

	public static final int	CHECK_E_CANCEL		= 103;

	public static final int	CHECK_E_COVEROPEN	= 104;

	public static final int	CHECK_E_PTRERROR	= 105;

	public static final int	CHECK_E_SIZE		= 106;

	public static final int	CHECK_E_COMPRESSION	= 107;

	public static final int	CHECK_E_TIMEOUT		= 108;

	public static final int	CHECK_PRE_SUCCESS	= 200;

	public static final int	CHECK_PRE_FAILED	= 201;
	
	public static final int	CHECK_READ		= -1;

    /**
     * Block kinds share numbers with the error results; CHECK_BT_FILE and CHECK_E_BADFORMAT are
     * both 101, for example.
     */
    protected static final int	CHECK_BT_ELSE	= 100;

    protected static final int	CHECK_BT_FILE	= 101;

    protected static final int	CHECK_BT_SIZE	= 102;

    protected static final int	CHECK_BT_IMAGE	= 103;

	protected ByteArray m_abyImageData;

	protected boolean	m_bReceived;

	protected int		m_iResult;

	protected static final byte[] ARRAY_MEM_SIZE = new byte[65536];

	/**
	 * Count of image bytes written, which is also the next write position.
	 */
	protected int		m_iArrayIndex;

	DataInfoBase()
	{
		super();

		m_bReceived = false;
		m_iResult   = CHECK_SUCCESS;
		m_abyImageData = new ByteArray(ARRAY_MEM_SIZE);
		m_iArrayIndex = 0;
	}

	public synchronized int addReceiveData (byte[] buf)
	{
		// 3 is CHECK_ERROR, which is returned for blocks that fail classification.
		int iRetKind = 3;

		switch (checkDataType(buf)) {
			case CHECK_BT_FILE:
				iRetKind = checkFileInfoBlock (buf);
				break;

			case CHECK_BT_SIZE:
				iRetKind = checkSizeInfoBlock (buf);
				break;

			case CHECK_BT_IMAGE:
				iRetKind = checkImageDataBlock (buf);
				break;

			case CHECK_BT_ELSE:
			default:
				iRetKind = 3;
				break;
		}

		// Only an error sets the flag here; a CHECK_END block does not, while setResult also sets
		// it.
		if (iRetKind == CHECK_ERROR) {
			m_bReceived = true;
		}

		return iRetKind;
	}

	protected abstract int checkDataType (byte[] buf);

	protected abstract int checkFileInfoBlock(byte[] buf);

	protected abstract int checkImageDataBlock(byte[] buf);

	protected abstract int checkSizeInfoBlock(byte[] buf);

	public synchronized void deleteData()
	{
		m_iResult    = CHECK_SUCCESS;
		m_abyImageData = null;
		m_abyImageData = new ByteArray(ARRAY_MEM_SIZE);
		m_iArrayIndex = 0;
		m_bReceived  = false;
	}

	public synchronized byte[] getCheckData()
	{
		// Copies only the m_iArrayIndex bytes written, so spare capacity is left out and the array
		// is empty after deleteData.
		byte[] buf = new byte[m_iArrayIndex];
		System.arraycopy(m_abyImageData.getBytes(), 0, buf, 0, m_iArrayIndex);
		return buf;
	}

	public synchronized boolean getReceiveFlag()
	{
		return m_bReceived;
	}

	public synchronized int getResult()
	{
		return m_iResult;
	}

	public synchronized void setResult(int iResult)
	{
		m_iResult = iResult;
		m_bReceived = true;
	}
}
