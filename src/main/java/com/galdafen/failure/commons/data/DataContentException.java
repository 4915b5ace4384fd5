package com.galdafen.failure.commons.data;

/**
 * Исключение, возникающее в случае ошибочного содержимого данных.
 */
public class DataContentException extends DataException
{
  public DataContentException(DataKind dataKind, String message)
  {
    super(dataKind, message);
  }


  /**
   * This prefix is prepended by DataException.getMessage(), e.g. "data content error: unknown
   * language 'x'".
   */
  protected String getErrorKind()
  {
    return "data content error";
  }
}
