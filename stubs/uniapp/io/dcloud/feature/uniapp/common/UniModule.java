// Stand-in for the uni-app runtime, the host program that loads this plug-in: the base of a native module.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class UniModule {

    // The host instance the module runs in, set when the host loads it.
    public UniSDKInstance mUniSDKInstance;

    // Activity results that a module handed on to the host's default handling.
    public final List<Intent> handedOnResults = new ArrayList<>();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handedOnResults.add(data);
    }
}
