package events;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Event bus: a handler subscribed to an event type runs on its executor for each such event.
 */
public interface EventBus {
    <T> void subscribe(Class<T> type, Executor executor, Consumer<? super T> handler);
}
