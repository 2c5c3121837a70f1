package com.brasario.px.mobile;

/**
 * A Runnable that hands its input to execute and logs, instead of throwing, whatever execute
 * throws.
 */
abstract class LoggedRunnable implements Runnable {

    protected final Logger logger;

    LoggedRunnable(Logger logger) {
        this.logger = logger;
    }

    protected abstract void execute(Object input);

    protected abstract String getTaskName();

    protected Object getInput() {
        return null;
    }

    @Override
    public void run() {
        try {
            execute(getInput());
        } catch (Throwable t) {
            if (logger != null)
                logger.error(t, "Task failed: %s", getTaskName());
        }
    }

    /** A logged task without input. */
    abstract static class Task extends LoggedRunnable {

        Task(Logger logger) {
            super(logger);
        }

        protected abstract void perform();

        @Override
        protected void execute(Object input) {
            perform();
        }
    }
}
