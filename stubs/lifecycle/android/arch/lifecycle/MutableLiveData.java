// Stand-in for android.arch.lifecycle (not served here): only what the support library 28.0.0 calls.
package android.arch.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void setValue(T value) { super.setValue(value); }
}
