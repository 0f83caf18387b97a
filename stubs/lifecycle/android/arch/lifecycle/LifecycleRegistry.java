// Stand-in for android.arch.lifecycle (not served here): only what the support library 28.0.0 calls.
package android.arch.lifecycle;

public class LifecycleRegistry extends Lifecycle {
    private State mState = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner provider) { }

    public void handleLifecycleEvent(Event event) {
        switch (event) {
            case ON_CREATE: case ON_STOP: mState = State.CREATED; break;
            case ON_START: case ON_PAUSE: mState = State.STARTED; break;
            case ON_RESUME: mState = State.RESUMED; break;
            case ON_DESTROY: mState = State.DESTROYED; break;
            // ON_ANY leaves the state unchanged here, unlike the library, which throws
            // IllegalArgumentException.
            default: break;
        }
    }

    public void markState(State state) { mState = state; }

    @Override
    public State getCurrentState() { return mState; }
}
