/*
 * Callback that receives an event type along with an accompanying object.
 */
package app.log;

interface EventSubscriber {
    void onEvent(EventType type, Object object);
}
