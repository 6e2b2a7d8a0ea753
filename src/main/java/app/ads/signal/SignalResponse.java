/*
 * Parses one JSON object from a JsonReader into a params string and a Bundle of string signals,
 * and may copy start and end times onto the request. The constructor accepts the fields in any
 * order, skips unknown ones, and only after closing the object copies the collected dictionary
 * into signals. The timing values are written to request.y only when the ConfigHolder flag mv.S1
 * is true and both request and request.y are non-null.
 */
package app.ads.signal;

import android.os.Bundle;
import android.util.JsonReader;

import com.google.android.gms.internal.ads.de0;
import com.google.android.gms.internal.ads.mv;
import com.google.android.gms.internal.ads.vs1;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import config.ConfigHolder;

public final class SignalResponse {
    public final String params;
    public Bundle signals = new Bundle();
    /**
     * Stays -1 unless the JSON carries start_time, and that -1 is what gets written to request.y
     * when the key is missing.
     */
    private long startTime = -1;
    private long endTime = -1;
    public de0 request;
    public String label;

    /**
     * Consumes exactly one JSON object, so the reader must be positioned at an object start or
     * beginObject throws.
     */
    public SignalResponse(final JsonReader jsonReader, de0 request) throws IOException {
        this.request = request;
        Map<String, String> dict = new HashMap<String, String>();
        String params = "";
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            // A null name is mapped to the empty string because switching on a null String throws
            // NullPointerException; it then reaches default and its value is skipped.
            switch (name != null ? name : "") {
                case "params":
                    params = jsonReader.nextString();
                    break;
                case "signal_dictionary":
                    // A repeated signal_dictionary key replaces the earlier map instead of merging
                    // with it.
                    dict = new HashMap<>();
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        // nextString also returns numbers as text but throws on nested objects,
                        // arrays, booleans and nulls; a repeated inner key keeps its last value.
                        dict.put(jsonReader.nextName(), jsonReader.nextString());
                    }
                    jsonReader.endObject();
                    break;
                case "start_time":
                    startTime = jsonReader.nextLong();
                    break;
                case "end_time":
                    endTime = jsonReader.nextLong();
                    break;
                default:
                    // skipValue consumes a whole nested value, keeping the reader aligned on the
                    // next name.
                    jsonReader.skipValue();
            }
        }
        // Remains the empty string when params is absent.
        this.params = params;
        // Closes the object opened at the top, leaving the reader just past it.
        jsonReader.endObject();


        for (Map.Entry<String, String> pair : dict.entrySet()) {
            if (pair.getKey() != null && pair.getValue() != null) this.signals.putString(pair.getKey(), pair.getValue());
        }
        // When this flag is false, or request or request.y is null, the parsed times are simply
        // dropped.
        if(((Boolean)ConfigHolder.getFlags().a(mv.S1)).booleanValue()){
           if(this.request!=null){
               if(this.request.y!=null){
                   this.request.y.putLong(vs1.GET_SIGNALS_SDKCORE_START.a(),startTime);
                   this.request.y.putLong(vs1.GET_SIGNALS_SDKCORE_END.a(),endTime);
               }

           }
        }

    }
}
