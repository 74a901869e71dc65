// Stand-in for the installer host's custom-code API (the host program is not available):
// only the members the custom code calls, written from those callers.
package com.zerog.ia.api.pub;

import java.util.List;

public interface InstallerResources {
    /** Bytes the installation needs. */
    long getRequiredDiskSpace();

    List<String> getInstallSets();

    void setChosenInstallSet(String sName);
}
