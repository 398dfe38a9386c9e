/*
 * Byte-array overload of Decoder, failing with a checked DecoderException.
 */
package com.lanvero.taobao.bookstore.http.codec;

public interface BinaryDecoder
    extends Decoder 
{
    byte[] decode(byte[] pBytes)
        throws DecoderException;
}
