package jp.co.calvanor.jpos152.comm;

import java.util.Vector;

/**
 * Queue of output data
 */

class OutputDataInfo {

	/* Collections area */
	protected Vector m_vODS = null;		/* queued OutputDataStructure entries */
	/**
	 * Kept equal to m_vODS.size() by setData, removeAt and removeAll.
	 */
	private int size = 0;					// number of queued entries
	
	
	/** 
	 * Constructor 
	 * <p> 
	 * 
	 */
	 
	public OutputDataInfo()
	{

		m_vODS = new Vector(0);
		size = 0;

	}
	
    
	/** 
	 * check if DTR_DSR flow control mode exists
	 * 
	 * @return	true - has DTR_DSR data
	 * 			false - doesn't have DTR_DSR data
	 * 
	 */
	public synchronized boolean checkDTRDSR()
	{
		int	i, pno;

		for(i = 0; i < size; i++)
		{
			pno = ((PortData)(((OutputDataStructure)m_vODS.elementAt(i)).m_PortData)).getFlowControl();
			if (pno == 1)			//DTR_DSR flow control
			{
				return true;
			}
		}
		
		return false;
		
	}
	
	/** 
	 * check if NONE flow control mode exists
	 * 
	 * @return	true - has NONE data
	 * 			false - doesn't have NONE data
	 * 
	 */
	public synchronized boolean checkNONFLOW()
	{
		int	i, pno;

		for(i = 0; i < size; i++)
		{
			pno = ((PortData)(((OutputDataStructure)m_vODS.elementAt(i)).m_PortData)).getFlowControl();
			if (pno == 0)			//no flow control
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * getData() function Get the output data of head  
	 * <p> 
	 * @return	ODS     Information of output data
	 */
	public synchronized OutputDataStructure getData()
	{
		OutputDataStructure	ODS;

		// Blocks the caller until setData adds an entry; interrupts are ignored.
		while(size == 0)			//no data,waiting for input  
		{				
			try{	
				wait();		
			}
			catch(InterruptedException e)
			{
			}
		}
				
		// Always takes the head, so entries queued with clean=true are sent first.
		ODS = (OutputDataStructure)m_vODS.firstElement();
		
		removeAt(0);
		
		return ODS;
	}
	
    
	/** 
	 * Get size of OutputDataInfo
	 * 
	 * 
	 */
	public synchronized int getSize()
	{
		// Uses the vector's own count rather than size.
		if (m_vODS != null) {
			return m_vODS.size();
			
		} else{
			return 0;
		}
	}
		
	/**
	 * Delete all queued entries
	 */
	public synchronized void removeAll() 
	{

		m_vODS.removeAllElements();
		size = 0;
	}
	

	
	/**
	 *	Delete the element at the designated index
	 * 
	 * @param	ilen	index of delete position
	 */
	public synchronized void removeAt(int ilen)
	{
		// An index past the end is ignored.
		if (ilen >= size) return;
		
		m_vODS.removeElementAt(ilen);
		
		// Trimmed so the backing array shrinks as entries leave.
		m_vODS.trimToSize();
		size--;
	}
	

	
	/**
	 * Delete element with specified object and result.
	 * 
	 * @param pobj 	object
	 * @param iId	output ID
	 */
	public synchronized void removeID(Object pobj, int iId)
	{

		int i;
		// An ID of 0 removes every entry of pobj regardless of output ID.
		if (iId == 0)				//all ID to delete
		{
			// Walks backwards so a removal does not shift entries not yet visited.
			for(i = m_vODS.size() - 1;i >= 0;i--)
			{
				if(((OutputDataStructure)m_vODS.elementAt(i)).m_Obj.equals(pobj))
				{	
					removeAt(i);
				}

			}
		}
		else						//with a particular outputID as off
		{
			for(i = m_vODS.size() - 1;i >= 0;i--)
			{
				if(((OutputDataStructure)m_vODS.elementAt(i)).m_Obj.equals(pobj)) 
				{	
					if (((PortData)(((OutputDataStructure)m_vODS.elementAt(i)).m_PortData)).getOutputID() == iId )
					{
						removeAt(i);
					}
				}
			}
		}
	}

	/**
	 * setData OutputDataStructure in tail or head of vector.
	 * <p> 
	 * 
	 * @param	pODS        Information of output data
	 * @param	clean		true inserts at the head, false appends at the tail
	 */

	public synchronized void setData(OutputDataStructure pODS,
									boolean clean) 
	{

		if (clean)											//how to handle existing data for a clean output
		{
			// Head insertion puts this entry ahead of all queued ones.
			m_vODS.insertElementAt(pODS, 0);
		}
		else												//other than clean
		{
			m_vODS.addElement(pODS);	
		}
			
		size++;
		// Wakes one thread blocked in getData.
		notify();
	}
}
