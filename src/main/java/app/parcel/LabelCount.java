/*
 * Holds an immutable label and count pair that can travel in a Parcel. writeToParcel writes the
 * label as field 1 and the count as field 2, between a header that ParcelWriter begins and
 * finishes. CREATOR rebuilds instances on the reading side.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import parcelable.AbstractParcelable;
import parcelable.ParcelWriter;

public final class LabelCount extends AbstractParcelable {
    public static final Parcelable.Creator<LabelCount> CREATOR = new LabelCountCreator();
    private final String label;
    private final int count;

    public LabelCount(String label, int count) {
        this.label = label;
        this.count = count;
    }

    public final int getCount() {
        return count;
    }

    public final String getLabel() {
        return label;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
      // start is kept so finishHeader can close the section begun here, so every field must be
      // written between the two calls.
      int start = ParcelWriter.beginHeader(dest);
        ParcelWriter.writeString(dest, 1, label, false);
      ParcelWriter.writeInt(dest, 2, count);
      ParcelWriter.finishHeader(dest, start);
    }
}
