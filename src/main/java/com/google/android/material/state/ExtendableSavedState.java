/*
 * Saved view state that carries named Bundles next to the superclass state, so several components
 * can keep their own state under separate keys. writeToParcel writes the super state, then the
 * entry count, then every key and then every Bundle as two parallel arrays. The private Parcel
 * constructor reads them back in that same order and rebuilds the map. CREATOR is how the platform
 * restores an instance from a Parcel.
 */
package com.google.android.material.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {

  /**
   * The loader overload hands the class loader to AbsSavedState for unparceling the super state;
   * the one-argument form passes null.
   */
  public static final Creator<ExtendableSavedState> CREATOR =
      new ClassLoaderCreator<ExtendableSavedState>() {

        @Override
        public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
          return new ExtendableSavedState(in, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
          return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
          return new ExtendableSavedState[size];
        }
      };


  public final SimpleArrayMap<String, Bundle> states;

  private ExtendableSavedState(Parcel in, ClassLoader loader) {
    super(in, loader);
    int size = in.readInt();
    // Both arrays are sized from the count read first, so key i pairs again with Bundle i, as they
    // were written in writeToParcel.
    String[] keys = new String[size];
    in.readStringArray(keys);
    Bundle[] values = new Bundle[size];
    in.readTypedArray(values, Bundle.CREATOR);
    states = new SimpleArrayMap<>(size);
    for (int i = 0; i < size; i++) {
      states.put(keys[i], values[i]);
    }
  }

  public ExtendableSavedState(Parcelable superState) {
    super(superState);
    states = new SimpleArrayMap<>();
  }

  @Override
  public String toString() {
    return "ExtendableSavedState{"
        + Integer.toHexString(System.identityHashCode(this))
        + " states="
        + states
        + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    int size = states.size();
    dest.writeInt(size);
    String[] keys = new String[size];
    Bundle[] values = new Bundle[size];
    for (int i = 0; i < size; i++) {
      keys[i] = states.keyAt(i);
      values[i] = states.valueAt(i);
    }
    dest.writeStringArray(keys);
    dest.writeTypedArray(values, 0);
  }
}
