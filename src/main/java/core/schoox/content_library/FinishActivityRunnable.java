/*
 * Closes the share-file activity, reached through the FileReadyRunnable that scheduled this
 * runnable.
 */
package core.schoox.content_library;

class FinishActivityRunnable implements Runnable {

    final FileReadyRunnable runnable;

    FinishActivityRunnable(FileReadyRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        Activity_ExternalShareFile.getSelf(this.runnable.callback.fileActivity).finish();
    }
}
