package jp.co.calvanor.jpos152.ptr.util;

import java.util.Vector;

import jp.co.calvanor.jpos152.comm.events.DataUpdateEvent;
import jp.co.calvanor.jpos152.comm.events.DataUpdateListener;
import jp.co.calvanor.jpos152.comm.events.InputErrorEvent;
import jp.co.calvanor.jpos152.comm.events.InputErrorListener;
import jp.co.calvanor.jpos152.util.ByteArray;

import jpos.config.JposEntry;

/**
* <p>The class is used to control data inputted by the port.</p>
*/
public class InputControl implements DataUpdateListener, InputErrorListener
{
	/**
	 * <p>The list of created Communication Object is stored.</p>
	 */
	protected static Vector ms_vCommVector	= new Vector(1);

	/**
	 * <p>The list of created Input Control Object is stored.</p>
	 */
	protected static Vector ms_vInputVector	= new Vector(1);

	/**
	 * <p>The listener is stored.</p>
	 */
	protected Vector	m_vInputEventListener	= new Vector(0);

	/**
	 * <p>Count of bytes analyzed for the current data.</p>
	 */
	protected int	m_iDataCount	=	0;

	/**
	 * <p>The classification of data is kept.</p>
	 */
	protected int	m_iDataType		=	0;

	/**
	 * <p>ASB data</p>
	 */
	protected int	m_iASB			=	0;

	/**
	 * <p>Old ASB data</p>
	 */
	protected int	m_iOldASB		=	0;

	/**
	 * <p>InkASB data</p>
	 */
	protected int	m_iInkASB		=	0;

	/**
	 * <p>ExtASB data</p>
	 */
	protected int	m_iExtASB		=	0;

	/**
	 * <p>Old InkASB data</p>
	 */
	protected int	m_iOldInkASB	=	0;

	/**
	 * <p>Old ExtASB data</p>
	 */
	protected int	m_iOldExtASB	=	0;

	/**
	 * <p>A count of a power information is kept.</p>
	 */
	protected int	m_iPowerCounter	=	0;

	/**
	 * <p>The number of instance is stored.</p>
	 */
	protected int	m_iInstanceCnt	=	0;

	/**
	 * <p>The type of the port to use is stored.</p>
	 */
	protected	int	m_iPortType		= 0;

	/**
	 * <p>It is a name of the port to use.</p>
	 */
	protected	String	m_strPortName	= null;

	/**
	 * <p>JposEntry to use</p>
	 */
	protected	JposEntry	m_jposEntry	= null;

	/**
	 * <p>The input data</p>
	 */
	protected	boolean	m_bDataFlag	=	false;

	/**
	 * <p>byte array for storing data</p>
	 */
	ByteArray	ma_byData			= null;

	/**
	 * <p>If the data is not recognized, analysis of it is done again.</p>
	 */
	boolean	m_bReAnalyze	= false;

	/**
	 * <p>Data length of ECC data.</p>
	 */
	protected int	m_iDataLength	= 0;

	/**
	 * <p>Temporary storage of ECC data.</p>
	 */
	protected byte[]	m_baECCData	=	new byte[0];

	/**
	 * <p>Interval time of data input.</p>
	 */
	protected long	m_lECCDataIntervalTime	= 0L;


	/**
	 * Specified Constructer.<br>
	 * Variable be initialized.
	 */
	protected InputControl()
	{
		super();
		m_iDataCount	=	0;
		m_iInstanceCnt	=	0;
		m_iPowerCounter	=	0;
		m_iDataType		=	0;
	}


	/**
	 * <p>The listener is added.</p>
	 * @param listener listener to add.
	 */
	public void addPrinterInputListener (PrinterInputListener listener)
	{
		if (this.m_vInputEventListener.indexOf(listener) == -1)
		{
			this.m_vInputEventListener.addElement (listener);
		}
	}


	/**
	 * <p>ASB data is checked.</p>
	 * @param data Inputted data
	 * @return True is returned if data is analyzed.<br>False is returned if data is not analyzed.
	 */
	protected boolean checkASBData(byte data)
	{
		boolean	datup	=	false;

		// m_iDataCount is the number of ASB bytes already accepted; the first byte must match 0x10
		// outside the mask 0x6C and the next three must have no bits outside 0x6F.
		switch (this.m_iDataCount)
		{
			case 0:
				this.m_iASB = 0;
				datup		=	((data & ~0x6C) == 0x10)
										?	true
										:	false;
				break;

			case 1:
			case 2:
			case 3:
				datup		=	((data & ~0x6F) == 0x00)
										?	true
										:	false;
				break;
		}

		if (datup == true)
		{
			//Save to this.m_iASB
			this.m_iASB <<= 8;
			this.m_iASB	|= data;
			this.m_iDataCount++;
		}
		else
		{
			// On a mismatch the caller steps its index back so the same byte is offered again as
			// normal input.
			this.m_bReAnalyze = true;
			this.m_iDataCount = 0;
		}

		// Four accepted bytes complete one ASB status; the counter resets so the next byte starts
		// a new frame.
		if (this.m_iDataCount == 4)
		{
			//ASB data is notified.
			int				change	= this.m_iASB ^ this.m_iOldASB;
			PrinterInputEvent	event;

			// change value must be all bit if OldASB is 0.
			if (m_iOldASB == 0)
				change = -1;

			event = new PrinterInputEvent(this,
											PrinterInputEvent.ASB,
											this.m_iASB,
											change);
			this.dataUpdateAll(event);

			this.m_iDataCount	= 0;
			this.m_iOldASB		= this.m_iASB;
			// Returns false on completion so the caller leaves ASB mode even though the byte was
			// consumed.
			datup				= false;
		}

		return datup;
	}


	/**
	 * <p>ECCD data is checked.</p>
	 * @param data Inputted data
	 * @return True is returned if data is analyzed.<br>False is returned if data is not analyzed.
	 */
	protected boolean checkECCDData(byte data)
	{
		// Frame layout: 0x53, four header bytes whose fourth and fifth bytes (indexes 3 and 4)
		// hold a little-endian payload length, then that many payload bytes.
		if ((this.m_bDataFlag == false) && (data == 0x53))
		{
			// first byte are '53' received

			// create byte array for store to data.
			this.ma_byData		= new ByteArray(data);
			this.m_bDataFlag	= true;
			this.m_iDataCount	= 1;
			// for calculate correctly.
			this.m_baECCData	= new byte[0];

			return true;
		}
		else if (this.m_bDataFlag == true)
		{
			// during input data

			this.m_iDataCount ++;

			// Bytes 2..5 go into the header buffer; from byte 6 on they are written straight into
			// the payload array sized at byte 5.
			if (this.m_iDataCount < 6)
			{
					// for data storage
				this.ma_byData.append(data);
			}
			else
			{
				// for data storage

				this.m_baECCData[this.m_iDataCount - 6]	=	(byte)data;
			}

			if (this.m_iDataCount == 5)
			{
				// set data length

				this.m_iDataLength = ((int)this.ma_byData.getBytes()[3] & 0x00FF) | (((int)this.ma_byData.getBytes()[4] & 0x00FF) << 8) ;
				this.m_baECCData = new byte[this.m_iDataLength];
			}

			// Completion is tested after storing, so a frame ends exactly when m_iDataCount
			// reaches 5 plus the payload length.
			if (this.m_iDataCount - 5 == this.m_iDataLength)
			{
				// inputing data is finished.

					this.ma_byData.append(this.m_baECCData);
					this.dataUpdateAll(new PrinterInputEvent(this,PrinterInputEvent.ECC2,0,0,this.ma_byData.getBytes()));

				this.m_bDataFlag = false;
				this.ma_byData = null;
				this.m_baECCData	=	new byte[0];

				return false;
			}

			return true;
		}
		return false;
	}


	/**
	 * <p>EJ data is checked.</p>
	 * @param data Inputted data
	 * @return True is returned if data is analyzed.<br>False is returned if data is not analyzed.
	 */
	protected boolean checkEJData(byte data)
	{
		// EJ, GS()j1 and Power frames share one pattern: a start byte opens a buffer, every byte
		// is kept, and 0x00 closes the frame including the terminator.
		if ((this.m_bDataFlag == false) && (data == 0x5B))
		{
			//"["Was received.
			//Buffer is created.
			this.ma_byData		= new ByteArray(data);
			this.m_bDataFlag	= true;

			return true;
		}
		else if ((this.m_bDataFlag == true) && (data == 0x00))
		{
			//EJ data is notified.
			this.ma_byData.append(data);
			this.dataUpdateAll(new PrinterInputEvent(this,PrinterInputEvent.EJ,0,0,this.ma_byData.getBytes()));

			this.m_bDataFlag	= false;
			this.ma_byData		= null;

			return false;
		}
		else if (this.m_bDataFlag == true)
		{
			this.ma_byData.append(data);
			return true;
		}

		return false;
	}


	/**
	 * <p>ExtASB data is checked.</p>
	 * <p>Input data is received and judged.</p>
	 * <p>It judges to analyze next data again when receives some data except ExtASB data.</p>
	 * @param value Inputted data
	 * @return True is returned if data is analyzed.<br>False is returned if data is not analyzed.
	 */
	protected boolean checkExtASBData(byte value)
	{
		// ExtASB frame is 0x39, a byte with bit 0x40 set (the status), 0x40, 0x00; any other byte
		// abandons the frame.
		if (m_iDataCount == 0 && value == 0x39)
		{
			m_iExtASB = 0x0000;
			m_iDataCount++;
			return true;
		}
		else if ((m_iDataCount == 1) && ((value & 0x40) == 0x40))
		{
			m_iExtASB = value;
			m_iDataCount++;
			return true;
		}
		else if ((m_iDataCount == 2) && (value == 0x40))
		{
			m_iDataCount++;
			return true;
		}
		else if (m_iDataCount == 3 && value == 0x00)
		{
			dataUpdateAll(new PrinterInputEvent
			(
				this,
				PrinterInputEvent.EXTASB,
				0x0000,
				0x0000,
				(byte)m_iExtASB
			));

			m_iDataCount = 0;
			m_iOldExtASB = m_iExtASB;
			return false;
		}
		else
		{
			m_bReAnalyze = true;
			m_iDataCount = 0;
			return false;
		}
	}


	/**
	 * <p>GS()j1 data input is checked.</p>
	 * @param data Inputted data
	 * @return True is returned if data is analyzed.<br>False is returned if data is not analyzed.
	 */
	protected boolean checkGSI3DData(byte data)
	{
		if ((this.m_bDataFlag == false) && (data == 0x3D))
		{
			//"="Was received.
			//Buffer is created.
			this.ma_byData		= new ByteArray(data);
			this.m_bDataFlag	= true;

			return true;
		}
		else if ((this.m_bDataFlag == true) && (data == 0x00))
		{
			//GS()j1 data is notified.
			this.ma_byData.append(data);
			this.dataUpdateAll(new PrinterInputEvent(this,PrinterInputEvent.GSI_3D,0,0,this.ma_byData.getBytes()));

			this.m_bDataFlag	= false;
			this.ma_byData		= null;

			return false;
		}
		else if (this.m_bDataFlag == true)
		{
			this.ma_byData.append(data);
			return true;
		}

		return false;
	}


	/**
	 * <p>InkASB data is checked.</p>
	 * @param value Inputted data
	 * @return True is returned if data is analyzed.<br>False is returned if data is not analyzed.
	 */
	protected boolean checkInkASBData(byte value)
	{
		// InkASB frame is 0x35, two bytes with bit 0x40 set packed big-endian into m_iInkASB, then
		// 0x00.
		if (m_iDataCount == 0 && value == 0x35)
		{
			m_iInkASB = 0x0000;
			m_iDataCount++;
			return true;
		}
		else if ((m_iDataCount == 1) && ((value & 0x40) == 0x40))
		{
			m_iInkASB = value;
			m_iDataCount++;
			return true;
		}
		else if ((m_iDataCount == 2) && ((value & 0x40) == 0x40))
		{
			m_iInkASB <<= 8;
			m_iInkASB |= value;
			m_iDataCount++;
			return true;
		}
		else if (m_iDataCount == 3 && value == 0x00)
		{
			dataUpdateAll(new PrinterInputEvent
			(
				this,
				PrinterInputEvent.INKASB,
				this.m_iInkASB,
				0x0000,
				(byte)m_iInkASB
			));
			m_iDataCount = 0;
			m_iOldInkASB = m_iInkASB;
			return false;
		}
		else
		{
			m_bReAnalyze = true;
			m_iDataCount = 0;
			return false;
		}
	}


	/**
	 * <p>MICR data is checked.</p>
	 * @param data Inputted data
	 * @return True is returned if data is analyzed.<br>False is returned if data is not analyzed.
	 */
	protected boolean checkMICRData(byte data)
	{
		// MICR frames start with 0x37 or 0x5F and end with 0x00; the kind is decided from the
		// collected bytes when the frame closes.
		if ((this.m_bDataFlag == false) && ((data == 0x37) || (data == 0x5F))) {
			//The data which is above start is received.
			//Buffer is created.
			this.ma_byData		= new ByteArray(data);
			this.m_bDataFlag	= true;
			return true;
		}
		else if ((this.m_bDataFlag == true) && (data == 0x00)) {
			//This is the final data.
			//It notifies of MICR data.
			this.ma_byData.append(data);
			byte[]	mbyte = this.ma_byData.getBytes();
			int		kind = decodeMICRData(mbyte);

			this.dataUpdateAll
			(
				new PrinterInputEvent
				(
					this,
					kind,
					0,
					0,
					mbyte
				)
			);
			this.m_bDataFlag	= false;
			this.ma_byData		= null;

			return false;
		}
		else if (this.m_bDataFlag == true)
		{
			// A byte with the high bit set right after the start byte means this is not MICR data,
			// so the frame is dropped.
			if (this.ma_byData.getBytes().length == 1) {
				if (data < 0) {
					//The code by which UNICODE was converted was received.
					//MICR data cannot analysis now.
					this.m_bDataFlag	= false;
					this.ma_byData		= null;

					return false;
				}
			}
			else if (this.ma_byData.getBytes().length == 2) {
				// At the third byte a high-bit byte only drops the frame when the first two bytes
				// classify as MICR or GS( ; other kinds may carry such bytes.
				if (data < 0) {
					int		kind = decodeMICRData(this.ma_byData.getBytes());

					if ((kind == PrinterInputEvent.MICR) ||
						(kind == PrinterInputEvent.GS_PARENTHESIS))
					{
						//The code by which UNICODE was converted was received.
						//MICR data cannot analysis now.
						this.m_bDataFlag	= false;
						this.ma_byData		= null;

						return false;
					}
				}
			}
			//Data is added to a buffer.
			this.ma_byData.append(data);

			return true;
		}
		return false;
	}


	/**
	 * <p>Power data is checked.</p>
	 * @param data Inputted data
	 * @return True is returned if data is analyzed.<br>False is returned if data is not analyzed.
	 */
	protected boolean checkPowerData(byte data)
	{
		if ((this.m_bDataFlag == false) && (data == 0x3B)) {
			//";"Data was received.
			//Buffer is created.
			this.ma_byData		= new ByteArray(data);
			this.m_bDataFlag	= true;

			return true;
		}
		else if ((this.m_bDataFlag == true) && (data == 0x00)) {
			//This is the final data.
			//It notifies of Power data.
			this.ma_byData.append(data);
			// The counter is pre-incremented, so the first Power notification carries 1.
			this.dataUpdateAll(new PrinterInputEvent(this,
													PrinterInputEvent.POWER,
													++this.m_iPowerCounter,
													0,
													this.ma_byData.getBytes()));
			this.m_bDataFlag	= false;
			this.ma_byData		= null;

			return false;
		}
		else if (this.m_bDataFlag == true) {
			//Data is added to a buffer.
			this.ma_byData.append(data);

			return true;
		}

		return false;
	}


	/**
	 * <p>Instance is discarded.</p>
	 * <p>When number of instance is 0, this method deletes list included this instance.</p>
	 */
	public void close()
	{
		synchronized (InputControl.class)
		{
			// Extra close calls beyond the number of instance calls do nothing.
			if (m_iInstanceCnt <= 0)
				return;

	    	//Number of instance is subtracted.
	    		m_iInstanceCnt--;

	    	//Is number of instance 0 ?
	    		if (m_iInstanceCnt == 0)
	        	{
					ms_vCommVector.removeElement(m_strPortName);
	          		ms_vInputVector.removeElement(this);
	        		m_vInputEventListener.removeAllElements();
	        	}
		}
	}


	/**
	 * <p>The listener is notified that data was updated.</p>
	 * @param event Event(Data) to notify to the listener.
	 */
	protected void dataUpdateAll(PrinterInputEvent event)
	{
		for (int i = 0; i < this.m_vInputEventListener.size(); i++) {
			((PrinterInputListener)this.m_vInputEventListener.elementAt(i)).dataUpdate(event);
		}
	}


	/**
	 * <p>It receives a notice if data was updated.</p>
	 * @param	event	DataUpdateEvent object
	 */
	public void dataUpdateAvailable(DataUpdateEvent event)
	{
		// Byte data of data update
		byte[]				bytedata1		= event.getData();
		// Byte data of analyze
		ByteArray			bytedata2		= new ByteArray();
		// Input data for a locked listener
		Object				obj				= event.getLockedObject();

		//when ECCD command received and over time then clear last status.
		if (m_iDataType == 10  && m_lECCDataIntervalTime  < System.currentTimeMillis())
		{
			m_iDataType				= 0;
			m_lECCDataIntervalTime	= 0;

			m_bDataFlag				= false;
			ma_byData				= null;

		}

		// All byte data of acquisition division is analyzed.
		for (int i = 0; i < bytedata1.length; i++)
		{
			// Each byte starts with no re-analysis request; only the ASB state machine can set one
			// and rewind the loop index.
			m_bReAnalyze	= false;
			
			switch(m_iDataType)
			{
				//In case of checking ASB data
				case 1:	//In case of checking ASB data
						if (this.checkASBData(bytedata1[i]) == false) {
							m_iDataType	= PrinterInputEvent.INPUT;

							if (this.m_bReAnalyze == true) {
								// The rejected byte is reprocessed in state 0 (INPUT) so it is not
								// lost.
								i--;
							}
						}
						break;

				//In case of MICR data
				case 2:		//In case of MICR data
						if (this.checkMICRData(bytedata1[i]) == false){
							m_iDataType	= PrinterInputEvent.INPUT;
						}
						break;

				//In case of EJ data
				case 3:		//In case of EJ data
						if (this.checkEJData(bytedata1[i]) == false){
							m_iDataType	= PrinterInputEvent.INPUT;
						}
						break;

				//In case of InkASB data
				case 4:		//In case of InkASB data
						if (checkInkASBData(bytedata1[i]) == false) {
							m_iDataType	= PrinterInputEvent.INPUT;
						}
						break;

				//In case of ExtASB data
				case 5:		//In case of ExtASB data
						if (checkExtASBData(bytedata1[i]) == false) {
							m_iDataType	= PrinterInputEvent.INPUT;
						}
						break;

				//In case of State data
				case 7:		//In case of State data
					if (checkPowerData(bytedata1[i]) == false) {
							m_iDataType	= PrinterInputEvent.INPUT;
						}
					break;


				//In case of ECCD data
				case 10:	//In case of ECCD data
					if (checkECCDData(bytedata1[i]) == false) {
						m_iDataType = PrinterInputEvent.INPUT;
					}
					break;


				//In case of GS()j1 data
				case 11:	//In case of GSI3DData data
					if (checkGSI3DData(bytedata1[i]) == false) {
						m_iDataType = PrinterInputEvent.INPUT;
					}
					break;

				case 0:		//In case of normal input
						// In the idle state the checkers are tried in a fixed order and the first
						// to accept a byte claims it, so order decides which frame type wins a
						// shared start byte.
						m_iDataCount	=	0;

						if (checkMICRData(bytedata1[i]) == true) {
							m_iDataType	= PrinterInputEvent.MICR;
							break;
						}
						if (checkGSI3DData(bytedata1[i]) == true) {
							m_iDataType	= PrinterInputEvent.GSI_3D;
							break;
						}
						if (checkECCDData(bytedata1[i])) {
							m_iDataType = PrinterInputEvent.ECC2;
							break;
						}
						if (checkASBData(bytedata1[i]) == true) {
							m_iDataType	= PrinterInputEvent.ASB;
							break;
						}
						if (checkInkASBData(bytedata1[i]) == true) {
							m_iDataType	= PrinterInputEvent.INKASB;
							break;
						}
						if (checkEJData(bytedata1[i]) == true) {
							m_iDataType	= PrinterInputEvent.EJ;
							break;
						}
						if (checkExtASBData(bytedata1[i]) == true) {
							m_iDataType	= PrinterInputEvent.EXTASB;
							break;
						}
						if (checkPowerData(bytedata1[i]) == true) {
							m_iDataType	= PrinterInputEvent.POWER;
							event.setLastData((byte)0xF0);
							break;
						}

						// Only data with the high bit clear is notified.
						if ((bytedata1[i] & 0x80) == 0)
						{
							// at the table, if there is no locked object.
							if(obj == null)
							{
								PrinterInputEvent	dat_event;

								// create input event object.
								dat_event = new PrinterInputEvent(this,PrinterInputEvent.INPUT,0,0,bytedata1[i]);

								for (int j = 0; j < this.m_vInputEventListener.size(); j++)
								{
										((PrinterInputListener)this.m_vInputEventListener.elementAt(j)).dataUpdate(dat_event);
								}

								event.setLastData(bytedata1[i]);
								break;
							}


							// notify to locked listener.

							// Does the listener exist in the table?
							if(m_vInputEventListener.indexOf(obj) != -1)
							{
								PrinterInputEvent dat_event;

								// create input event object.
								dat_event = new PrinterInputEvent(this,PrinterInputEvent.INPUT,0,0,bytedata1[i]);
								((PrinterInputListener)obj).dataUpdate(dat_event);
							}

							event.setLastData(bytedata1[i]);
							break;
						}

							event.setLastData(bytedata1[i]);
						break;

				default:
						break;
			}
		}


		// The ECC timeout is renewed after each chunk that leaves the parser mid-frame.
		if(m_iDataType == 10)
		{
			// ECCD input times out after 1500 ms
			m_lECCDataIntervalTime = System.currentTimeMillis() + 1500L ;
		}

	}


	/**
	 * <p>MICR data is the classification.</p>
	 * @param micr Read MICR data
	 * @return MICR data classification
	 */
	protected int decodeMICRData (byte[] micr)
	{
		int	kind = PrinterInputEvent.MICR;

		// Frames shorter than two bytes, and those started by 0x5F, are always MICR.
		if (micr.length < 2)	return kind;

		if (micr[0] == 0x5F)	return kind;

		switch (micr[1])
		{
			case (byte)0x2A:
				kind = PrinterInputEvent.MICR;
				break;

			case (byte)0x22:
			case (byte)0x23:
			case (byte)0x24:
			case (byte)0x25:
				kind = PrinterInputEvent.GS_PARENTHESIS;
				break;

			case (byte)0x3A:
			case (byte)0x3B:
			case (byte)0x3C:
			case (byte)0x3D:
			case (byte)0x3E:
			case (byte)0x40:
				kind = PrinterInputEvent.ECC1;
				break;

			case (byte)0x74:
				kind = PrinterInputEvent.ECC2;
				break;

			default:
				kind = PrinterInputEvent.GS_PARENTHESIS;
		}

		return kind;
	}


	/**
	 * <p>Current ASB data is returned.</p>
	 * @return ASB data
	 */
	public int	getASBData()
	{
		// Returns the last notified status, not the partly assembled one.
		return m_iOldASB;
	}


	/**
	 * <p>Current InkASB data is returned.</p>
	 * @return InkASB data
	 */
	public int	getInkASBData()
	{
		return m_iOldInkASB;
	}


	/**
	 * <p>A count of instances is returned.</p>
	 * @return A count of instances
	 */
 	public int getInstanceCount()
 	{
 		return m_iInstanceCnt;
 	}


	/**
	 * <p>It receives a notice if an error was notified.</p>
	 * @param	event	InputErrorEvent object
	 */
	public void inputErrorAvailable(InputErrorEvent event)
	{
	}


	/**
	 * <p>When the instance of Input Control does not exist when having called, the instance is produced.</p>
	 * <p>When an instance for the same port name already exists,<br>
	 * that instance is returned without producing a new one.</p>
	 *
	 * @param port_name	communication port name
	 * @param port_type	kind of communication port
	 * @param entry		jposEntry
	 */
	public synchronized static InputControl instance(String port_name, int port_type, JposEntry entry)
	{
		InputControl ina = null;

		// ms_vCommVector and ms_vInputVector are parallel lists; the index of a port name in the
		// first selects its object in the second.
		int index = ms_vCommVector.indexOf(port_name);
		if (index == -1)
		{
			ina							= new InputControl();

			ina.m_strPortName			= port_name;
			ina.m_iPortType				= port_type;

			ina.m_jposEntry				= entry;

			ms_vCommVector.addElement	(port_name);
			ms_vInputVector.addElement	(ina);
		}
		else
		{
			ina = (InputControl) ms_vInputVector.elementAt(index);
		}

		ina.m_iInstanceCnt++;

		return ina;
	}


	/**
	 * <p>It leaves the listener.</p>
	 * @param listener listener to leave
	 */
	public void removePrinterInputListener(PrinterInputListener listener)
	{
		this.m_vInputEventListener.removeElement(listener);
		this.m_vInputEventListener.trimToSize();
	}


	/**
	 * <p>ASB data is set.</p>
	 * @param status ASB data
	 */
	public void setASBData(int status)
	{
		// No event is sent while no status has been received yet, and m_iOldASB stays 0 in that
		// case.
		int change = status ^ this.m_iOldASB;
		if (m_iOldASB == 0 )
		{
			return;
		}

		PrinterInputEvent event = new PrinterInputEvent(this, PrinterInputEvent.ASB, status, change);

		//ASB data is notified.
		this.dataUpdateAll(event);

		this.m_iOldASB = status;

	}

}
