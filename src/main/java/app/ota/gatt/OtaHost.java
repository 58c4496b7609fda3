package app.ota.gatt;

/**
 * What holds the GATT link of a firmware update (OtaSession).
 */
public interface OtaHost {
}
