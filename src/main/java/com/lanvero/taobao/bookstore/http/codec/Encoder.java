/*
 * Generic contract turning one Object into another, failing with EncoderException.
 */
package com.lanvero.taobao.bookstore.http.codec;

public interface Encoder
{
    Object encode(Object pObject)
        throws EncoderException;
}
