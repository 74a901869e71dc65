// Stand-in for the installer host's custom-code API (the host program is not available):
// only the members the custom code calls, written from those callers.
package com.zerog.ia.api.pub;

public interface CustomError {
    void appendError(String sError, int nLevel);

    void setLogDescription(String sDescription);

    /** Writes the appended errors with the description to the log. */
    void log();
}
