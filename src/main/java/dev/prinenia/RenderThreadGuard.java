package dev.prinenia;

/**
 * Tracks when the async plugin-registration worker is inside a plugin's
 * registration call, and when client dispatch is active, so that calls into
 * Minecraft's event loop from that worker can be refused.
 */
public final class RenderThreadGuard {
    private static final ThreadLocal<Scope> SCOPE = new ThreadLocal<>();
    /**
     * This flag is process-wide, unlike the per-thread scope. It is volatile so the worker thread
     * sees writes made by whichever thread toggles it.
     */
    private static volatile boolean clientDispatch;

    private RenderThreadGuard() {
    }

    /**
     * Opens a plugin-registration region on the current thread. Regions nest;
     * each call must be matched by {@link #exitPluginRegistration}.
     */
    public static void enterPluginRegistration() {
        // The new frame links to the current one, so an inner exit restores the outer region
        // instead of ending it.
        SCOPE.set(new Scope(SCOPE.get()));
    }

    public static void exitPluginRegistration() {
        Scope current = SCOPE.get();
        // An exit without a matching enter is ignored rather than failing.
        if (current == null) {
            return;
        }
        if (current.parent == null) {
            // When the outermost frame closes, the entry is removed instead of set to null, so the
            // thread-local holds nothing afterwards.
            SCOPE.remove();
        } else {
            SCOPE.set(current.parent);
        }
    }

    /**
     * True while the current thread is inside a region opened by
     * {@link #enterPluginRegistration}.
     */
    public static boolean isAsyncWorkerInPluginScope() {
        return SCOPE.get() != null;
    }

    public static void enterClientDispatch() {
        clientDispatch = true;
    }

    public static void exitClientDispatch() {
        clientDispatch = false;
    }

    public static boolean isClientDispatch() {
        return clientDispatch;
    }

    /**
     * Turns a plugin's event-loop drain inside a plugin-registration region
     * into a registration fault.
     */
    public static void refuseQueueDrain(String operation) {
        if (isAsyncWorkerInPluginScope()) {
            throw new OffThreadClientExecutorException(operation);
        }
    }

    /**
     * Turns a client-thread executor call inside a plugin-registration region
     * into a registration fault, but only while client dispatch is active.
     */
    public static void checkClientThreadExecutor(String operation) {
        // Both conditions must hold. The scope is checked per thread, but the dispatch flag is
        // shared by all threads.
        if (isAsyncWorkerInPluginScope() && clientDispatch) {
            throw new OffThreadClientExecutorException(operation);
        }
    }

    /**
     * Registration fault raised when a plugin reaches Minecraft's event loop
     * from the async plugin-registration thread.
     */
    public static final class OffThreadClientExecutorException extends RuntimeException {
        private OffThreadClientExecutorException(String operation) {
            super("A JEI plugin tried to " + operation + " from Minecraft's event loop on the async "
                    + "plugin-registration thread (" + Thread.currentThread().getName() + "). Any task run there "
                    + "may belong to the render thread. Failing this plugin so it is re-run on the client thread.");
        }
    }

    /** One level per nested registration; the outer frame tears the region down. */
    private static final class Scope {
        private final Scope parent;

        private Scope(Scope parent) {
            this.parent = parent;
        }
    }
}
