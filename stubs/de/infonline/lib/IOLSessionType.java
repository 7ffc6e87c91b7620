// Stand-in for the INFOnline measurement library (a vendor library that no registry serves): the session types.
package de.infonline.lib;

public enum IOLSessionType {
    SZM, OEWA
}
