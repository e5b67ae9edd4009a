/*
 * Converts between bytes or numbers and hexadecimal text. Encoding writes upper-case digits, two
 * per byte. Decoding accepts either case and throws IllegalArgumentException on any non-hex
 * character.
 */
package org.jallerex.utils.lang;

public class HexEncoder {
    private static final String hexDigits = "0123456789ABCDEF";
    private static final String hexDigitsLc="0123456789abcdef";

    public static String encode(byte[] bytes) {

        StringBuffer buffer = new StringBuffer();
        for(int n=0;n<bytes.length;++n) {
            encode(buffer,bytes[n]);
        }
        return buffer.toString();
    }

    private static void encode(StringBuffer buffer, byte b) {
        // A signed byte is moved into 0..255 by adding 256: -1 becomes 255, which is written "FF".
        int x = b;

        if(x<0) x = x + 256;

        buffer.append(hexDigits.charAt(x/16));
        buffer.append(hexDigits.charAt(x%16));
    }

    public static boolean isHexDigit(char c) {
        if( (c>='0' && c<='9') || 
            (c>='a' && c<='f') || 
            (c>='A' && c<='F')) 
        {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Collects digits lowest first, reverses them, then left-pads with '0' up to pad: 255 with pad
     * 4 gives "00FF". Zero produces no digits, so its result is just the padding and is empty when
     * pad is 0. Negative input is rejected.
     */
    public static String toHex(long x, int pad) {
        if(x<0) {
            throw new IllegalArgumentException(String.valueOf(x));
        }
        StringBuffer buf = new StringBuffer();
        while(x>0) {
            buf.append(hexDigits.charAt((int)(x%16)));
            x = x/16;
        }
        String s = ArrayUtils.reverse(buf.toString());
        return StringUtils.createString('0',Math.max(0,pad-s.length()))+s;
    }

    public static String toHex(byte b) {
        // Masking with 0xFF gives the unsigned value, so (byte)-1 gives "FF".
        return toHex(b&0xFF,2);
    }

    public static byte[] decode(String string) {
        // Two characters make one byte, and an odd trailing character is ignored. "FF" reads as
        // 255, which is stored as the byte -1.
        byte[] data = new byte[string.length()/2];
        for(int n=0;n<data.length;++n) {
            long x = fromHex(string, n*2, 2); // will be 0..255
            data[n]=(byte)(x>=128?x-256:x);
        }
        return data;
    }

    public static int fromHex(char c) {
        int x = hexDigits.indexOf(c);
        if(x==-1) x = hexDigitsLc.indexOf(c);
        if(x==-1) throw new IllegalArgumentException(String.valueOf(c));
        return x;
    }

    public static long fromHex(String s) {
        return fromHex(s,0,s.length());
    }

    public static int iFromHex(String s) {
        // The cast keeps only the low 32 bits of the parsed long.
        return (int)fromHex(s,0,s.length());
    }

    /**
     * Builds the value as r*16 + digit for each character in order: "1A" gives 1*16 + 10 = 26.
     */
    public static long fromHex(String string, int from, int len) {
        long r = 0;
        for(int x=from;x<from+len;++x) {
            r = r*16;
            int y = hexDigits.indexOf(string.charAt(x));
            if(y==-1) y = hexDigitsLc.indexOf(string.charAt(x));
            if(y==-1) throw new IllegalArgumentException(string);
            r +=y;
        }
        return r;
    }
}
