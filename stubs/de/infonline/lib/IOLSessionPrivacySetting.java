// Stand-in for the INFOnline measurement library (a vendor library that no registry serves): the privacy settings.
package de.infonline.lib;

public enum IOLSessionPrivacySetting {
    ACK, LIN, PIO
}
