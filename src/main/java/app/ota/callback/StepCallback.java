/*
 * Declares paired start and finish notifications, both without arguments.
 */
package app.ota.callback;

public
interface StepCallback {
     void onStart();
     void onFinish();
}
