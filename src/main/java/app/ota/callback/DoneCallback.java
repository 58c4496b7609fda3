/*
 * Declares one no-argument callback, onDone, returning nothing.
 */
package app.ota.callback;

public
interface DoneCallback {
     void onDone();
}
