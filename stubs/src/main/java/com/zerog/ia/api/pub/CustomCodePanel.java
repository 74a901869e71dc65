// Stand-in for the installer host's custom-code API (the host program is not available):
// only the members the custom code calls, written from those callers.
package com.zerog.ia.api.pub;

import java.awt.Container;

public abstract class CustomCodePanel extends Container {
    public abstract boolean setupUI(CustomCodePanelProxy ccpp);

    public abstract void panelIsDisplayed();

    public abstract boolean okToContinue();

    public abstract String getTitle();
}
