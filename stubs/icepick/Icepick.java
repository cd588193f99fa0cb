// Stand-in for Icepick's runtime (icepick.Icepick): finds the checked-in <Target>$$Icepick injector and runs it.
package icepick;

import android.os.Bundle;

public class Icepick {

    public static <T> void saveInstanceState(T target, Bundle state) {
        injector(target).save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        injector(target).restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static <T> Injector.Object<T> injector(T target) {
        try {
            // Icepick falls back to a superclass's injector; here a missing one throws.
            Class<?> cls = Class.forName(target.getClass().getName() + "$$Icepick", true,
                    target.getClass().getClassLoader());
            return (Injector.Object<T>) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
