package app.minenex;

/**
 * A panel with lists whose item clicks only refresh what the panel shows for the items selected
 * (First..FourthItemClickForwarder).
 */
public interface SelectionHost {
    void updateSelections();
}
