// Stand-in for the INFOnline measurement library (a vendor library that no registry serves): a view event.
package de.infonline.lib;

public class IOLViewEvent extends IOLEvent {

    public enum IOLViewEventType {
        Appeared, Disappeared, Refreshed
    }

    public IOLViewEvent(IOLViewEventType type, String category, String comment) {
        super(type, category, comment);
    }
}
