package app.disposables;

/**
 * dispose() releases the resource, and isDisposed() reports whether that has happened.
 */
public abstract interface Disposable
{
  public abstract void dispose();

  public abstract boolean isDisposed();
}
