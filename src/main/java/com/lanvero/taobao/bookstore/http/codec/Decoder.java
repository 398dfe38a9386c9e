/*
 * Generic contract turning one Object into another, failing with DecoderException.
 */
package com.lanvero.taobao.bookstore.http.codec;

public interface Decoder
{
    Object decode(Object pObject)
        throws DecoderException;
}
