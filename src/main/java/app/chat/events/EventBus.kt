package app.chat.events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * This class is used as the bridge between events and the
 * subscribers.
 */
object EventBus {

    /**
     * A PublishSubject delivers only events posted after subscribing. Earlier events are not
     * replayed.
     */
    private val subject: PublishSubject<Any> = PublishSubject.create()

    /**
     * Post an event which will be broadcasted to all the subscribers
     */
    fun post(event: Any) = subject.onNext(event)

    /**
     * Observe an event by passing the type of the event in order to filter
     */
    fun <T> observe(eventType: Class<T>): Observable<T> = subject.ofType(eventType)
}
