package tasks;

/** A task a settings click runs (SettingsClickHandler, kinds other than 0 and 1). */
public interface PendingTask {
    void execute();
}
