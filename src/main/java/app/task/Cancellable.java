package app.task;

/**
 * A task that can be cancelled.
 */
public interface Cancellable {
    /**
     * Cancels this task; each implementing class decides what cancelling does.
     */
    public void cancel();

    /**
     * set the timeout parameter for this cancellable task
     * @param timeoutInMills timeout
     */
    public void setTimeout(long timeoutInMills);
}
