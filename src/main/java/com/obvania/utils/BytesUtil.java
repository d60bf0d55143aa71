package com.obvania.utils;

public class BytesUtil {

    //region - 公共方法 -

    /**
     * Copies length bytes of src from start; a range past either end throws.
     */
    public static byte[] CloneRange(byte[] src, int start, int length) {
        byte[] result = new byte[length];
        System.arraycopy(src, start, result, 0, length);
        return result;
    }

    /**
     * Drops the trailing 0x00 bytes; null stays null.
     */
    public static byte[] TrimEnd(byte[] src) {
        if (src == null) {
            return null;
        }
        int length = src.length;
        // This stops at index 0, so an all-zero array gives an empty array, not null.
        while (length > 0 && src[length - 1] == 0) {
            length--;
        }
        // The result is always a new array, even when nothing was trimmed.
        return CloneRange(src, 0, length);
    }

    /**
     * first followed by second.
     */
    public static byte[] Merge(byte[] first, byte[] second) {
        // A null first or second throws.
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * This is the same as Merge.
     */
    public static byte[] MergeTowBytes(byte[] first, byte[] second) {
        return Merge(first, second);
    }

    //endregion
}
