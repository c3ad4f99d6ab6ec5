// Stand-in for the Crashlytics crash reporter (a Fabric kit), which no registry here serves: it
// reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
