package com.galdafen.failure.commons.data;

/**
 * A root for all data access/manipulation exceptions.
 */

public abstract class DataException extends Exception
{
  /**
   * Without a message, getMessage() yields the error kind followed by ": null".
   */
  protected DataException(DataKind dataKind)
  {
    this.dataKind = dataKind;
  }

  protected DataException(DataKind dataKind, String message)
  {
    super(message);
    this.dataKind = dataKind;
  }

  protected DataException(DataKind dataKind, String message, Throwable cause)
  {
    super(message, cause);
    this.dataKind = dataKind;
  }

  protected DataException(DataKind dataKind, Throwable cause)
  {
    super(cause);
    this.dataKind = dataKind;
  }


  /**
   * Возвращает причину/объект исключения (является ли он частью данных вообще или некоторой их частью).
   */
  public DataKind getDataKind()
  {
    return dataKind;
  }


  /**
   * Subclasses supply the prefix used by getMessage(); it must not depend on dataKind being set,
   * because getMessage() may run before or after construction.
   */
  protected abstract String getErrorKind();
  /**
   * Возвращает сообщение об ошибке с учетом ее причины.
   */
  public String getMessage()
  {
    // Combines the subclass prefix with the raw message, e.g. "data access error: file closed"; a
    // null raw message becomes the text "null".
    return getErrorKind() + ": " + super.getMessage();
  }


  protected DataKind dataKind;
}
