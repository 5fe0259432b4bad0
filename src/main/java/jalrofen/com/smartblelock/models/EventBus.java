/*
 * Holds one empty marker class, FinishEvent, distinct from CoreEvents.FinishEvent.
 */
package jalrofen.com.smartblelock.models;

public class EventBus {

    public static class FinishEvent {}

}
