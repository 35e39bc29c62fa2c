/*
 * Defines the line-display service for the DM-D205, built on DMDisplayService. The constructor
 * assigns the inherited capability and size fields, with descriptors enabled and ten code pages
 * listed. Window hooks return byte sequences beginning with DELETE_VIEWPORT. A non-zero window
 * adds a CREATE_VIEWPORT computed from its zero-based origin and extent, and getWindowCommand
 * further adds vertical scroll mode and a cursor MOVE. initializeDisplay is where the device is
 * actually written, through m_outputToDisplay.
 */
package jp.co.calvanor.jpos152.disp;

import jp.co.calvanor.jpos152.disp.util.ByteData;
import jp.co.calvanor.jpos152.disp.util.DisplayCommand;

import jpos.JposException;
import jpos.services.EventCallbacks;

public class DMD205 extends DMDisplayService {

    private static final String deviceServiceDescription 
        = "DM-D205 LineDisplay JavaPOS Service Driver, Copyright(c) NORTHWIND DEVICES LTD. 1999-2002";
        
    private static final int deviceServiceVersion 
        = 1005112;
    
    private static final String physicalDeviceDescription 
        = "NORTHWIND DM-D205 LineDisplay";
    
    private static final String physicalDeviceName 
        = "DM-D205";
    
    /**
     * Reports 2 rows of 20 columns, 4 windows and 20 descriptors, with code page 437 as default
     * among ten listed pages.
     */
    public DMD205() {
        
        m_iDeviceServiceVersion 
            = deviceServiceVersion; 
        m_strPhysicalDeviceDescription 
            = physicalDeviceDescription; 
        m_strPhysicalDeviceName 
            = physicalDeviceName;
        m_strDeviceServiceDescription 
            = deviceServiceDescription;
        
        m_iCapPowerReporting 
            = 1;
        m_bCapDescriptors 
            = true;
        m_iCharacterSet 
            = 437;
        m_strCharacterSetList 
            = "437,932,850,852,860,863,866,865,858,1252";
        m_iCapBlink 
            = 1;
        m_bCapBrightness 
            = true;
        m_iCapCharacterSet 
            = 10;
        m_bCapHMarquee 
            = true;
        m_bCapICharWait 
            = true;
        m_bCapVMarquee 
            = false;
        m_iFlowControl 
            = 1;
        // Five ascending brightness levels, from 0 at index 0 to 100 at index 4.
        m_sBrightnesList     = new int[5];
        m_sBrightnesList[0]  = 0;
        m_sBrightnesList[1]  = 20;
        m_sBrightnesList[2]  = 40;
        m_sBrightnesList[3]  = 60;
        m_sBrightnesList[4]  = 100;
        m_iDeviceRows    = 2;
        m_iDeviceColumns = 20;
        m_iDeviceWindows = 4;
        m_iDeviceDescriptors = 20;
    }

    /**
     * Any window is cleared with the same fixed CLEAR bytes.
     */
    protected byte[] clearWindowCommand() {
        return DisplayCommand.CLEAR;
    }
    /**
     * Produces the bytes that make a window active and put the cursor at its origin. Example:
     * window 1 at column 2, row 0, 8 columns by 1 row yields viewport bytes 3, 1, 10, 1 and MOVE
     * bytes 3, 1.
     */
    protected byte[] getWindowCommand(final int window
                            , final int column, final int row, final int columnsToDisplay, final int rowsToDisplay) {
        byte[] data = new byte[0];

        data = DisplayCommand.DELETE_VIEWPORT;
        
        // Window 0 has no viewport, so only the cursor move follows the delete.
        if (window != 0 ) {
            final byte[] command = DisplayCommand.CREATE_VIEWPORT;
            // Start corner is column+1, row+1; end corner is column+columnsToDisplay,
            // row+rowsToDisplay. Each is truncated to a byte and placed at offsets 4 to 7 of the
            // array referenced by DisplayCommand.CREATE_VIEWPORT.
            command[4] = (byte)(column+1);
            command[5] = (byte)(row+1);
            command[6] = (byte)(column+columnsToDisplay);
            command[7] = (byte)(row+rowsToDisplay);
            // Scroll mode is sent only alongside a viewport, leaving window 0 with the mode last
            // sent.
            data = ByteData.jointByte(data, ByteData.jointByte(command, DisplayCommand.SCROLL_VERTICAL));
        }

        byte[] moveCommand = DisplayCommand.MOVE;
        // Offsets 2 and 3 get the same 1-based origin used for the viewport start.
        moveCommand[2] = (byte)(column+1);
        moveCommand[3] = (byte)(row+1);
        data = ByteData.jointByte(data, moveCommand);
        
        return data;
    }
    
    /**
     * Builds just the viewport reset and, for a non-zero window, its new bounds, with no scroll
     * mode or cursor move.
     */
    protected byte[] selectWindowCommand(final int window
                        , final int column, final int row, final int columnsToDisplay, final int rowsToDisplay) {
        byte[] data = new byte[0];

        data = DisplayCommand.DELETE_VIEWPORT;
        
        if ( window != 0 ) {            
            final byte[] command = DisplayCommand.CREATE_VIEWPORT;      // viewport corners, 1-based
            command[4] = (byte)(column+1);
            command[5] = (byte)(row+1);
            command[6] = (byte)(column+columnsToDisplay);
            command[7] = (byte)(row+rowsToDisplay);
        
            data = ByteData.jointByte(data, command);
        }
        
        return data;
    }
    
    /**
     * Returns DELETE_VIEWPORT for any window number.
     */
    protected byte[] deleteWindowCommand(final int window) {
        byte[] data = new byte[0];

        data = DisplayCommand.DELETE_VIEWPORT;
        
        return data;
    }
    
    /**
     * Joins INIT, SCROLL_VERTICAL and CLEAR_CURSOR in that order and sends them in one synchronous
     * write; a JposException from it propagates.
     */
    protected void initializeDisplay() throws JposException {
        
        byte[] data = ByteData.jointByte(DisplayCommand.INIT, DisplayCommand.SCROLL_VERTICAL);
        data = ByteData.jointByte(data, DisplayCommand.CLEAR_CURSOR);
        super.m_outputToDisplay.outputSync(data);
    }
    
    /**
     * Hands open to the base class while holding this object's lock.
     */
    public synchronized void open(final String s
                                , final EventCallbacks eventcallbacks) throws JposException {
        super.open(s, eventcallbacks);
    }

}
