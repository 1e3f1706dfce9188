// Stand-in for com.crashlytics.android.answers.CustomEvent (Fabric Answers kit): an event that is
// never sent.
package com.crashlytics.android.answers;

public class CustomEvent {
    public CustomEvent(String eventName) {
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
