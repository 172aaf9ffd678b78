// Stand-in for the uni-app runtime, the host program that loads this plug-in: a callback into the app's JavaScript.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
}
