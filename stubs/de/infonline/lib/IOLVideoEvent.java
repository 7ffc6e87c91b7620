// Stand-in for the INFOnline measurement library (a vendor library that no registry serves): a video event.
package de.infonline.lib;

public class IOLVideoEvent extends IOLEvent {

    public enum IOLVideoEventType {
        Play, Pause, Stop, Next, Previous, Replay, SeekBack, SeekForward
    }

    public IOLVideoEvent(IOLVideoEventType type, String category, String comment) {
        super(type, category, comment);
    }
}
