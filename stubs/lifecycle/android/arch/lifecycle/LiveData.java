// Stand-in for android.arch.lifecycle (not served here): only what the support library 28.0.0 calls.
package android.arch.lifecycle;

import java.util.ArrayList;
import java.util.List;

public abstract class LiveData<T> {
    private final List<Observer<? super T>> mObservers = new ArrayList<>();
    private T mData;

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        mObservers.add(observer);
        if (mObservers.size() == 1) onActive();
    }

    public void removeObserver(Observer<? super T> observer) {
        if (mObservers.remove(observer) && mObservers.isEmpty()) onInactive();
    }

    protected void setValue(T value) {
        mData = value;
        // Calls every observer, unlike the library, which skips observers whose owner is inactive.
        for (Observer<? super T> o : new ArrayList<>(mObservers)) o.onChanged(value);
    }

    public T getValue() { return mData; }

    protected void onActive() { }

    protected void onInactive() { }
}
