package com.galdafen.failure.commons.eval;

/**
 * Describes errors arisen during evaluation.
 */
public class EvaluationException extends Exception
{
  private Computable c;

  /**
   * Returns instance of Computable that was evaluated.
   */
  public Computable getComputable()
  {
    return c;
  }

  /**
   * Create EvaluationException instance,
   *
   * @param c
   * @param message
   */
  public EvaluationException(Computable c, String message)
  {
    // The computable is kept so callers can report which expression failed, and it may be null.
    super(message);
    this.c = c;

  }
}
