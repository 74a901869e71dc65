/*
 * Evaluates the IsInvalidFQDN rule on a runner holding Z_FQDN and checks which host names it
 * rejects.
 */
package com.esri.ia.rules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.HostRunner;

import org.junit.Test;

public class IsInvalidFQDNTest {
    /** Hands the rule its proxy the way the host does before evaluateRule(). */
    private static boolean evaluate(String sFQDN) {
        final HostRunner ip = new HostRunner();
        ip.setVariable("Z_FQDN", sFQDN);
        // An anonymous subclass with an instance initializer sets the inherited ruleProxy field
        // before evaluateRule() reads it.
        return new IsInvalidFQDN() {
            {
                ruleProxy = ip;
            }
        }.evaluateRule();
    }

    @Test
    public void hostNameWithoutLetterIsInvalid() {
        // An all-digit dotted address and an empty string both contain no letter and are invalid;
        // a name with letters is accepted.
        assertTrue(evaluate("10.20.30.40"));
        assertTrue(evaluate(""));
        assertFalse(evaluate("host-1.example.com"));
    }
}
