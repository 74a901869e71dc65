package com.esri.ia.rules;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IsInvalidFQDN extends com.zerog.ia.api.pub.CustomCodeRule{

     @Override
     public final boolean evaluateRule() {
         // Retrieve $Z_FQDN$
         String sFQDN = ruleProxy.substitute("$Z_FQDN$");

        String sPattern = "[a-zA-Z]";

        System.out.println("[IsValidFQDN][evaluateRule] Checking " + sFQDN + " against " + sPattern);

        // Create a Pattern object
        Pattern p = Pattern.compile(sPattern);

        // Now create matcher object and apply the pattern on our String sFQDN
        Matcher m = p.matcher(sFQDN);

        // find() looks for a single letter anywhere, so "host-1" is valid.
        boolean bInvalid = !m.find();

        System.out.println ("[IsValidFQDN][evaluateRule] Invalid? " + bInvalid);

        // Invalid if the FQDN contains no letter at all
        return bInvalid;
     }
}
