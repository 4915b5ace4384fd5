package com.galdafen.failure.commons.eval;

/**
 * Вычислитель выражений Computable с заданными именованными объектами.
 */
public interface IEvaluator {


  /**
   * Представляет специальное "неопределенное" значение. Например, при отсутствии элемента массива
   * в случае реализации массива на основе массива Java - никакой null!
   */
  public static final Object UNDEFINED_VALUE = new Object()
  {
    public String toString()
    {
      return "~undefined~";
    }
  };


  /**
   * Производит вычисление c с использованием objNames в качестве имен для
   * переданных сопоставленных им полей и результат возвращает в виде bool.
   * Например: c = "x > 2", objNames = ["x"], objValues[100].
   *
   * @param c - вычисляемое выражение
   * @param objNames
   * @param objValues
   * @return результат вычисления в виде bool
   * @throws EvaluationException - в случае ошибки вычисления
   */
  boolean evaluateAsBoolean(Computable c, String[] objNames, Object[] objValues) throws EvaluationException;

  /**
   * Производит вычисление c с использованием objNames в качестве имен для
   * переданных сопоставленных им полей и результат возвращает в виде Objectа.
   * Например: c = "x + 2", objNames = ["x"], objValues["200"].
   *
   * @param c - вычисляемое выражение
   * @param objNames
   * @param objValues
   * @return результат вычисления в виде Objectа
   * @throws EvaluationException - в случае ошибки вычисления
   */
  Object evaluate(Computable c, String[] objNames, Object[] objValues) throws EvaluationException;

}
