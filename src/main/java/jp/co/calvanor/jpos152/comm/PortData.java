package jp.co.calvanor.jpos152.comm;

/**
 * information of ports.
 */
public class PortData{

	private boolean m_bResponse;		/*whether a response is sent after output*/
	private int m_iFlowControl;		    /*the control of communication*/
	private int m_iOutputId;			/*Output ID*/
	/**
	 * Replaced by the constructor's array, which is stored, not copied here.
	 */
	private byte[] ma_byteData = new byte[0];			/*the buffer of bytedata*/
	
	/**
	 * Constructor
	 * 
	 * @param astring		the data which is to be sent.
	 * @param iOutputID		ID
	 * @param iFlowControl	control of the communication
	 * @param bResponse		whether a response is sent after output
	 */
	public PortData(byte[] astring, int iOutputID, boolean bResponse, int iFlowControl)
	{
		ma_byteData = astring;		
		m_iOutputId = iOutputID;	
		m_bResponse = bResponse;	
		m_iFlowControl  = iFlowControl;	
	}
	
	public byte[] getByteData(){
		return ma_byteData;
	}

	public int getFlowControl(){
		return m_iFlowControl;
	}

	public int getOutputID(){
		return m_iOutputId;
	}

	public boolean getResponse(){
		return m_bResponse;
	}
	

	public void setByteData(byte[] astring){
		ma_byteData = astring;
	}

	public void setFlowControl(int iFlowControl){
		m_iFlowControl = iFlowControl;
	}

	public void setOutputID(int iOutputID){
		m_iOutputId = iOutputID;
	}

	public void setResponse(boolean bResponse){
		m_bResponse = bResponse;
	}
}
