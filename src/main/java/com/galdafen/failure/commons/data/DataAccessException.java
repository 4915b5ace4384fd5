/*
 * Signals a failure to reach data at all; every instance is tagged DataKind.ENTIRE_SOURCE, and its
 * message gets the "data access error: " prefix.
 */
package com.galdafen.failure.commons.data;

/**
 * Исключение, сообщающее о проблемах доступа к данным.
 */

public class DataAccessException extends DataException
{
  public DataAccessException(String message, Throwable cause)
  {
    super(DataKind.ENTIRE_SOURCE, message, cause);
  }

  public DataAccessException(String message)
  {
    super(DataKind.ENTIRE_SOURCE, message);
  }


  public final String getErrorKind()
  {
    return "data access error";
  }
}
