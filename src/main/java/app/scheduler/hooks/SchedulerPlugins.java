/*
 * Routes scheduler creation and lookup through optional replaceable hooks. initScheduler builds a
 * scheduler from a Callable, either by calling it directly or by handing the Callable to
 * initSchedulerHandler. onScheduler passes an existing scheduler through onSchedulerHandler when
 * one is set. A null scheduler coming out of creation becomes a NullPointerException, and any
 * failure leaves as an unchecked exception.
 */
package app.scheduler.hooks;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.functions.Function;

public abstract class SchedulerPlugins {

    private static volatile Function initSchedulerHandler;
    private static volatile Function onSchedulerHandler;

    /**
     * Any Throwable, checked ones included, leaves through Exceptions.propagate.
     */
    static Object applyHandler(Function handler, Object param) {
        try {
            return handler.apply(param);
        } catch (Throwable t) {
            throw Exceptions.propagate(t);
        }
    }

    /**
     * The handler gets the Callable itself, not its result, and whatever it returns is cast to
     * Scheduler and rejected if null.
     */
    static Scheduler applyInitHandler(Function handler, Callable schedulerCallable) {
        Scheduler s = (Scheduler) applyHandler(handler, schedulerCallable);
        if (s == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return s;
    }

    /**
     * Used when no init handler is set; the NullPointerException thrown inside the try is itself
     * caught and rethrown through Exceptions.propagate.
     */
    static Scheduler callInitScheduler(Callable schedulerCallable) {
        try {
            Scheduler scheduler = (Scheduler) schedulerCallable.call();
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return scheduler;
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    public static Scheduler initScheduler(Callable scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        // The volatile field is read once into a local, so the null check and the call use the
        // same handler even if another thread swaps it in between.
        Function f = initSchedulerHandler;
        if (f == null) {
            return callInitScheduler(scheduler);
        }
        return applyInitHandler(f, scheduler);
    }

    public static Scheduler onScheduler(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        Function f = onSchedulerHandler;
        if (f == null) {
            return scheduler;
        }
        return (Scheduler) applyHandler(f, scheduler);
    }
}
