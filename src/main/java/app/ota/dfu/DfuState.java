package app.ota.dfu;

/**
 * The state of one firmware update that its connection listener reports to (FileResultHandler).
 */
public interface DfuState {
}
