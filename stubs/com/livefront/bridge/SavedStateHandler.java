// Stand-in for livefront Bridge's com.livefront.bridge.SavedStateHandler.
package com.livefront.bridge;

import android.os.Bundle;

public interface SavedStateHandler {
    void restoreInstanceState(Object target, Bundle state);

    void saveInstanceState(Object target, Bundle state);
}
