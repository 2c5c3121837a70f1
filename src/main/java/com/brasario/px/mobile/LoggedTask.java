package com.brasario.px.mobile;

/**
 * A Runnable that hands its payload to its work and logs, instead of throwing, whatever the work
 * throws. The files that use it name its three hooks differently, so each hook has the names
 * they use, each handing on to the next: the task name (getTaskName, getName, description,
 * getDescription), the payload (getPayload, getInput, getValue, compute) and the work
 * (execute, process, onValue, onResult).
 */
abstract class LoggedTask implements Runnable {

    protected final Logger logger;

    LoggedTask(Logger logger) {
        this.logger = logger;
    }

    protected String getTaskName() {
        return getName();
    }

    protected String getName() {
        return description();
    }

    protected String description() {
        return getDescription();
    }

    protected String getDescription() {
        return getClass().getName();
    }

    protected Object getPayload() {
        return getInput();
    }

    protected Object getInput() {
        return getValue();
    }

    protected Object getValue() {
        return compute();
    }

    protected Object compute() {
        return null;
    }

    protected void execute(Object payload) {
        process(payload);
    }

    protected void process(Object payload) {
        onValue(payload);
    }

    protected void onValue(Object payload) {
        onResult(payload);
    }

    protected void onResult(Object payload) {
    }

    protected void onError(Object payload, Throwable error) {
        if (logger != null)
            logger.error(error, "Task failed: %s", getTaskName());
    }

    @Override
    public void run() {
        Object payload = null;
        try {
            payload = getPayload();
            execute(payload);
        } catch (Throwable t) {
            onError(payload, t);
        }
    }

    /** A logged task without payload: its work is execute() or perform(). */
    abstract static class LoggedRunnable extends LoggedTask {

        LoggedRunnable(Logger logger) {
            super(logger);
        }

        @Override
        protected void execute(Object payload) {
            execute();
        }

        protected void execute() {
            perform();
        }

        protected void perform() {
        }
    }
}
