/*
 * Holds a set of Disposables and disposes all of them in one call. After that, any newly added
 * item is disposed at once, and remove and delete return false. The volatile flag is read first
 * without locking and checked again inside synchronized(this), so add and remove cannot race with
 * dispose. The members are disposed after the lock is released.
 */
package app.disposables;

import checks.Preconditions;
import containers.DisposableContainer;
import exceptions.CompositeException;
import exceptions.Exceptions;
import helpers.ObjectSet;
import helpers.Throwables;

import java.util.ArrayList;

public final class CompositeDisposable
  implements Disposable, DisposableContainer
{
  /**
   * The set is created on the first successful add and set to null by dispose. The dispose pass
   * uses the set taken inside the lock.
   */
  ObjectSet resources;
  volatile boolean disposed;

  public CompositeDisposable()
  {
  }

  /**
   * Every member gets its dispose call even if earlier ones throw, because non-fatal throwables
   * are collected and the loop continues. One failure is rethrown through Throwables.wrap, and two
   * or more are rethrown as a CompositeException.
   */
  void disposeAll(ObjectSet set) {
    if (set == null) {
      return;
    }
    ArrayList localArrayList = null;
    for (Object localObject : set.values()) {
      if (!(localObject instanceof Disposable)) {
        continue;
      }
      try {
        ((Disposable)localObject).dispose();
      } catch (Throwable localThrowable) {
        Exceptions.throwIfFatal(localThrowable);
        if (localArrayList == null) {
          localArrayList = new ArrayList();
        }
        localArrayList.add(localThrowable);
      }
    }

    if (localArrayList != null) {
      if (localArrayList.size() == 1) {
        throw Throwables.wrap((Throwable)localArrayList.get(0));
      }
      throw new CompositeException(localArrayList);
    }
  }

  @Override
  public boolean add(Disposable paramDisposable) {
    Preconditions.requireNonNull(paramDisposable, "d is null");
    // The lock-free read skips locking once the container is disposed. The flag is checked again
    // inside the lock because dispose may finish in between.
    if (!disposed) {
      synchronized (this) {
        if (!disposed) {
          ObjectSet localSet = this.resources;
          if (localSet == null) {
            localSet = new ObjectSet();
            this.resources = localSet;
          }
          localSet.add(paramDisposable);
          return true;
        }
      }
    }
    // The container is already disposed, so the incoming item is disposed right away, and false
    // reports that it was not stored.
    paramDisposable.dispose();
    return false;
  }

  // Removes the item and disposes it.
  @Override
  public boolean delete(Disposable paramDisposable) {
    // Only an item that was actually in the set is disposed. A missing item, or a container that
    // is already disposed, returns false and leaves the item untouched.
    if (remove(paramDisposable)) {
      paramDisposable.dispose();
      return true;
    }
    return false;
  }

  @Override
  public void dispose() {
    if (this.disposed) {
      return;
    }
    ObjectSet localSet;
    synchronized (this) {
      if (this.disposed) {
        return;
      }
      // The flag and the set are swapped inside the lock, so exactly one caller takes the set and
      // every later add or remove sees the disposed state.
      this.disposed = true;
      localSet = this.resources;
      this.resources = null;
    }
    // This runs outside the lock, so members' dispose callbacks never run while this object's
    // monitor is held.
    disposeAll(localSet);
  }

  // Removes the item without disposing it.
  @Override
  public boolean remove(Disposable paramDisposable) {
    Preconditions.requireNonNull(paramDisposable, "Disposable item is null");
    if (this.disposed) {
      return false;
    }
    synchronized (this) {
      if (this.disposed) {
        return false;
      }
      ObjectSet localSet = this.resources;
      if ((localSet != null) && (localSet.remove(paramDisposable))) {
        return true;
      }
      return false;
    }
  }

  @Override
  public boolean isDisposed() {
    return this.disposed;
  }
}
