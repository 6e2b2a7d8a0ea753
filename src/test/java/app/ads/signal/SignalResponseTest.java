/*
 * Parses a fixed signal JSON into SignalResponse and checks that the start and end times reach the
 * owner only when the mv.S1 flag is on. The flag lives in global config, so it is reset after each
 * test to keep other tests from seeing it.
 */
package app.ads.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.JsonReader;

import com.google.android.gms.internal.ads.de0;
import com.google.android.gms.internal.ads.mv;
import com.google.android.gms.internal.ads.vs1;

import java.io.StringReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import config.ConfigHolder;

@RunWith(RobolectricTestRunner.class)
public class SignalResponseTest {
    /**
     * The dictionary has two entries, so size() is 2; extra holds nested values that the parser
     * must get past, and start_time 100 and end_time 250 are the times expected further down.
     */
    private static final String JSON = "{\"params\":\"p=1\",\"extra\":[1,{\"a\":2}],"
            + "\"signal_dictionary\":{\"sig\":\"v\",\"ms\":\"42\"},\"start_time\":100,\"end_time\":250}";

    private static SignalResponse parse(de0 owner) throws Exception {
        return new SignalResponse(new JsonReader(new StringReader(JSON)), owner);
    }

    @After
    public void resetFlag() {
        ConfigHolder.getFlags().set(mv.S1, Boolean.FALSE);
    }

    @Test
    public void parsesAndRecordsTimesOnlyWhenFlagged() throws Exception {
        de0 owner = new de0();
        SignalResponse response = parse(owner);
        assertEquals("p=1", response.params);
        assertEquals(2, response.signals.size());
        assertEquals("42", response.signals.getString("ms"));
        // With the flag off, parsing records nothing in the owner.
        assertTrue(owner.y.isEmpty());

        // The same owner is parsed into again, so its times come from this second parse alone.
        ConfigHolder.getFlags().set(mv.S1, Boolean.TRUE);
        parse(owner);
        assertEquals(100L, owner.y.getLong(vs1.GET_SIGNALS_SDKCORE_START.a()));
        assertEquals(250L, owner.y.getLong(vs1.GET_SIGNALS_SDKCORE_END.a()));
    }
}
