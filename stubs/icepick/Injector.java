// Stand-in for Icepick's icepick.Injector: the base of the $$Icepick injectors and their bundle helper.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

public class Injector {

    public static class Object<T> {
        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }

    // Reads and writes each field under baseKey + field name.
    public static class Helper {
        private final String mBaseKey;

        public Helper(String baseKey, Map<String, Bundler<?>> bundlers) {
            // The bundlers map is ignored, so fields that Icepick would save through a custom
            // Bundler get no handling here.
            mBaseKey = baseKey;
        }

        public boolean getBoolean(Bundle state, String key) {
            return state.getBoolean(mBaseKey + key);
        }

        public int getInt(Bundle state, String key) {
            return state.getInt(mBaseKey + key);
        }

        public String getString(Bundle state, String key) {
            return state.getString(mBaseKey + key);
        }

        public ArrayList<Integer> getIntegerArrayList(Bundle state, String key) {
            return state.getIntegerArrayList(mBaseKey + key);
        }

        public <T extends Parcelable> ArrayList<T> getParcelableArrayList(Bundle state, String key) {
            return state.getParcelableArrayList(mBaseKey + key);
        }

        public void putBoolean(Bundle state, String key, boolean value) {
            state.putBoolean(mBaseKey + key, value);
        }

        public void putInt(Bundle state, String key, int value) {
            state.putInt(mBaseKey + key, value);
        }

        public void putString(Bundle state, String key, String value) {
            state.putString(mBaseKey + key, value);
        }

        public void putIntegerArrayList(Bundle state, String key, ArrayList<Integer> value) {
            state.putIntegerArrayList(mBaseKey + key, value);
        }

        public void putParcelableArrayList(Bundle state, String key, ArrayList<? extends Parcelable> value) {
            state.putParcelableArrayList(mBaseKey + key, value);
        }
    }
}
