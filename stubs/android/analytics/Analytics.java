package analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service, which can't be reached here: it records the events the
 * app logs, so they can be read back.
 */
public class Analytics {

    public static final List<String> events = new ArrayList<>();

    public Analytics(Context context) {
    }

    public void logEvent(String name, Bundle params) {
        events.add(name + " " + params);
    }
}
