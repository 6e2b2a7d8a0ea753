/*
 * Parses a size-prefixed record of numbered fields from a Parcel into a LabelCount, skipping
 * fields it does not know.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import parcelable.ParcelWriter;

/**
 * Reads back the record LabelCount.writeToParcel writes: field 1 the label, field 2 the count.
 */
public final class LabelCountCreator implements Parcelable.Creator<LabelCount> {
    @Override
    public LabelCount createFromParcel(Parcel in) {
        if (in.readInt() != ParcelWriter.HEADER_ID) throw new IllegalArgumentException("not a record");
        int size = in.readInt();
        int end = in.dataPosition() + size;
        String label = null;
        int count = 0;
        while (in.dataPosition() < end) {
            int id = in.readInt();
            int fieldSize = in.readInt();
            // Each field is jumped past by its declared size, so unknown ids or unread bytes never
            // shift the next read.
            int next = in.dataPosition() + fieldSize;
            if (id == 1 && fieldSize > 0) label = in.readString();
            else if (id == 2) count = in.readInt();
            in.setDataPosition(next);
        }
        // Leaves the parcel at the record's declared end even when the last field ran past it.
        in.setDataPosition(end);
        return new LabelCount(label, count);
    }

    @Override
    public LabelCount[] newArray(int size) {
        return new LabelCount[size];
    }
}
