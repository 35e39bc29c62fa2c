package jp.co.calvanor.jpos152.ptr.util;

/**
 *  <p>The output data and the synchronized information are kept.</p>
 */
public class OutputInfo
{
	/**
	 *  <p>Printing station</p>
	 */
	int			m_iStation		=	0;

	/**
	 *  <p>Print data</p>
	 */
	byte[]		m_baData	=	new byte[0];

	/**
	 *  <p>Transmission method</p>
	 */
	int			m_iTransmitType		= 0;

	/**
	 *  <p>TransmitInfo of the dispatch before processing</p>
	 */
	TransmitInfo[]	m_StartTransmitInfo	= null;

	/**
	 *  <p>TransmitInfo of the dispatch after processing</p>
	 */
	TransmitInfo[]	m_EndTransmitInfo	= null;

	/**
	 *  <p>Asynchronous mode or synchronous mode</p>
	 */
	boolean		m_bAsyncMode		= false;

	/**
	 *  <p>Immediate printing mode</p>
	 */
	boolean		m_bImmediateMode	= false;

	/**
	 *  <p>flow control</p>
	 */
	boolean		m_bFlowControl		= true;

	/**
	 *  <p>Home position return</p>
	 */
	boolean		m_bHomePosition		= true;

	/**
	 *  <p>Print list number</p>
	 */
	int			m_iOutputID			= 0;
	/**
	 *  <p>process number</p>
	 */
	int			m_iProcessID		= 0;


	/**
	 * <p>Specified Constructer.<br>
	 * Variable be initialized.</p>
	 * @param station Printing station
	 * @param data Print data
	 * @param ttype Transmission method
	 * @param linfo TransmitInfo of the dispatch before and after processing
	 * @param sync Asynchronous mode
	 * @param immediate_mode Immediate printing mode
	 * @param flow_control  flow control
	 * @param home Home position return
	 */
 	public OutputInfo(int station,
						byte[] data,
						int ttype,
						TransmitInfo[] linfo,
						boolean sync,
						boolean immediate_mode,
						boolean flow_control,
						boolean home)
	{
		this(station,data,ttype,linfo,linfo,sync,immediate_mode,flow_control,home);
	}


	/**
	 * <p>Specified Constructer.<br>
	 * Variable be initialized.</p>
	 * @param station Printing station
	 * @param data Print data
	 * @param ttype Transmission method
	 * @param slinfo TransmitInfo of the dispatch before processing
	 * @param elinfo TransmitInfo of the dispatch after processing
	 * @param sync Asynchronous mode
	 * @param immediate_mode Immediate printing mode
	 * @param flow_control  flow control
	 * @param home Home position return
	 */
 	public OutputInfo(int station,
						byte[] data,
						int ttype,
						TransmitInfo[] slinfo,
						TransmitInfo[] elinfo,
						boolean sync,
						boolean immediate_mode,
						boolean flow_control,
						boolean home)
	{
		// The data array and TransmitInfo arrays are stored as given, so later changes by the
		// caller are visible here.
		m_iStation				= station;
		m_baData				= data;
		m_iTransmitType			= ttype;
		m_StartTransmitInfo		= slinfo;
		m_EndTransmitInfo		= elinfo;
		// Despite the parameter name, true here means asynchronous processing.
		m_bAsyncMode			= sync;
		m_bImmediateMode		= immediate_mode;
		m_bFlowControl			= flow_control;
		m_bHomePosition			= home;
	}


	/**
	 * <p>When processing is asynchronous, it returns true.</p>
	 * @return m_bAsyncMode When processing is asynchronous, it returns true.
	 */
	public boolean getAsyncMode()
	{
		return m_bAsyncMode;
	}


	/**
	 * <p>The print data is returned.</p>
	 * @return m_baData Print data
	 */
	public byte[] getData()
	{
		return	m_baData;
	}


	/**
	 * <p>TransmitInfo of the dispatch after processing is returned.</p>
	 * @return m_EndTransmitInfo TransmitInfo after the processing
	 */
 	public TransmitInfo[] getEndTransmitInfo()
 	{
 		return m_EndTransmitInfo;
 	}


	/**
	 * <p>It returns whether flow control is used.</p>
	 * @return 1:flow control on 0:flow control off
	 */
	public int getFlowControl()
	{
		// Reported as 1 or 0 rather than a boolean.
		return ((m_bFlowControl == true) ? 1 : 0);
	}


	/**
	 * <p>It returns home position return.</p>
	 * @return boolean true:Home position return false:No return
	 */
	public boolean getHome()
	{
		return m_bHomePosition;
	}


	/**
	 * <p>It returns printing immediately.</p>
	 * @return m_bImmediateMode Immediate printing mode
	 */
	public boolean getImmediate()
	{
		return m_bImmediateMode;
	}


	/**
	 * <p>It returns Output ID.</p>
	 * @return Output ID
	 */
	public int getOutputID()
	{
		return m_iOutputID;
	}


	/**
	 * <p>It returns Process ID.</p>
	 * @return Process ID
	 */
	public int getProcessID()
	{
		return m_iProcessID;
	}


	/**
	 * <p>TransmitInfo of the dispatch before processing is returned.</p>
	 * @return m_StartTransmitInfo TransmitInfo before the processing
	 */
 	public TransmitInfo[] getStartTransmitInfo()
 	{
 		return m_StartTransmitInfo;
 	}


	/**
	 * <p>It returns station.</p>
	 * @return station Printing station
	 */
	public int getStation()
	{
		return m_iStation;
	}


	/**
	 * <p>It returns transmit type.</p>
	 * @return transmit type
	 */
	public int getTransmitType()
	{
		return m_iTransmitType;
	}


	/**
	 * <p>The print list number is set.</p>
	 * @param outputID Print list number
	 */
	public void setOutputID (int outputID )
	{
		m_iOutputID = outputID;
	}


	/**
	 * <p>The process list number is set.</p>
	 * @param processID process number
	 */
	public void setProcessID(int processID)
	{
		m_iProcessID = processID;
	}


	/**
	 * <p>The transmission method is set.</p>
	 * @param type Update of transmission method
	 */
 	public void setTransmitType(int type)
 	{
 		m_iTransmitType = type;
 	}

}
