/*
 * Saves and restores the two @State fields of SavedSkinsActivity, selectedIds and mItems, into a
 * Bundle through the helper H, which is built with this class's name and the BUNDLERS map. Save
 * and restore use the same two key names, so what save writes, restore reads back.
 */
package com.norlavik.skineditorforminecraftpe.activities;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class SavedSkinsActivity$$Icepick<T extends com.norlavik.skineditorforminecraftpe.activities.SavedSkinsActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("com.norlavik.skineditorforminecraftpe.activities.SavedSkinsActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle returns at once, so both fields keep the values they already have.
    if (state == null) return;
    target.selectedIds = H.getIntegerArrayList(state, "selectedIds");
    target.mItems = H.getParcelableArrayList(state, "mItems");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putIntegerArrayList(state, "selectedIds", target.selectedIds);
    H.putParcelableArrayList(state, "mItems", target.mItems);
  }
}
