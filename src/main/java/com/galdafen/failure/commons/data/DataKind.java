package com.galdafen.failure.commons.data;

/**
 * Типы ошибочных данных.
 */

public class DataKind
{
  /**
   * The constructor is protected, so new kinds come only from subclasses, and instances are
   * compared by identity.
   */
  protected DataKind()
  {
  }

  /**
   * Сами данные не попадаются - весь источник битый целиком.
   */
  public static final DataKind ENTIRE_SOURCE = new DataKind();
}
