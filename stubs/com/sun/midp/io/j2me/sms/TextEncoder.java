/*
 * Stand-in for the phone platform's SMS text encoder (com.sun.midp.io.j2me.sms), which no registry
 * serves. It holds only the member the MIDlet calls.
 */
package com.sun.midp.io.j2me.sms;

/**
 * Encodes text in the GSM 03.38 default alphabet.
 */
public class TextEncoder {

    /**
     * The GSM 03.38 default alphabet: the character at index n has code n. Code 0x1B escapes to
     * the extension table and stands for no character of its own.
     */
    private static final String GSM_ALPHABET =
        "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5" +
        "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\u001b\u00c6\u00e6\u00df\u00c9" +
        " !\"#\u00a4%&'()*+,-./0123456789:;<=>?" +
        "\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7" +
        "\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";

    /**
     * One byte a character: its code in the default alphabet, or '?' for a character outside it.
     */
    public static byte[] toByteArray(char[] chars) {
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            int code = GSM_ALPHABET.indexOf(chars[i]);
            bytes[i] = (byte) (code < 0 || code == 0x1b ? '?' : code);
        }
        return bytes;
    }
}
