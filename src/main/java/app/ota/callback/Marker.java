package app.ota.callback;

/**
 * Marker interface.
 */
public
interface Marker {
}
