// Stand-in for the installer host's custom-code API (the host program is not available):
// only the members the custom code calls, written from those callers.
package com.zerog.ia.api.pub;

public interface InstallerProxy extends IAProxy {
    void setVariable(String sName, Object oValue);

    Object getService(Class<?> cService);

    void abortInstallation(int nExitCode);
}
