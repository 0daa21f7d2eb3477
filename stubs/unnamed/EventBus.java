// Stand-in for the InMobi SDK's event bus: hands each posted error event to its subscribers.
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class EventBus {
    private static final EventBus instance = new EventBus();
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    static EventBus getInstance() {
        return instance;
    }

    void subscribe(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    void post(ErrorEvent event) {
        for (Subscriber subscriber : subscribers) {
            subscriber.onEvent(event);
        }
    }

    interface Subscriber {
        void onEvent(ErrorEvent event);
    }
}
