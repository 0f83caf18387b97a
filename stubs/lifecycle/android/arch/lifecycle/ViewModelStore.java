// Stand-in for android.arch.lifecycle (not served here): only what the support library 28.0.0 calls.
package android.arch.lifecycle;

import java.util.HashMap;

public class ViewModelStore {
    final HashMap<String, ViewModel> mMap = new HashMap<>();

    public final void clear() {
        for (ViewModel vm : mMap.values()) vm.onCleared();
        mMap.clear();
    }
}
