/*
 * Wraps any throwable as an unchecked exception, keeping it as cause.
 */
package com.galdafen.buncher.xml.util;

public class TransparentException extends RuntimeException
{
    public TransparentException(Throwable cause)
    {
        super(cause);
    }
}
