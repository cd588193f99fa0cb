/*
 * Copies ten SkinEditor fields into a Bundle and back, each under a fixed string key. save writes
 * the parent's state first and then these fields, while restore reads these fields and then the
 * parent's. Both methods use the same keys, so a key changed on only one side breaks the round
 * trip for that field.
 */
package com.norlavik.skineditorforminecraftpe.activities;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class SkinEditor$$Icepick<T extends SkinEditor> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.norlavik.skineditorforminecraftpe.activities.SkinEditor$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // With no saved bundle, as on a first launch, the fields keep their initial values and the
    // parent restore is skipped too.
    if (state == null) {
      return;
    }
    // Keys need not match field names: mAlexOrSteave uses AlexOrSteave and mStatePick uses
    // statePick.
    target.mAlexOrSteave = H.getBoolean(state, "AlexOrSteave");
    target.currentMode = H.getInt(state, "currentMode");
    target.mStatePick = H.getInt(state, "statePick");
    target.mParse = H.getIntegerArrayList(state, "mParse");
    target.mDecodeBitmap = H.getString(state, "mDecodeBitmap");
    target.countClick = H.getInt(state, "countClick");
    target.mDataList = H.getParcelableArrayList(state, "mDataList");
    target.mCurrentColor = H.getInt(state, "mCurrentColor");
    target.checkHeightScroll = H.getBoolean(state, "checkHeightScroll");
    target.showToolTipPreview = H.getBoolean(state, "showToolTipPreview");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "AlexOrSteave", target.mAlexOrSteave);
    H.putInt(state, "currentMode", target.currentMode);
    H.putInt(state, "statePick", target.mStatePick);
    H.putIntegerArrayList(state, "mParse", target.mParse);
    H.putString(state, "mDecodeBitmap", target.mDecodeBitmap);
    H.putInt(state, "countClick", target.countClick);
    H.putParcelableArrayList(state, "mDataList", target.mDataList);
    H.putInt(state, "mCurrentColor", target.mCurrentColor);
    H.putBoolean(state, "checkHeightScroll", target.checkHeightScroll);
    H.putBoolean(state, "showToolTipPreview", target.showToolTipPreview);
  }
}
