/*
 * Drives one serial port through the javax.comm API for a JavaPOS-style device layer, with
 * settings read from a JposEntry. The constructor opens and configures the port, then registers
 * this object as the port's event listener. outputData takes one queued request from the inherited
 * output queue and writes it in chunks, each gated by DSR or CTS. serialEvent runs on the port's
 * event thread and forwards received bytes, line changes and receive errors to listener vectors;
 * on an IBM VM a LineStatusThread polls DSR and CTS instead. The flags m_closing, m_bOutputData,
 * m_bSerialEvent and the inherited clear flag let closeCommPort wait for work in progress on other
 * threads.
 */
package jp.co.calvanor.jpos152.comm;

import java.io.IOException;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

import jp.co.calvanor.jpos152.comm.events.DataUpdateEvent;
import jp.co.calvanor.jpos152.comm.events.DataUpdateListener;
import jp.co.calvanor.jpos152.comm.events.InputErrorEvent;
import jp.co.calvanor.jpos152.comm.events.InputErrorListener;
import jp.co.calvanor.jpos152.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos152.comm.events.LineStatusListener;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos152.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos152.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos152.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos152.comm.events.PowerStatusListener;

import jpos.config.JposEntry;

public class SerialComm extends Comm
  implements ISerialComm, SerialPortEventListener, CommConst
{
  /**
   * Baud rates by index. The BaudRate property is an index into this table, not a rate, and the
   * same index also selects the per-byte delay used in outputData.
   */
  private int[] m_Bps = { 150, 300, 600, 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200 };

  /**
   * Index into m_Bps. The default 7 selects 19200, and openCommPort clamps any configured value to
   * 0..10.
   */
  private int m_iBPS = 7;

  private int[] m_BaseTime = { 67, 34, 17, 9, 5, 3, 2, 1, 1, 1, 1 };
  /**
   * Maps the Parity property index to the parity value passed to setSerialPortParams. Out-of-range
   * indexes are clamped to the ends of the table.
   */
  private int[] m_Paritys = { 0, 2, 1, 3, 4 };
  /**
   * DataLen property index 0 gives 7 data bits; any index of 1 or more gives 8.
   */
  private int[] m_DataBits = { 7, 8 };
  /**
   * StopBit property index to the stop-bit value for setSerialPortParams. Indexes 0 and 1 both
   * give 1.
   */
  private int[] m_StopBits = { 1, 1, 2 };

  private SerialPort m_serialPort = null;

  private boolean m_bOutputBufferEmpty = false;

  /**
   * Largest chunk written in one write call (the OutputLength property, default 10).
   */
  private int m_iOutMaxLen = 10;

  /**
   * True while closeCommPort runs. outputData reads it to abandon a blocked request, and the retry
   * loops read it to stop retrying.
   */
  private boolean m_closing = false;

  /**
   * Offset into m_Data of the next byte to send. It is moved back when a chunk write fails so the
   * same chunk is sent again.
   */
  private int m_iOffset;

  private byte[] m_Data;
  /**
   * Bytes of m_Data still unsent. The chunk loop in outputData runs until this reaches zero.
   */
  private int m_iDataLength;
  /**
   * Flow mode of the current request as read by checkFlowControl: 1 waits for DSR, 2 waits for
   * CTS, any other value does not wait.
   */
  private int m_iFlow;
  private boolean m_bOutputErrorExists = false;

  /**
   * FlowControl property. A missing or unparsable value becomes 1.
   */
  private int m_iFlowControl = 1;
  /**
   * DSR listeners, created on first add. They are read both by serialEvent and by
   * LineStatusThread.
   */
  protected Vector m_vDSRListener = null;
  protected Vector m_vCTSListener = null;
  private Vector m_vEventTimeout = new Vector(0);
  private Vector m_vRequestObject = new Vector(0);
  private long m_lStartTime = 0;

  /**
   * Whether hardware flow-control mode is currently set on the port, so outputData changes the
   * mode only when a request needs a different one.
   */
  private boolean m_bFlowControl = false;
  private boolean m_bWindows = false;
  /**
   * Set while serialEvent is running so closeCommPort can wait for an in-progress callback before
   * closing the port.
   */
  private boolean m_bSerialEvent = false;
  /**
   * True on an IBM VM, where DSR and CTS are polled by m_lineThread instead of being delivered as
   * port events.
   */
  private boolean m_bIBMJDK = false;
  private LineStatusThread m_lineThread;

  /**
   * The entry is needed only while opening, so it is released on both the success and the failure
   * path. m_strPortName keeps the name argument even when a PortName property overrode the name
   * that was actually opened.
   */
  public SerialComm(String pName, JposEntry pEntry)
    throws CommControlException
  {
    super(pName, pEntry);
    try
    {
      openCommPort(pName);
      super.m_JposEntry = null;
    } catch (CommControlException e) {
      super.m_JposEntry = null;
      throw e;
    }

    super.m_strPortName = pName;
    super.m_iPortType = 0;
  }

  /**
   * Line type 4 registers for DSR changes and 3 for CTS changes. Other types are ignored, and
   * adding a listener that is already present does nothing.
   */
  public void addLineStatusListener(LineStatusListener pListener, int pLineType)
  {
    switch (pLineType) {
    case 4:
      if (this.m_vDSRListener == null){
        this.m_vDSRListener = new Vector();
      }
      if (!this.m_vDSRListener.contains(pListener)) {
        this.m_vDSRListener.addElement(pListener);
      }
      break;
    case 3:
      if (this.m_vCTSListener == null) {
        this.m_vCTSListener = new Vector();
      }
      if (!this.m_vCTSListener.contains(pListener)) {
        this.m_vCTSListener.addElement(pListener);
      }
      break;
    }
  }

  public void addPowerStatusListener(PowerStatusListener pListener)
  {
  }

  /**
   * Returns true when output may proceed. Option 1 reads DSR, option 2 reads CTS, and any other
   * option, such as 0, never blocks.
   */
  protected boolean checkFlowControl(int pCheckOption) {
    boolean lStatus = true;
    if (pCheckOption == 1) {
      lStatus = this.m_serialPort.isDSR();
    } else if (pCheckOption == 2) {
      lStatus = this.m_serialPort.isCTS();
    }
    return lStatus;
  }

  public void clearPortBuffer()
  {
  }

  /**
   * Waits until the output queue is empty and no request is being written. It then turns off event
   * delivery, stops the polling thread, and waits for any running serialEvent call to finish
   * before closing the port.
   */
  protected void closeCommPort()
  {
    this.m_closing = true;

    // outputData sees m_closing after a flow-control timeout and returns, so this wait ends even
    // if a peer never raises its line.
    while ((super.m_outputInfo.getSize() != 0) || (super.m_bOutputData))
      try {
        Thread.sleep(10L);
      } catch (InterruptedException ie) {
      }
    this.m_serialPort.removeEventListener();
    try {
      this.m_serialPort.notifyOnDataAvailable(false);
      this.m_serialPort.notifyOnOverrunError(false);

      if (this.m_bIBMJDK){
        if (this.m_lineThread != null) {
          this.m_lineThread.stopThread();
          this.m_lineThread.interrupt();
          int i = 0;
          // Gives the polling thread up to 20 × 100 ms, about two seconds, to leave its loop
          // before it is forcibly stopped.
          while ((this.m_lineThread.isAlive()) && (i < 20)) {
            try {
              Thread.sleep(100L);
            } catch (Exception ex) {
            }
            i++;
          }
          if (this.m_lineThread.isAlive()) {
            this.m_lineThread.stop();
          }
          this.m_lineThread = null;
        }
      }
      else {
        this.m_serialPort.notifyOnDSR(false);
        this.m_serialPort.notifyOnCTS(false);
      }

      this.m_serialPort.notifyOnParityError(false);
      this.m_serialPort.notifyOnFramingError(false);
    } catch (Throwable localThrowable) {
    }
    // Closing while serialEvent is still reading the streams would make that read fail, so this
    // loop waits for the callback to clear its flag.
    while (this.m_bSerialEvent) try {
        Thread.sleep(10L);
      } catch (InterruptedException ie) {
      }
    ((CommPort)this.m_serialPort).close();
    this.m_closing = false;
  }

  /**
   * Returns the rate for the current index, for example index 7 gives 19200, or -1 if the index
   * does not fit the table.
   */
  public int getBaudRate()
  {
    int iBPS = -1;
    try {
      iBPS = this.m_Bps[this.m_iBPS];
    } catch (Exception e) {
    }
    return iBPS;
  }

  protected int getFlowControl()
  {
    return this.m_iFlowControl;
  }

  /**
   * Types 1 and 4 report DSR, types 2 and 3 report CTS, and 6 reports carrier detect. Any other
   * type raises error 10003.
   */
  public boolean getLineStatus(int pStatusType) throws CommControlException
  {
    switch (pStatusType) {
    case 4:
    case 1:
      return this.m_serialPort.isDSR();
    case 3:
    case 2:
      return this.m_serialPort.isCTS();
    }
    if (pStatusType == 6)
    {
      return this.m_serialPort.isCD();
    }
    throw new CommControlException(10003);
  }

  /**
   * Starts from defaults, overrides each one from a property when it parses, then opens the port.
   * A property that is missing or malformed keeps its default silently.
   */
  private void openCommPort(String pName)
    throws CommControlException
  {
      CommPortIdentifier pIdentifier = null;

      this.m_bWindows = false;

      if (System.getProperty("os.name").toLowerCase().indexOf("window") != -1) {
            this.m_bWindows = true;
          }

      this.m_bWindows = true;

      // The VM vendor decides whether line changes come from port events or from a polling thread.
      if (System.getProperty("java.vm.vendor").indexOf("IBM") != -1) {
            this.m_bIBMJDK = true;
          }

      if (pName == null){
            throw new CommControlException(1001);
          }

      int iBaudRate = 19200;
      int iParity = 0;
      int iDataBits = 8;
      int iStopBits = 1;
      int iReceiveTimeout = 10;
      this.m_iFlowControl = 1;
      super.m_iRetryWait = 10;
      super.m_iTimeout = 5000;
      this.m_iOutMaxLen = 10;

      try {
        // A PortName property, when present, overrides the name passed in. The null check above
        // applies only to the argument.
        String strPortName = (String)super.m_JposEntry.getPropertyValue("PortName");
        if (strPortName != null) {
          pName = strPortName;
        }
      } catch (Exception e) {
      }
      try {
        // BaudRate is an index, clamped into the table. For example "12" becomes 10 (115200) and
        // "-3" becomes 0 (150). If parsing fails, m_iBPS keeps its prior value and iBaudRate stays
        // 19200.
        this.m_iBPS = Integer.parseInt((String)super.m_JposEntry.getPropertyValue("BaudRate"));
        this.m_iBPS = this.m_iBPS < this.m_Bps.length ? this.m_iBPS : this.m_Bps.length - 1;
        this.m_iBPS = this.m_iBPS < 0 ? 0 : this.m_iBPS;
        iBaudRate = this.m_Bps[this.m_iBPS];
      } catch (Exception e) {
      }
      try {
        int iIndex = Integer.parseInt((String)super.m_JposEntry.getPropertyValue("Parity"));
        iIndex = iIndex < this.m_Paritys.length ? iIndex : this.m_Paritys.length - 1;
        iIndex = iIndex < 0 ? 0 : iIndex;
        iParity = this.m_Paritys[iIndex];
      } catch (Exception e) {
      }
      try {
        int iIndex = Integer.parseInt((String)super.m_JposEntry.getPropertyValue("DataLen"));
        iIndex = iIndex < this.m_DataBits.length ? iIndex : this.m_DataBits.length - 1;
        iIndex = iIndex < 0 ? 0 : iIndex;
        iDataBits = this.m_DataBits[iIndex];
      } catch (Exception e) {
      }
      try {
        int iIndex = Integer.parseInt((String)super.m_JposEntry.getPropertyValue("StopBit"));
        iIndex = iIndex < this.m_StopBits.length ? iIndex : this.m_StopBits.length - 1;
        iIndex = iIndex < 0 ? 0 : iIndex;
        iStopBits = this.m_StopBits[iIndex];
      } catch (Exception e) {
      }
      try {
        this.m_iFlowControl = Integer.parseInt((String)super.m_JposEntry.getPropertyValue("FlowControl"));
      } catch (Exception e) {
        this.m_iFlowControl = 1;
      }
      try {
        // RetryTime is the sleep in ms between flow-control checks, and TimeoutTime is the total
        // ms to wait before outputData takes its timeout path.
        super.m_iRetryWait = Integer.parseInt((String)super.m_JposEntry.getPropertyValue("RetryTime"));
      } catch (Exception e) {
      }
      try {
        super.m_iTimeout = Integer.parseInt((String)super.m_JposEntry.getPropertyValue("TimeoutTime"));
      } catch (Exception e) {
      }
      try {
        this.m_iOutMaxLen = Integer.parseInt((String)super.m_JposEntry.getPropertyValue("OutputLength"));
      } catch (Exception e) {
      }
      try {
        // ReceiveTimeout in ms, passed to enableReceiveTimeout below.
        iReceiveTimeout = Integer.parseInt((String)super.m_JposEntry.getPropertyValue("ReceiveTimeout"));
      } catch (Exception e) {
      }

      try {
        // A port that is in use or fails to open maps to 1002, and an unknown name maps to 1001.
        // The inner CommControlException is rethrown so the outer handlers do not turn it into
        // 1001.
        pIdentifier = CommPortIdentifier.getPortIdentifier(pName);
        try {
          this.m_serialPort = (SerialPort)pIdentifier.open("JavaPOS Serial Comm", 0);
        } catch (PortInUseException e) {
          throw new CommControlException(1002);
        } catch (Throwable e) {
          throw new CommControlException(1002);
        }
      } catch (CommControlException e) {
        throw e;
      } catch (NoSuchPortException e) {
        throw new CommControlException(1001);
      } catch (Throwable e) {
        throw new CommControlException(1001);
      }

      try {
        // If a stream cannot be obtained, the port is closed before the error is raised, so a
        // failed open leaves no port held.
        super.m_objOutstream = ((CommPort)this.m_serialPort).getOutputStream();
        super.m_objInstream = ((CommPort)this.m_serialPort).getInputStream();
      } catch (IOException e) {
        ((CommPort)this.m_serialPort).close();
        throw new CommControlException(10002);
      }

      try {
        // Mode 2 is javax.comm's RTS/CTS output flow control, and m_bFlowControl records which
        // mode is set.
        if (this.m_bWindows) {
          this.m_serialPort.setFlowControlMode(0);
        } else if (this.m_iFlowControl != 0) {
          this.m_serialPort.setFlowControlMode(2);
          this.m_bFlowControl = true;
        } else {
          this.m_serialPort.setFlowControlMode(0);
          this.m_bFlowControl = false;
        }
        this.m_serialPort.setSerialPortParams(iBaudRate, iDataBits, iStopBits, iParity);
      } catch (UnsupportedCommOperationException e) {
        ((CommPort)this.m_serialPort).close();
        throw new CommControlException(10003);
      }

      try {
        ((CommPort)this.m_serialPort).enableReceiveTimeout(iReceiveTimeout);
      } catch (UnsupportedCommOperationException e) {
        ((CommPort)this.m_serialPort).close();
        throw new CommControlException(10003);
      }

      try {
        // With this listener registered, the notifyOn calls below decide which event types reach
        // serialEvent.
        this.m_serialPort.addEventListener(this);
      } catch (TooManyListenersException e) {
      }
      this.m_serialPort.notifyOnDataAvailable(true);
      this.m_serialPort.notifyOnOverrunError(true);

      // The IBM JDK watches DSR/CTS with a polling thread instead of port events
      if (this.m_bIBMJDK) {
        if (this.m_lineThread == null) {
          this.m_lineThread = new LineStatusThread(this);
        }
        this.m_lineThread.start();
      } else {
        this.m_serialPort.notifyOnDSR(true);
        this.m_serialPort.notifyOnCTS(true);
      }
      this.m_serialPort.notifyOnParityError(true);
      this.m_serialPort.notifyOnFramingError(true);

      this.m_closing = false;
      super.m_bOutputData = false;
      this.m_bSerialEvent = false;
      // Raises DTR and RTS once the port is configured. The 100 ms pause then gives the device
      // time to react before the first write.
      setFlowControl(true);
      try {
        Thread.sleep(100L);
      } catch (Exception e) {
      }
  }

  /**
   * Handles at most one queued request per call. m_bOutputData stays true while it runs so
   * closeCommPort waits for it, and it is reset before every return inside the request.
   */
  protected void outputData()
  {
    Object objInstance = null;

    Object objClearFlag = null;

    boolean bResponse = false;
    int outputId;
    int iCount = 1;
    this.m_iOffset = 0;
    int j;
    long iStartTime = 0L;
    OutputDataStructure outputData = null;
    byte[] byteWriteData = (byte[])null;
    byte[] byteData = (byte[])null;
    // The request owner, m_Obj, is used both to match clear requests and as the target of output
    // events. It receives events only if it is in the matching listener vector.
    outputData = (OutputDataStructure)super.m_outputInfo.getData();
    if (outputData != null) {
      super.m_bOutputData = true;
      objInstance = outputData.m_Obj;
      PortData pData = (PortData)outputData.m_PortData;
      this.m_Data = pData.getByteData();
      outputId = pData.getOutputID();
      this.m_iFlow = pData.getFlowControl();
      // Switches the port's hardware flow mode only when this request's flow value disagrees with
      // the mode already set.
      if (!this.m_bWindows)
      {
        if ((this.m_iFlow != 0) && (!this.m_bFlowControl))
        {
          try
          {
            this.m_serialPort.setFlowControlMode(2);
          } catch (Exception ex) {
          }
          this.m_bFlowControl = true;
        } else if ((this.m_iFlow == 0) && (this.m_bFlowControl))
        {
          try
          {
            this.m_serialPort.setFlowControlMode(0);
          } catch (Exception ex) {
          }
          this.m_bFlowControl = false;
        }
      }
      bResponse = pData.getResponse();
      objClearFlag = null;
      j = 0;

      this.m_iDataLength = this.m_Data.length;
      int iDataLength = this.m_iDataLength;
      boolean bForce = false;
      // Chunk buffer of m_iOutMaxLen bytes. For 25 bytes with a size of 10, the loop writes 10, 10
      // and then 5, reallocating a 5-byte buffer for the last chunk.
      byteWriteData = new byte[this.m_iOutMaxLen];
      while (this.m_iDataLength > 0) {
        // bForce is set only after a flow-control timeout, so closing abandons a request only when
        // it is stuck, not while it is still progressing.
        if ((this.m_closing) && (bForce)) {
          super.m_bOutputData = false;
          return;
        }

        // A clear flag naming this request's owner cancels the rest of the request. A flag naming
        // any other object is simply discarded.
        if (super.m_objClearFlag != null) {
          if (objInstance.equals(super.m_objClearFlag)) {
            super.m_objClearFlag = null;

            if ((!this.m_bWindows) && (super.m_pairObject != null))
            {
              // keep retrying until the command has been written or the port closes
              while (true)
              {
                try
                {
                  // Fixed 13-byte command sent to the device after a cancellation.
                  byte[] byteRes = { 27, 61, 1, 16, 20, 8, 1, 3, 20, 1, 6, 2, 8 };

                  super.m_objOutstream.write(byteRes, 0, byteRes.length);
                }
                catch (IOException e) {
                  if (this.m_closing) {
                    break;
                  }
                  continue;
                }
                try {
                  Thread.sleep(100L);
                } catch (Exception localException) {
                }
                break;
              }
            }
            super.m_bOutputData = false;
            return;
          }
          super.m_objClearFlag = null;
        }
        iStartTime = System.currentTimeMillis();
        long iNowTime = 0L;
        // Polls the flow line every m_iRetryWait ms until it allows output, the clear flag cancels
        // this request, or m_iTimeout ms have passed.
        while (!checkFlowControl(this.m_iFlow))
        {
          if (super.m_objClearFlag != null)
          {
            if (objInstance.equals(super.m_objClearFlag))
            {
              super.m_objClearFlag = null;
              super.m_bOutputData = false;
              return;
            }
            super.m_objClearFlag = null;
          }

          try
          {
            Thread.sleep(super.m_iRetryWait);
          } catch (InterruptedException localInterruptedException) {
          }
          iNowTime = System.currentTimeMillis() - iStartTime;
          if (iNowTime >= super.m_iTimeout)
          {
            break;
          }
          else {
            continue;
          }
        }
        // After a timeout, the loop tries fallbacks in order: drop to no flow control when
        // closing, change from CTS to DSR waiting if the queue allows it, drop flow control if the
        // queue allows it, and otherwise report an output error at the current offset. The chunk
        // loop then checks the line again.
        if (iNowTime >= super.m_iTimeout) {
          bForce = true;
          if (this.m_closing) {
            this.m_iFlow = 0;

            if ((!this.m_bWindows) && (this.m_bFlowControl)) {
              try {
                this.m_serialPort.setFlowControlMode(0);
              } catch (Exception ex) {
              }
              this.m_bFlowControl = false;
            }
          }
          else if ((this.m_iFlow == 2) && (super.m_outputInfo.checkDTRDSR()))
          {
            this.m_iFlow = 1;
          } else if (super.m_outputInfo.checkNONFLOW()) {
            this.m_iFlow = 0;

            if ((!this.m_bWindows) && (this.m_bFlowControl)) {
              try {
                this.m_serialPort.setFlowControlMode(0);
              } catch (Exception ex) {
              }
              this.m_bFlowControl = false;
            }
          }
          else if ((super.m_vOutputErrorListener != null) && (super.m_vOutputErrorListener.contains(objInstance)))
          {
            OutputErrorEvent event = new OutputErrorEvent(this, outputId, this.m_iOffset);

            ((OutputErrorListener)objInstance).outputErrorAvailable(event);
          }
        } else {
          bForce = false;
          // The chunk size is the smaller of the remaining bytes and m_iOutMaxLen. Offset and
          // remaining count are advanced before the write so that the catch below can roll them
          // back.
          int dataLen = this.m_iDataLength < this.m_iOutMaxLen ? this.m_iDataLength : this.m_iOutMaxLen;
          try {
            if (dataLen != this.m_iOutMaxLen) {
              byteWriteData = new byte[dataLen];
            }
            System.arraycopy(this.m_Data, this.m_iOffset, byteWriteData, 0, dataLen);

            this.m_bOutputBufferEmpty = false;
            this.m_iOffset += dataLen;
            this.m_iDataLength -= dataLen;
            super.m_objOutstream.write(byteWriteData, 0, dataLen);
            super.m_objOutstream.flush();
            this.m_lStartTime = System.currentTimeMillis();
          } catch (IOException e) {
            // An IOException whose message contains this text abandons the whole request. The
            // owner gets an OutputErrorEvent with offset -1, and bResponse is cleared so no
            // OutputEmptyEvent follows.
            if ((e.getMessage() != null) && (e.getMessage().indexOf("ERROR 11, CTS signal of port") != -1))
            {
              // keep retrying until the command has been written or the port closes, then give up on this data
              while (true)
              {
                try {
                  byte[] byteRes = { 27, 61, 1, 16, 20, 8, 1, 3, 20, 1, 6, 2, 8 };

                  super.m_objOutstream.write(byteRes, 0, byteRes.length);
                }
                catch (IOException e1) {
                  if (this.m_closing) {
                    break;
                  }
                  continue;
                }
                if ((super.m_vOutputErrorListener != null) && (super.m_vOutputErrorListener.contains(objInstance)))
                {
                  OutputErrorEvent event = new OutputErrorEvent(this, outputId, -1);

                  ((OutputErrorListener)objInstance).outputErrorAvailable(event);
                }

                try {
                  Thread.sleep(100L);
                } catch (Exception localException2) {
                }
                this.m_iOffset = 0;
                this.m_iDataLength = this.m_Data.length;
                bForce = false;
                bResponse = false;
                break;
              }
              // Leaves the chunk loop, not just the retry loop, so the unsent data is dropped.
              break;
            }

            // Any other write failure is undone, and the same chunk is retried on the next pass
            // after another flow check.
            this.m_iOffset -= dataLen;
            this.m_iDataLength += dataLen;
          }
        }
      }
      if (this.m_closing) {
        // While closing, sleeps an estimated transmit time of bytes × ms per byte for the baud
        // index. For example, 100 bytes at index 6 (9600) gives 100 × 2.0 = 200 ms.
        if (!this.m_bWindows) { double[] dBaseTime = { 67.0D, 34.0D, 17.0D, 9.0D, 5.0D, 3.0D, 2.0D, 1.0D, 0.5D, 0.4D, 0.3D };

          long transTime = (long)(iDataLength * dBaseTime[this.m_iBPS]);
          try {
            Thread.sleep(transTime);
          }
          catch (Exception localException3)
          {
          }}
        super.m_bOutputData = false;
        return;
      }

      // An OutputEmptyEvent is sent only if the request asked for a response and its owner is a
      // registered OutputEmptyListener. With iCount fixed at 1, the event carries outputId.
      if ((super.m_vOutputEmptyListener != null) && (super.m_vOutputEmptyListener.contains(objInstance)) && (bResponse))
      {
        OutputEmptyEvent event = new OutputEmptyEvent(this, outputId * iCount);

        ((OutputEmptyListener)objInstance).outputEmptyAvailable(event);
      }
      super.m_bOutputData = false;
    }
    this.m_Data = null;
  }

  /**
   * Mirrors addLineStatusListener: 4 is DSR and 3 is CTS. Removing an absent listener or using
   * another type does nothing.
   */
  public void removeLineStatusListener(LineStatusListener pListener, int pLineType)
  {
    switch (pLineType) {
    case 4:
      if ((this.m_vDSRListener != null) && (this.m_vDSRListener.contains(pListener)))
      {
        this.m_vDSRListener.removeElement(pListener);
        this.m_vDSRListener.trimToSize();
      }
      break;
    case 3:
      if ((this.m_vCTSListener != null) && (this.m_vCTSListener.contains(pListener)))
      {
        this.m_vCTSListener.removeElement(pListener);
        this.m_vCTSListener.trimToSize();
      }
      break;
    }
  }

  public void removePowerStatusListener(PowerStatusListener pListener)  {
  }

  /**
   * Called on the port's event thread. The m_bSerialEvent flag brackets the whole dispatch for
   * closeCommPort.
   */
  public void serialEvent(SerialPortEvent pEvent) {
    this.m_bSerialEvent = true;

    switch (pEvent.getEventType()) {
    // Event types 7, 9 and 8 are javax.comm's overrun, framing and parity errors. Each is
    // forwarded to all input error listeners with the same type code.
    case 7:
      if ((super.m_vInputErrorListener != null) && (!super.m_vInputErrorListener.isEmpty()))
      {
        Enumeration eInputErrorListener = super.m_vInputErrorListener.elements();
        InputErrorEvent event = new InputErrorEvent(this, 7);

        while (eInputErrorListener.hasMoreElements())
          ((InputErrorListener)eInputErrorListener.nextElement()).inputErrorAvailable(event);
      }
      break;
    case 9:
      if ((super.m_vInputErrorListener != null) && (!super.m_vInputErrorListener.isEmpty()))
      {
        Enumeration eInputErrorListener = super.m_vInputErrorListener.elements();
        InputErrorEvent event = new InputErrorEvent(this, 9);

        while (eInputErrorListener.hasMoreElements())
          ((InputErrorListener)eInputErrorListener.nextElement()).inputErrorAvailable(event);
      }
      break;
    case 8:
      if ((super.m_vInputErrorListener != null) && (!super.m_vInputErrorListener.isEmpty()))
      {
        Enumeration eInputErrorListener = super.m_vInputErrorListener.elements();
        InputErrorEvent event = new InputErrorEvent(this, 8);

        while (eInputErrorListener.hasMoreElements())
          ((InputErrorListener)eInputErrorListener.nextElement()).inputErrorAvailable(event);
      }
      break;
    // Listeners receive the line state read at dispatch time, not a value carried by the event.
    case 3:
      if ((this.m_vCTSListener != null) && (!this.m_vCTSListener.isEmpty()))
      {
        Enumeration eCTSListener = this.m_vCTSListener.elements();

        LineStatusEvent pEvCTSListener = new LineStatusEvent(this, 3, this.m_serialPort.isCTS());

        while (eCTSListener.hasMoreElements()) {
          ((LineStatusListener)eCTSListener.nextElement()).lineStatusAvailable(pEvCTSListener);
        }
      }
      break;
    case 4:
      if ((this.m_vDSRListener != null) && (!this.m_vDSRListener.isEmpty()))
      {
        Enumeration eDSRListener = this.m_vDSRListener.elements();

        LineStatusEvent pEvDSRListener = new LineStatusEvent(this, 4, this.m_serialPort.isDSR());

        while (eDSRListener.hasMoreElements()) {
          ((LineStatusListener)eDSRListener.nextElement()).lineStatusAvailable(pEvDSRListener);
        }
      }
      break;
    // Drains the input stream in batches sized by available(). Each batch goes to every data
    // listener, and the loop stops when nothing is available or a batch is a single -1.
    case 1:
      int iRecordLen = 0;
      byte[] cRecord = (byte[])null;
      do {
        try {
          iRecordLen = super.m_objInstream.available();
        }
        catch (IOException ex) {
        }
        if (iRecordLen <= 0) {
          break;
        }
        cRecord = new byte[iRecordLen];
        int itemp = 0;
        int i = 0;
        try {
          for (i = 0; i < iRecordLen; i++) {
            itemp = super.m_objInstream.read();
            // Converts read()'s 0..255 result to a signed byte, for example 200 becomes -56. An
            // end-of-stream -1 stays -1, and that value ends the outer loop.
            cRecord[i] = ((byte)(itemp < 127 ? itemp : itemp - 256));
          }
        }
        catch (IOException e)
        {
          // A read failure keeps only the i bytes read so far. If none were read, the loop stops.
          if (i == 0) {
            break;
          }
          byte[] bTempRecord = new byte[i];
          System.arraycopy(cRecord, 0, bTempRecord, 0, i);
          cRecord = bTempRecord;
        }
        // With no listener vector, the bytes already read are dropped and draining stops.
        if (super.m_vDataUpdateListener == null) {
          break;
        }
        if (!super.m_vDataUpdateListener.isEmpty()) {
          Enumeration eDataUpdateListener = super.m_vDataUpdateListener.elements();

          DataUpdateEvent pEvDataUpdateListener = new DataUpdateEvent(this, cRecord, super.m_lockObject);

          while (eDataUpdateListener.hasMoreElements())
            ((DataUpdateListener)eDataUpdateListener.nextElement()).dataUpdateAvailable(pEvDataUpdateListener);
        }
      }
      while ((iRecordLen != 1) || (cRecord[0] != -1));
      break;
    case 2:
    case 5:
    case 6:
    }

    this.m_bSerialEvent = false;
  }

  /**
   * DTR and RTS are always set together to the same level. Synchronized so concurrent callers do
   * not interleave the two calls.
   */
  public synchronized void setFlowControl(boolean pFlowControl)
    throws CommControlException
  {
    this.m_serialPort.setDTR(pFlowControl);
    this.m_serialPort.setRTS(pFlowControl);

  }

  /**
   * Writes one chunk from the current request. It returns false without writing when the flow line
   * blocks or any clear flag is pending, and it rolls back offset and length if the write fails.
   */
  private boolean subOutputData()
  {
    if (!checkFlowControl(this.m_iFlow)) {
      return false;
    }
    if (super.m_objClearFlag != null) {
      return false;
    }

    int dataLen = this.m_iDataLength < this.m_iOutMaxLen ? this.m_iDataLength : this.m_iOutMaxLen;
    byte[] byteWriteData = new byte[this.m_iOutMaxLen];
    try
    {
      if (dataLen != this.m_iOutMaxLen) {
        byteWriteData = new byte[dataLen];
      }
      System.arraycopy(this.m_Data, this.m_iOffset, byteWriteData, 0, dataLen);

      this.m_bOutputBufferEmpty = false;
      this.m_iOffset += dataLen;
      this.m_iDataLength -= dataLen;
      super.m_objOutstream.write(byteWriteData, 0, dataLen);
      this.m_lStartTime = System.currentTimeMillis();
      return true; } catch (IOException e) {
    }
    this.m_iOffset -= dataLen;
    this.m_iDataLength += dataLen;
    return false;
  }

  /**
   * Polls DSR and CTS every 50 ms and notifies the listeners of the owning SerialComm only when a
   * line changes.
   */
  static class LineStatusThread extends Thread
  {
    private final SerialComm m_serialComm;
    volatile boolean m_bRun;
    boolean m_bLastDSR;
    boolean m_bLastCTS;

    LineStatusThread(final SerialComm serialComm)
    {
      this.m_serialComm = serialComm;
      this.m_bRun = true;
    }

    public void run() {
      this.m_bRun = true;
      // The starting line states are recorded without notifying anyone, so only later transitions
      // produce events.
      this.m_bLastDSR = this.m_serialComm.m_serialPort.isDSR();
      this.m_bLastCTS = this.m_serialComm.m_serialPort.isCTS();

      while (this.m_bRun) {
        try {
          boolean bDSR = this.m_serialComm.m_serialPort.isDSR();
          if (this.m_bLastDSR != bDSR) {
            this.m_bLastDSR = bDSR;
            if ((this.m_serialComm.m_vDSRListener != null) && (!this.m_serialComm.m_vDSRListener.isEmpty()))
            {
              Enumeration eDSRListener = this.m_serialComm.m_vDSRListener.elements();

              LineStatusEvent pEvDSRListener = new LineStatusEvent(this, 4, this.m_bLastDSR);

              while (eDSRListener.hasMoreElements())
                ((LineStatusListener)eDSRListener.nextElement()).lineStatusAvailable(pEvDSRListener);
            }
          }
          boolean bCTS = this.m_serialComm.m_serialPort.isCTS();
          if (this.m_bLastCTS != bCTS) {
            this.m_bLastCTS = bCTS;
            if ((this.m_serialComm.m_vCTSListener != null) && (!this.m_serialComm.m_vCTSListener.isEmpty()))
            {
              Enumeration eCTSListener = this.m_serialComm.m_vCTSListener.elements();

              LineStatusEvent pEvCTSListener = new LineStatusEvent(this, 3, this.m_bLastCTS);

              while (eCTSListener.hasMoreElements())
                ((LineStatusListener)eCTSListener.nextElement()).lineStatusAvailable(pEvCTSListener);
            }
          }
          // Any exception, including one from an interrupt during sleep, is swallowed. The loop
          // then exits only when m_bRun has been cleared.
          sleep(50L); } catch (Exception e) {
        }
      }
    }

    /**
     * Sets the flag checked at the top of each pass. closeCommPort also interrupts the thread so
     * it does not finish the 50 ms sleep first.
     */
    public void stopThread() {
      this.m_bRun = false;
    }
  }
}
