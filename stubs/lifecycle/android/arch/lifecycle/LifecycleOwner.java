// Stand-in for android.arch.lifecycle (not served here): only what the support library 28.0.0 calls.
package android.arch.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
