/*
 * Ends the process with exit status 0 when run.
 */
package app.detect;

public final class ExitTask implements Runnable {

    @Override
    public final void run() {
        System.exit(0);
    }

}
