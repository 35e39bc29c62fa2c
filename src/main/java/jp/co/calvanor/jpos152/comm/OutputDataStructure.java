package jp.co.calvanor.jpos152.comm;

/**
 * class OutputDataStructure
 * <p>
 * Sets an output structure.
 */
class OutputDataStructure {
	/*output data inforamtion*/
	protected Object m_Obj = null;   		//Communication Access Object
	/**
	 * Expected to be a PortData; callers cast it without checking.
	 */
	protected Object m_PortData = null;	   //data which is Queued on the buffer

	/**
	 * Constructor
	 * 
	 * @param	obj			communication access object
	 * @param	portData	data of output
	 */
	
	public OutputDataStructure(Object obj,Object portData){
    	
    	m_Obj = obj;
		m_PortData = portData;

	}

}
