package jp.co.calvanor.jpos152.disp.util;

import jp.co.calvanor.jpos152.util.ByteArray2;

/**
 *	バイト操作に関する便利なスタティクメソッドの提供
 */
public class ByteData {
     /**
     * <P>Handler to return a single char as byte[]</p>
     *
     *@param ch The char to be converted to byte[]
     *
     */
     public static synchronized byte[] charToByte(char ch, int iCodePage){
    	 // Falls back to the platform default charset when the code page has no mapping or the
    	 // encoding is unsupported.
    	 String chData = new Character(ch).toString();
    	 try {
			return chData.getBytes(ByteArray2.getCodePageString(iCodePage));			
		} catch (Exception e) {
			return chData.getBytes();
		}
     }
     
     /**
     * <P>Joins the specified byte to the byte array</p>
     *
     *@param arg1 The byte array to be complete one byte suffix
     *@param arg2 The single byte convert to byte[] with arg1
     *@return byte[] The byte array in which the arg2 is added to the end of the arg1
     *
     */
	 public static synchronized byte[] jointByte(byte[] arg1, byte arg2) {	
		// Always allocates a new array one byte longer; arg1 must not be null.
		byte[] retArray = new byte[arg1.length + 1];
       	byte[] chArray = new byte[1];
		chArray[0] = arg2;

 		System.arraycopy(arg1, 0, retArray, 0, arg1.length);
		System.arraycopy(chArray, 0, retArray, arg1.length, chArray.length);

		return retArray;
	 }
     /**
     * <P>Joins the arg2 on the arg1</p>
     *
     *@param arg1 The byte array to be extended
     *@param arg2 The byte array appended to arg1
     *@return byte[] The byte array in which the arg2 is added to the end of the arg1
     *
     */
	 public static synchronized byte[] jointByte(byte[] arg1, byte [] arg2) {
	 	// Returns a new array with arg2 after arg1; neither argument may be null.
	 	byte[] retArray = new byte[arg1.length + arg2.length];
       
 		System.arraycopy(arg1, 0, retArray, 0, arg1.length);
		System.arraycopy(arg2, 0, retArray, arg1.length, arg2.length);

		return retArray;
 	}
}
