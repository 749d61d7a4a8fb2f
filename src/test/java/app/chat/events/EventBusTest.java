/*
 * Checks that a subscription from observe(String.class) receives only String posts, and only those
 * sent while it is subscribed. It also checks that DisposableManager.clear() stops delivery but
 * leaves the manager able to take new subscriptions.
 */
package app.chat.events;

import static org.junit.Assert.assertEquals;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventBusTest {
    @Test
    public void subscribersGetPostsOfTheirTypeUntilTheManagerClearsThem() {
        List<String> received = new ArrayList<>();
        // Posted before anyone subscribes, so it must not be delivered to the later subscriber.
        EventBus.INSTANCE.post("before");
        DisposableManager manager = new DisposableManager();
        Disposable subscription = EventBus.INSTANCE.observe(String.class).subscribe(received::add);
        manager.add(subscription);

        // An Integer post, which the String filter must drop.
        EventBus.INSTANCE.post(1);
        EventBus.INSTANCE.post("after");
        manager.clear();
        EventBus.INSTANCE.post("cleared");

        assertEquals(List.of("after"), received);
        // Adding a subscription after clear() must still work, as the final list shows.
        manager.add(EventBus.INSTANCE.observe(String.class).subscribe(received::add));
        EventBus.INSTANCE.post("again");
        assertEquals(List.of("after", "again"), received);
    }
}
