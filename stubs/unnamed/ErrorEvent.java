// Stand-in for the InMobi SDK's error event: the error it reports.
package unnamed;

final class ErrorEvent {
    final Throwable error;

    ErrorEvent(Throwable error) {
        this.error = error;
    }
}
