// Stand-in for the ads SDK's flag store.
package config;

import com.google.android.gms.internal.ads.mv;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigHolder {
    private static final Flags FLAGS = new Flags();

    private ConfigHolder() {}

    public static Flags getFlags() {
        return FLAGS;
    }

    public static final class Flags {
        private final Map<mv, Object> values = new ConcurrentHashMap<>();

        /** The flag's value: the one set, else its default. */
        public Object a(mv flag) {
            return values.getOrDefault(flag, flag.defaultValue);
        }

        public void set(mv flag, Object value) {
            values.put(flag, value);
        }
    }
}
