/*
 * Sends a LabelCount through a Parcel and back, and checks that its label and count survive.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LabelCountTest {
    @Test
    public void readsBackWhatItWrites() {
        Parcel parcel = Parcel.obtain();
        new LabelCount("Rose brush", 7).writeToParcel(parcel, 0);
        // The int written after the object must still come next once it is read, so
        // createFromParcel reads exactly what writeToParcel wrote.
        parcel.writeInt(99);
        parcel.setDataPosition(0);
        LabelCount back = LabelCount.CREATOR.createFromParcel(parcel);
        assertEquals("Rose brush", back.getLabel());
        assertEquals(7, back.getCount());
        assertEquals(99, parcel.readInt());
        parcel.recycle();
    }
}
