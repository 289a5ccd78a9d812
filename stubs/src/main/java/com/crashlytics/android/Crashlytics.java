// Stand-in for Crashlytics: the crash-reporting kit handed to Fabric.with. Nothing is reported.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
