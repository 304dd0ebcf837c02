/*
 * Stand-in for the outside Decoder.BASE64Decoder class, which no served artifact holds. It has only
 * the members the app calls and hands the work to commons-codec's Base64, which, like the original,
 * passes over line breaks and other characters outside the alphabet.
 */
package Decoder;

import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String data) throws IOException {
        return Base64.decodeBase64(data);
    }
}
