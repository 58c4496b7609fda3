/*
 * Declares one no-argument method, onSuccess, with no failure counterpart.
 */
package app.ota.callback;

public
interface ResultCallback {
     void onSuccess();
}
