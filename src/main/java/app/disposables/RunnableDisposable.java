/*
 * Keeps a Runnable as the value held by ReferenceDisposable and runs it when onDisposed is called
 * with that value.
 */
package app.disposables;

final class RunnableDisposable extends ReferenceDisposable
{
  RunnableDisposable(Runnable paramRunnable)
  {
    super(paramRunnable);
  }

  @Override
  protected void onDisposed(Object paramObject) {
    execute((Runnable)paramObject);
  }

  /**
   * The method is protected, so a subclass can change how the held action is run.
   */
  protected void execute(Runnable paramRunnable) {
    paramRunnable.run();
  }

  @Override
  public String toString() {
    // String.valueOf prints "null" when no value is held.
    return "RunnableDisposable(disposed=" + isDisposed() + ", " + String.valueOf(get()) + ")";
  }
}
