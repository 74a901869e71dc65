// Stand-in for the installer host's custom-code API (the host program is not available):
// only the members the custom code calls, written from those callers.
package com.zerog.ia.api.pub;

public abstract class CustomCodeRule {
    /** Set by the host before it calls evaluateRule(). */
    protected static IAProxy ruleProxy;

    public abstract boolean evaluateRule();
}
