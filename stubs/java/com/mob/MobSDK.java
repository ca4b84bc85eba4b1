// Stand-in for MobSDK (com.mob): the privacy-grant call the login chooser makes; nothing to send here.
package com.mob;

public class MobSDK {
    public static void submitPolicyGrantResult(boolean granted) {
    }
}
