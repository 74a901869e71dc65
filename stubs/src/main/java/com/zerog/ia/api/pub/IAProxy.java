// Stand-in for the installer host's custom-code API (the host program is not available):
// only the members the custom code calls, written from those callers.
package com.zerog.ia.api.pub;

public interface IAProxy {
    /** Replaces every $NAME$ in the text with the variable's value ("" when unset). */
    String substitute(String sText);
}
