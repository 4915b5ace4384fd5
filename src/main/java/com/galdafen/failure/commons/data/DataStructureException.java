/*
 * Signals malformed data structure for the given DataKind; DataException.getMessage puts "data
 * structural error: " in front of the supplied message.
 */
package com.galdafen.failure.commons.data;

/**
 * Исключение, возникающее в случае ошибочной структуры данных.
 */
public class DataStructureException extends DataException
{
  public DataStructureException(DataKind dataKind, String message, Throwable cause)
  {
    super(dataKind, message, cause);
  }

  public DataStructureException(DataKind dataKind, String message)
  {
    super(dataKind, message);
  }

  public String getErrorKind()
  {
    return "data structural error";
  }
}
