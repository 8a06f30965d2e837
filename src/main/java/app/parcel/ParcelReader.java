/*
 * Rebuilds T from a Parcel with a class loader and allocates T arrays.
 */
package app.parcel;

import android.os.Parcel;

@Deprecated
public interface ParcelReader<T> {
    T createFromParcel(Parcel parcel, ClassLoader loader);
    T[] newArray(int size);
}
