// Stand-in for android.arch.lifecycle (not served here): only what the support library 28.0.0 calls.
package android.arch.lifecycle;

public class ViewModelProvider {
    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final ViewModelStore mStore;
    private final Factory mFactory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        mStore = store;
        mFactory = factory;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        // Keys by the plain class name here, whereas the library keys by a default-key prefix plus
        // the canonical name and throws for local or anonymous classes.
        String key = modelClass.getName();
        ViewModel vm = mStore.mMap.get(key);
        if (!modelClass.isInstance(vm)) {
            vm = mFactory.create(modelClass);
            mStore.mMap.put(key, vm);
        }
        return (T) vm;
    }
}
