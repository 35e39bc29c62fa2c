package jp.co.calvanor.jpos152.ptr.util;

import java.util.EventObject;

/**
 *  <p>An event is received and given.</p>
 *
 *  <p>In principle, the event is not about in that it was given to the client.<br>
 *  It is necessary to be careful about synchronization.</p>
 */
public class PrinterInputEvent extends EventObject
{
	/**
	 *  <p> It holds a conversion kind of input</p>
	 */
	private	int	m_iKind				=	0;

	/**
	 *  <p>It is current ASB data separately.</p>
	 */
	private int	m_iNewValue			=	0;

	/**
	 *  <p>The change of ASB data is kept.</p>
	 */
	private int	m_iChangeValue		=	0;

	/**
	 *  <p>Data read from the port</p>
	 */
	private	byte	m_byteData1	= 0;
	/**
	 * Set only by the byte-array constructor; otherwise it stays null.
	 */
	private	byte[]	ma_byteData2	= null;


	/**
	 *  <p>Input data</p>
	 */
	public static final int	INPUT	= 0;
	/**
	 *  <p>Data is judged to be ASB</p>
	 */
	public static final int	ASB		= 1;
	/**
	 *  <p>Data is judged to be MICR</p>
	 */
	public static final int	MICR	= 2;
	/**
	 *  <p>Data is judged to be Electronic Journal</p>
	 */
	public static final int	EJ		= 3;
	/**
	 *  <p>Data is judged to be InkASB</p>
	 */
	public static final int	INKASB	= 4;
	/**
	 *  <p>Data is judged to be ExtASB</p>
	 */
	public static final int	EXTASB	= 5;
	/**
	 *  <p>Data is judged to be GS. </p>
	 */
	public static final int	GS	= 6;
	/**
	 *  <p>Data is judged to be Power</p>
	 */
	public static final int	POWER	= 7;
	/**
	 *  <p>Data is judged to be GS()k</p>
	 */
	public static final int	GS_PARENTHESIS	= 8;
	/**
	 *  <p>Data is judged to be ECCData</p>
	 */
	public static final int	ECC1	= 9;
	/**
	 *  <p>Data is judged to be After XOR</p>
	 */
	public static final int	ECC2	=10;
	/**
	 *  <p>Data is judged to be GS()j</p>
	 */
	public static final int	GSI_3D	= 11;


	/**
	 * <p>Specified Constructer.<br>
	 * Variable be initialized.</p>
	 * @param source EventListener of notification source
	 * @param kind Input data classification
	 * @param newValue New data
	 * @param changedValue Data of changed point
	 */
	public PrinterInputEvent(Object source, int kind, int newValue, int changedValue)
	{
		this(source, kind, newValue, changedValue, (byte)0);
	}


	/**
	 * <p>Specified Constructer.<br>
	 * Variable be initialized.</p>
	 * @param source EventListener of notification source
	 * @param kind Input data classification
	 * @param newValue New data
	 * @param changedValue Data of changed point
	 * @param rawdata Input data
	 */
	public PrinterInputEvent(Object source, int kind, int newValue, int changedValue, byte rawdata)
	{
		super(source);
		m_iKind			=	kind;
		m_iNewValue		=	newValue;
		m_iChangeValue	=	changedValue;
		m_byteData1		= rawdata;
	}


	/**
	 * <p>Specified Constructer.<br>
	 * Variable be initialized.</p>
	 * @param source EventListener of notification source
	 * @param kind Input data classification
	 * @param newValue New data
	 * @param changedValue Data of changed point
	 * @param rawdata Input data
	 */
	public PrinterInputEvent(Object source, int kind, int newValue, int changedValue, byte[] rawdata)
	{
		super(source);
		m_iKind			=	kind;
		m_iNewValue		=	newValue;
		m_iChangeValue	=	changedValue;
		ma_byteData2	= rawdata;
	}


	/**
	 * <p>Input byte is returned.</p>
	 * @return Input byte
	 */
	public	byte	getByte()
	{
		// Only meaningful for events built with a single byte; otherwise it is 0.
		return m_byteData1;
	}


	/**
	 * <p>Changed point of ASB data is returned.</p>
	 * @return Changed point of ASB data
	 */
	public int	getChangeValue()
	{
		return	m_iChangeValue;
	}


	/**
	 * <p>A byte array of input data is returned.</p>
	 * @return byte array of input data
	 */
	public	byte[]	getData()
	{
		// The array is returned as stored, not copied, so receivers share it with the sender.
		return ma_byteData2;
	}


	/**
	 * <p>Input data classification is returned.</p>
	 * @return Input data classification
	 */
	public	int	getKind()
	{
		return m_iKind;
	}


	/**
	 * <p>Current ASB data is returned.</p>
	 * @return Current ASB data
	 */
	public	int	getNewValue()
	{
		return	m_iNewValue;
	}

}
