package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Helper for accessing features in {@link Parcelable}.
 */
@Deprecated
public final class ParcelableCompat {

    /**
     * @param reader A parcel reader to get an object from a parcel
     * @return A parcelable creator
     */
    @Deprecated
    public static <T> Parcelable.Creator<T> createCreator(ParcelReader<T> reader) {
        return new ParcelableCreatorAdapter<>(reader);
    }

    /**
     * The one-argument createFromParcel passes a null loader, so the reader must accept null.
     */
    static class ParcelableCreatorAdapter<T> implements Parcelable.ClassLoaderCreator<T> {
        private final ParcelReader<T> reader;

        ParcelableCreatorAdapter(ParcelReader<T> reader) {
            this.reader = reader;
        }

        @Override
        public T createFromParcel(Parcel parcel) {
            // A null loader here means no explicit class loader was supplied.
            return reader.createFromParcel(parcel, null);
        }

        @Override
        public T[] newArray(int size) {
            return reader.newArray(size);
        }

        @Override
        public T createFromParcel(Parcel parcel, ClassLoader loader) {
            return reader.createFromParcel(parcel, loader);
        }
    }
}
