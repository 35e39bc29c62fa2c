/*
 * Adds to U210 a directIO command 500 that sends the prefix U210 stores as its cutter command,
 * then the letter b and one caller-supplied byte, and it also reports a cover sensor. Unhandled
 * directIO commands go to U210, which rejects 110, 112 and 114 and handles 111 before deferring
 * further up.
 */
package jp.co.calvanor.jpos152.ptr;

import jp.co.calvanor.jpos152.ptr.util.OutputInfo;
import jp.co.calvanor.jpos152.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos152.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

@SuppressWarnings("deprecation")
public class U230 extends U210 
{
  public U230() 
  {
    m_strDeviceServiceDescription = "TM-U230 Printer JavaPOS Service Driver, Copyright(c) SAMPLE DEVICES LTD. 2000-2002";                                        
    m_iDeviceServiceVersion = 1005112;
    m_strPhysicalDeviceDescription = "SAMPLE TM-U230 Printer";  
  }
  
  @Override
synchronized public void directIO(int command, int[] data,
                                    Object object) throws JposException
  {
    checkOpenClaimEnable();
    
    switch(command)
    {
      case 500:
        ByteArray Cmd = new ByteArray("\u001dVb");

        // Exactly one element is accepted; null, empty or longer arrays fail with the same error.
        if(data == null || data.length == 0 || data.length != 1)
        {
          throw JposExceptionEx.getObject(106,7002);
        }
        else if( data[0] < 0 || data[0] > 0xFF)
        {
          // Rejects values such as 256 or -1 with the same error code as a wrong array length.
          throw JposExceptionEx.getObject(106,7002);
        }
        // one parameter byte (0-255) follows the command
        Cmd.append(data[0]);

        // Only station 0 is used; its transmit info is flagged to feed, and dataOutput sends with
        // the transmit type U210 derived from input wait (0 or 1).
        TransmitInfo[] transmitInfoArray = {getTransmitInfo(0)};
        transmitInfoArray[0].setMustFeed(true);
        dataOutput(new OutputInfo(2,
                                  Cmd.getBytes(),
                                  m_iTransmitType,
                                  transmitInfoArray,
                                 false,
                                 false,
                                  true,
                                  true));

        break;  
      default:
        super.directIO(command,data,object);
        break;
    }    
  }

  /**
   * Does not call super, so U210's removal of 858 for ROM versions below 11, its kanji command
   * flag and its auto-cutter check are skipped.
   */
  protected void initVartieties() throws JposException
  {
    m_iKanjiType = m_PrinterInfo.getKanjiType();

    switch(m_iKanjiType)
    {
      case 0:
        m_strCharacterSetList = "437,850,858,860,863,865";  
                                
        m_iCapCharacterSet = 998;
        m_iCharacterSet    = 437; 
        m_iCodePage        = 0; 

        break;
      case 1:

        m_strCharacterSetList = "437,850,858,860,863,865,932";  

        m_iCapCharacterSet = 11;
        m_iCharacterSet    = 932; 
        m_iCodePage        = 6;
        break;

    case 2:
        m_strCharacterSetList = "437,850,858,860,863,865,936";  
        m_iCapCharacterSet = 11;
        m_iCharacterSet    = 936; 
        m_iCodePage        = 7;
        break;
    case 3:
        m_strCharacterSetList = "437,850,858,860,863,865,950";  
        m_iCapCharacterSet = 11;
        m_iCharacterSet    = 950; 
        m_iCodePage        = 8;
        break;
    } 

    m_PrinterSetting.setCharacterSet(m_iCharacterSet);
  }
  
  
  @Override
protected void setCommonProperties()
  {
    super.setCommonProperties();

    m_bCapCoverSensor = true;
  }
 
}
