package parcelable;

import android.os.Parcel;

/**
 * Writes a record of numbered fields. Every field, and the record itself, is an int id, an int
 * byte size and then its data, so a reader can skip what it does not know.
 */
public final class ParcelWriter {
    /** Id of the record header. */
    public static final int HEADER_ID = 0x4F45;

    private ParcelWriter() {}

    /** Returns the position where the record's data starts, for finishHeader. */
    public static int beginHeader(Parcel dest) {
        return beginField(dest, HEADER_ID);
    }

    public static void finishHeader(Parcel dest, int start) {
        finishField(dest, start);
    }

    /** A null value is written as an empty field when allowNull, else left out. */
    public static void writeString(Parcel dest, int id, String value, boolean allowNull) {
        if (value == null) {
            if (allowNull) finishField(dest, beginField(dest, id));
            return;
        }
        int start = beginField(dest, id);
        dest.writeString(value);
        finishField(dest, start);
    }

    public static void writeInt(Parcel dest, int id, int value) {
        dest.writeInt(id);
        dest.writeInt(4);
        dest.writeInt(value);
    }

    private static int beginField(Parcel dest, int id) {
        dest.writeInt(id);
        dest.writeInt(0);
        return dest.dataPosition();
    }

    private static void finishField(Parcel dest, int start) {
        int end = dest.dataPosition();
        dest.setDataPosition(start - 4);
        dest.writeInt(end - start);
        dest.setDataPosition(end);
    }
}
