// Stand-in for the InMobi SDK's logger: writes to the Android log at the given level.
package unnamed;

import android.util.Log;

final class Logger {
    enum LogLevel {
        ERROR(Log.ERROR);

        final int priority;

        LogLevel(int priority) {
            this.priority = priority;
        }
    }

    static void log(LogLevel level, String tag, String message) {
        Log.println(level.priority, tag, message);
    }
}
