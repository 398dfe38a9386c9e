/*
 * Checked exception carrying only a message, thrown when decoding fails.
 */
package com.lanvero.taobao.bookstore.http.codec;

public class DecoderException extends Exception
{

	private static final long serialVersionUID = -8524444543640582985L;

	public DecoderException(String pMessage)
    {
        super(pMessage);
    }
}
