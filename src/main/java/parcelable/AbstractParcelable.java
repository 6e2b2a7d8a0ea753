package parcelable;

import android.os.Parcelable;

/**
 * Base of the Parcelables written with ParcelWriter.
 */
public abstract class AbstractParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
