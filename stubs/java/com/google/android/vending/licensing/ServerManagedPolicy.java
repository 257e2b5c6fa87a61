// Stand-in for the Google Play License Verification Library (LVL): the policy that follows the
// licence server's answer. The server here always refuses, so there is nothing to keep.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
