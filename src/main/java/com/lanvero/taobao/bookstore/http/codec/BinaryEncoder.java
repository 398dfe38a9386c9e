/*
 * Byte-array overload of Encoder, failing with a checked EncoderException.
 */
package com.lanvero.taobao.bookstore.http.codec;

public interface BinaryEncoder
    extends Encoder
{
    byte[] encode(byte[] pBytes)
        throws EncoderException;
}
