// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.eventbus.api;

public class Event {
    /**
     * Forge's own Event.Result also has ALLOW; this stub has only DENY and DEFAULT.
     */
    public enum Result {
        DENY,
        DEFAULT
    }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event() {
    }

    public boolean isCancelable() {
        return marked(Cancelable.class);
    }

    private boolean marked(Class<? extends java.lang.annotation.Annotation> marker) {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(marker)) return true;
        }
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getName());
        }
        canceled = cancel;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result value) {
        result = value;
    }
}
