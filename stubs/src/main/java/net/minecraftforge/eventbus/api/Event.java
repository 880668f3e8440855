/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.eventbus.api;

/**
 * Base of every event posted on a bus. Any event can be cancelled, which stops later listeners
 * that do not ask for cancelled events and tells the poster to skip the action. The result is a
 * three-way answer (deny, default, allow) some posters read.
 */
public class Event {
    private boolean canceled;
    private Result result = Result.DEFAULT;

    /** Creates an event that is not cancelled and has the default result. */
    public Event() {
    }

    /** True once a listener has cancelled the event. */
    public boolean isCanceled() {
        return canceled;
    }

    /** Cancels or un-cancels the event. */
    public void setCanceled(boolean cancel) {
        this.canceled = cancel;
    }

    /** The answer set by listeners, DEFAULT if none. */
    public Result getResult() {
        return result;
    }

    /** Sets the answer the poster reads. */
    public void setResult(Result value) {
        this.result = value;
    }

    /** A listener's answer to an event that asks for one. */
    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }
}
