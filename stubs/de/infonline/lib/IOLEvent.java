// Stand-in for the INFOnline measurement library (a vendor library that no registry serves): an event: its type, category and comment.
package de.infonline.lib;

public abstract class IOLEvent {

    private final Enum<?> type;
    private final String category;
    private final String comment;

    IOLEvent(Enum<?> type, String category, String comment) {
        this.type = type;
        this.category = category;
        this.comment = comment;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + type + ", " + category + ", " + comment + ")";
    }
}
