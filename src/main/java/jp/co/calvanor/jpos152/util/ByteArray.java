/*
 * A growable byte buffer that builds a new backing array on every append or insert and turns
 * chars, ints and strings into bytes. The char, int, String and ByteArray overloads all end in the
 * byte or byte[] versions, which do the copying. Data comes back out through getBytes, byteAt,
 * substring, indexOf and startsWith. Strings, and chars of 0x100 or above, are encoded as Cp437,
 * or with the platform default charset if Cp437 is unavailable; int values above 0xFF are ignored.
 */
package jp.co.calvanor.jpos152.util;

import java.io.UnsupportedEncodingException;

/**
 * <p>ユーティリティバイト配列クラス</p>
 */
public class ByteArray{
    //  バイト値
    private byte[] byteArray;

    //  コンストラクタ
    public ByteArray()
    {
        // Starting empty lets each other constructor call this() and then reuse its matching
        // append overload.
        byteArray = new byte[0];
    }

    //  コンストラクタ
    public ByteArray(byte b)
    {
        this();
        append(b);
    }

    //  コンストラクタ
    public ByteArray(char c)
    {
        this();
        append(c);
    }

    //  コンストラクタ
    public ByteArray(int i)
    {
        this();
        append(i);
    }

    //  コンストラクタ
    public ByteArray(String s)
    {
        this();
        append(s);
    }

    //  コンストラクタ
    public ByteArray(ByteArray b)
    {
        this();
        append(b);
    }

    //  コンストラクタ
    public ByteArray(byte[] b)
    {
        this();
        append(b);
    }

    //  バイト追加
    public byte[] append(byte b)
    {
        // Copies into an array one longer, so each call costs time in proportion to the current
        // length.
        int len = byteArray.length;
        byte[] srcBytes = new byte[len + 1];

        System.arraycopy(byteArray, 0, srcBytes, 0, len);
        srcBytes[len] = b;

        byteArray = srcBytes;

        return byteArray;
    }

    //  文字追加
    public byte[] append(char c)
    {
        char[] tmpBadByte = {c};
        String badByteString = new String(tmpBadByte);
        // For a one-char String, hashCode equals the char's numeric value, so i is the code point
        // of c, e.g. 'A' gives 65.
        int i = badByteString.hashCode();
        byte[] b = null;

        //  文字値は255以内とする
        if (i < 0x100) {
            // Values below 0x100 are stored as a single byte through append(int), with no charset
            // involved.
            b = append(i);
        } else {
            b = new byte[0];

            // Chars of 0x100 or above may become one or more bytes, depending on which charset
            // does the encoding.
            try {
                //  エンコード変換  Cp437
                b = badByteString.getBytes("Cp437");
            } catch (UnsupportedEncodingException ee) {
                //  エンコード変換失敗ならデフォルト変換
                b = badByteString.getBytes();
            }
            b = append(b);
        }

        return b;
    }

    //  整数値追加
    public byte[] append(int i)
    {
        byte b = 0;

        // Values above 0xFF append nothing, and the unchanged array is returned.
        if (i > 0xff) {
            //  整数値は255以内とする
        } else {
            if (i > 0x7f) {
                // Maps 0x80..0xFF onto the signed byte range, e.g. 200 - 256 = -56, which is the
                // byte 0xC8.
                b = (byte)(i - 0x100);
            } else {
                b = (byte)i;
            }

            append(b);
        }

        return byteArray;
    }

    //  文字列バイト列追加
    public byte[] append(String s)
    {
        byte[] sbyte = new byte[0];

        // Falls back to the platform default charset only when Cp437 is not supported by the JVM.
        try {
            //  エンコード変換  Cp437
            sbyte = s.getBytes("Cp437");
        } catch (UnsupportedEncodingException ee) {
            //  エンコード変換失敗ならデフォルト変換
            sbyte = s.getBytes();
        }

        sbyte = append(sbyte);

        return sbyte;
    }

    //  バイト列追加
    public byte[] append(ByteArray b)
    {
        byte[] ba = b.getBytes();

        return append(ba);
    }

    //  バイト列追加
    public byte[] append(byte[] b)
    {
        // An empty b still builds a new array of the same length.
        int len = byteArray.length;
        int len2 = b.length;
        byte[] srcBytes = new byte[len + len2];

        System.arraycopy(byteArray, 0, srcBytes, 0, len);
        System.arraycopy(b, 0, srcBytes, len, len2);

        byteArray = srcBytes;

        return byteArray;
    }

    //  バイト値取得
    public byte byteAt(int pos)
    {
        // Positions past the end read as 0, so that value cannot be told apart from a stored zero
        // byte; a negative pos still throws.
        if (pos >= byteArray.length) {
            return 0;
        }
        byte b = byteArray[pos];
        return b;
    }

    //  バイト列値取得
    public byte[] getBytes()
    {
        // Returns the backing array itself, so setAt changes are visible through it, but a later
        // append or insert swaps in a new array.
        return byteArray;
    }

    //  指定バイト値位置
    public int indexOf(byte b){
        return indexOf(b, 0);
    }

    //  指定バイト値位置
    public int indexOf(byte b, int startPos){
        int index = -1;

        // Returns -1 when the start lies at or past the end of the buffer.
        if (startPos >= byteArray.length) {
            return index;
        }

        int MAX_POS = byteArray.length;

        //  バイト値が同じ位置
        for (int i = startPos; i < byteArray.length; i++) {
            if (byteArray[i] == b) {
                index = i;
                break;
            }
        }

        return index;
    }

    //  指定バイト列値位置
    public int indexOf(ByteArray index){
        int pos = indexOf(index.getBytes(), 0);
        return pos;
    }

    //  指定バイト列値位置
    public int indexOf(ByteArray index, int startPos){
        int pos = indexOf(index.getBytes(), startPos);
        return pos;
    }

    //  指定バイト列値位置
    public int indexOf(byte[] i){
        int pos = indexOf(i, 0);
        return pos;
    }

    //  指定バイト列値位置
    public int indexOf(byte[] i, int startPos){
        int index = -1;

        //  バイト列値が存在しない場合は無効
        if (i.length == 0) {
            // An empty pattern never matches and returns -1.
            return index;
        }

        //  バイト値列より大きい場合は無効
        if (startPos + i.length -1 >= byteArray.length) {
            // Rejects starts where the pattern would run past the end, e.g. a 2-byte pattern from
            // index 4 in a 5-byte buffer.
            return index;
        }

        // Last valid start plus one; for buffer length 5 and pattern length 2 it is 4, so matches
        // start at index 3 at most.
        int MAX_POS = byteArray.length - (i.length - 1);

        //  バイト値が同じ位置
        for (int a = startPos; a < MAX_POS; a++) {

            // Checks the first byte before comparing the whole pattern, and the first full match
            // wins.
            if (byteArray[a] == i[0]) {
                boolean ok = true;

                //  バイト値のすべてが同じか
                for (int b = a; b < (a + i.length); b++) {
                    if (byteArray[b] != i[b - a]) {
                        //  バイト値の値が異なる
                        ok = false;
                        break;
                    }
                }

                if (ok) {
                    //  有効な位置
                    index = a;
                    break;
                }
            }
        }

        return index;
    }

    //  バイト値挿入
    public byte[] insert(int pos, byte b)
    {
        int len = byteArray.length;

        //  挿入先の長さも加える
        byte[] srcBytes = new byte[len + 1];
        // pos must be between 0 and the length, or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(byteArray, 0, srcBytes, 0, pos);
        srcBytes[pos] = b;
        // Shifts the tail right by one, e.g. inserting at 1 in [a,b] gives [a,new,b].
        System.arraycopy(byteArray, pos, srcBytes, pos+1, len - pos);

        byteArray = srcBytes;

        return byteArray;
    }

    //  文字値挿入
    public byte[] insert(int pos, char c)
    {
        char[] tmpBadByte = {c};
        String badByteString = new String(tmpBadByte);
        int i = badByteString.hashCode();

        byte[] b = null;

        //  文字値は255以内とする
        if (i < 0x100) {

            // Same path as append(char): code points below 0x100 become one byte at pos.
            b = insert(pos, i);

        } else {
            b = new byte[0];

            try {
                //  エンコード変換  Cp437
                b = badByteString.getBytes("Cp437");
            } catch (UnsupportedEncodingException ee) {
                //  エンコード変換失敗ならデフォルト変換
                b = badByteString.getBytes();
            }
            b = insert(pos, b);
        }


        return b;
    }

    //  整数値挿入
    public byte[] insert(int pos, int i)
    {
        byte b = 0;

        // As in append(int), values above 0xFF insert nothing.
        if (i > 0xff) {

            //  255以内とする

        } else {

            if (i > 0x7f) {
                b = (byte)(i - 0x100);
            } else {
                b = (byte)i;
            }
            insert(pos, b);
        }

        return byteArray;
    }

    //  文字列値挿入
    public byte[] insert(int pos, String s)
    {
        byte[] sbyte = new byte[0];

        try {
            //  エンコード変換  Cp437
            sbyte = s.getBytes("Cp437");
        } catch (UnsupportedEncodingException ee) {
            //  エンコード変換失敗ならデフォルト変換
            sbyte = s.getBytes();
        }
        sbyte = insert(pos, sbyte);


        return sbyte;
    }

    //  バイト列値挿入
    public byte[] insert(int pos, ByteArray b)
    {
        byte[] ba = b.getBytes();

        return insert(pos, ba);
    }

    //  バイト列値挿入
    public byte[] insert(int pos, byte[] b)
    {
        int len = byteArray.length;
        int len2 = b.length;

        //  挿入先の長さも加える
        byte[] srcBytes = new byte[len + len2];
        // The head, then b, then the shifted tail; pos follows the same range rule as insert(int,
        // byte).
        System.arraycopy(byteArray, 0, srcBytes, 0, pos);
        System.arraycopy(b, 0, srcBytes, pos, len2);
        System.arraycopy(byteArray, pos, srcBytes, pos + len2, len - pos);

        byteArray = srcBytes;

        return byteArray;
    }

    //  バイトの長さ
    public int length()
    {
        return byteArray.length;
    }

    //  更新
    public void reflesh()
    {
        // Replaces the array instead of clearing it, so arrays returned earlier keep their
        // contents.
        byteArray = new byte[0];
    }

    //  バイト値設定
    public byte[] setAt(int pos, byte b)
    {
        // Overwrites in place without growing, so pos must already exist, or
        // ArrayIndexOutOfBoundsException is thrown.
        byteArray[pos] = b;
        return byteArray;
    }

    //  整数値設定
    public byte[] setAt(int pos, int i)
    {
        byte b = 0;

        // Values above 0xFF leave the buffer unchanged.
        if (i > 0xff) {

            //  整数値は255以内とする

        } else {

            if (i > 0x7f) {
                b = (byte)(i - 0x100);
            } else {
                b = (byte)i;
            }

            setAt(pos, b);
        }

        return byteArray;
    }

    //  バイト値が先頭か判定
    public boolean startsWith(byte b){

        //  バイト値列が空の場合は無効
        if (byteArray.length == 0) {
            // An empty buffer starts with no byte.
            return false;
        }

        //  バイト値が同じ位置
        if (byteArray[0] == b) {
            return true;
        }

        return false;
    }

    //  バイト列値が先頭か判定
    public boolean startsWith(byte i[]){

        //  バイト値列より大きい場合は無効
        if (byteArray.length < i.length) {
            // An empty pattern gets past this check and the loop, so it returns true.
            return false;
        }

        //  バイト値が同じ位置
        for (int a = 0; a < i.length; a++) {
            if (byteArray[a] != i[a]) {
                return false;
            }
        }

        return true;
    }

    //  配列の部分値
    public ByteArray substring(int start)
    {
        //  バイト値列より大きい場合は無効
        if (byteArray.length < start) {
            // A start equal to the length gives an empty ByteArray, not null.
            return null;
        }

        // Copies out the bytes, so the result does not share storage with this buffer.
        byte[] subBytes = new byte[byteArray.length - start];
        for (int i = start; i < byteArray.length; i++) {
            subBytes[i-start] = byteArray[i];
        }
        ByteArray subByteArray = new ByteArray(subBytes);

        return subByteArray;
    }

    //  配列の部分値
    public ByteArray substring(int start, int end)
    {
        // Either bad bound returns null rather than throwing; start == end gives an empty result.
        if (start > end) {
            return null;
        }

        //  バイト値列より大きい場合は無効
        if (byteArray.length < end) {
            return null;
        }

        byte[] subBytes = new byte[end - start];
        for (int i = start; i < end; i++) {
            subBytes[i-start] = byteArray[i];
        }

        ByteArray subByteArray = new ByteArray(subBytes);

        return subByteArray;
    }

}
