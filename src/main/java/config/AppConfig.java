/*
 * Each public constant is a typed handle on one stored value: a key, a default, and a flag that
 * sends reads and writes either to Settings.System, through the application's content resolver, or
 * to the private preferences of SharedPrefs. Reads never fail on a missing key; they return the
 * handle's default. Both paths get their context or preferences from SharedPrefs, so
 * SharedPrefs.init must have run before any get or set. Booleans kept in Settings.System are
 * stored as the ints 0 and 1.
 */
package config;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * The app's settings. Those that code observes through Settings.System.getUriFor(key) live in
 * Settings.System, where other programs see them too; the rest live in SharedPrefs. A setting
 * that callers name twice is one object under both names.
 */
public final class AppConfig {

    /** 0 both screens, 1 main screen only, 2 second screen only. */
    public static final IntSetting screenMode = new IntSetting("tcc_screen_mode", 0, true);
    /**
     * The same object as screenMode, so reads and writes through either name reach the same key.
     */
    public static final IntSetting SCREEN_MODE = screenMode;
    /** 0 ABXY, 1 Xbox, 2 Pro. */
    public static final IntSetting controllerMode = new IntSetting("tcc_controller_mode", 0, true);
    public static final IntSetting CONTROLLER_MODE = controllerMode;
    /** 0 off, 1 on, 2 on with share. */
    public static final IntSetting focusLock = new IntSetting("tcc_focus_lock_mode", 0, true);
    public static final IntSetting focusLockMode = focusLock;
    /** 0 normal, 1 high performance, 2 overclock. */
    public static final IntSetting performanceSetting = new IntSetting("tcc_performance_mode", 0, true);
    /** 0 off, 1 silent, 4 super, 5 turbo, 6 custom. */
    public static final IntSetting fanMode = new IntSetting("tcc_fan_mode", 0, true);
    public static final BooleanSetting chargingSeparationSetting = new BooleanSetting("tcc_flag", false, true);
    public static final BooleanSetting forceLandscapeSetting = new BooleanSetting("tcc_alt_flag", false, true);
    /** "left,right", each 1 for on. */
    public static final StringSetting joystickLightEnabled = new StringSetting("tcc_joystick_light_enabled", "0,0", true);
    /** "open-" or "close-" and a time. */
    public static final StringSetting navigationSetting = new StringSetting("tcc_navigation_state", "", true);

    /**
     * The settings from here on pass false for system and live only in SharedPrefs.
     */
    public static final IntSetting lockScreenMode = new IntSetting("lock_screen_mode", 0, false);
    public static final IntSetting mainScreenState = new IntSetting("main_screen_state", 0, false);
    public static final IntSetting fanModeOptions = new IntSetting("fan_mode_options", 0, false);
    public static final IntSetting fanSpeed = new IntSetting("fan_speed", 0, false);
    public static final BooleanSetting modeAEnabled = new BooleanSetting("mode_a_enabled", true, false);
    public static final BooleanSetting modeBEnabled = new BooleanSetting("mode_b_enabled", false, false);
    /** 0 to 100. */
    public static final BrightnessSetting brightnessSetting = new BrightnessSetting("brightness", 50);
    /** Packages, comma separated, that cleaning never stops. */
    public static final StringSetting FORCE_STOP_WHITELIST = new StringSetting("force_stop_whitelist", "", false);

    /**
     * Goes through the application context stored in SharedPrefs, which is null until
     * SharedPrefs.init runs.
     */
    private static ContentResolver resolver() {
        return SharedPrefs.context().getContentResolver();
    }

    /** A setting's key and where it lives: Settings.System when system, else SharedPrefs. */
    public abstract static class Setting {
        /**
         * Package-private so the subclasses read them directly; both are fixed at construction.
         */
        final String key;
        final boolean system;

        Setting(String key, boolean system) {
            this.key = key;
            this.system = system;
        }

        public String key() {
            return key;
        }

        public String getKey() {
            return key;
        }
    }

    public static class IntSetting extends Setting {
        private final int defaultValue;

        IntSetting(String key, int defaultValue, boolean system) {
            super(key, system);
            this.defaultValue = defaultValue;
        }

        public String settingKey() {
            return key;
        }

        /**
         * Settings.System.getInt returns the default when the key is missing or its value is not
         * an integer. SharedPreferences.getInt returns it when the key is missing.
         */
        public int get() {
            return system ? Settings.System.getInt(resolver(), key, defaultValue)
                    : SharedPrefs.prefs().getInt(key, defaultValue);
        }

        public int value() {
            return get();
        }

        public int currentValue() {
            return get();
        }

        public int getValue() {
            return get();
        }

        /**
         * On the system path the write goes through the content resolver, which notifies observers
         * of Settings.System.getUriFor(key), as ForceLandscapeQsItem relies on.
         */
        public void set(int value) {
            if (system) {
                Settings.System.putInt(resolver(), key, value);
            } else {
                // apply() updates the in-memory preferences at once and writes the file in the
                // background, so a get right after sees the new value.
                SharedPrefs.prefs().edit().putInt(key, value).apply();
            }
        }

        public void setValue(int value) {
            set(value);
        }
    }

    /**
     * Always stored in SharedPrefs; saveBrightness and loadBrightness are set and get under other
     * names.
     */
    public static final class BrightnessSetting extends IntSetting {
        BrightnessSetting(String key, int defaultValue) {
            super(key, defaultValue, false);
        }

        public void saveBrightness(int value) {
            set(value);
        }

        public int loadBrightness() {
            return get();
        }
    }

    public static final class BooleanSetting extends Setting {
        private final boolean defaultValue;

        BooleanSetting(String key, boolean defaultValue, boolean system) {
            super(key, system);
            this.defaultValue = defaultValue;
        }

        public boolean getValue() {
            // Only a stored 1 reads as true. With default false, a missing key reads as 0 and
            // gives false, a stored 1 gives true, and a stored 2 gives false.
            return system ? Settings.System.getInt(resolver(), key, defaultValue ? 1 : 0) == 1
                    : SharedPrefs.prefs().getBoolean(key, defaultValue);
        }

        public void set(boolean value) {
            if (system) {
                Settings.System.putInt(resolver(), key, value ? 1 : 0);
            } else {
                SharedPrefs.prefs().edit().putBoolean(key, value).apply();
            }
        }

        public void setValue(boolean value) {
            set(value);
        }
    }

    public static final class StringSetting extends Setting {
        private final String defaultValue;

        StringSetting(String key, String defaultValue, boolean system) {
            super(key, system);
            this.defaultValue = defaultValue;
        }

        public String getValue() {
            // Settings.System.getString takes no default and returns null for a missing key, so
            // null is mapped to the default below. For example, an unset joystickLightEnabled
            // reads as "0,0".
            String value = system ? Settings.System.getString(resolver(), key)
                    : SharedPrefs.prefs().getString(key, defaultValue);
            return value != null ? value : defaultValue;
        }

        public String value() {
            return getValue();
        }

        public String getString() {
            return getValue();
        }

        public void setValue(String value) {
            if (system) {
                Settings.System.putString(resolver(), key, value);
            } else {
                SharedPrefs.prefs().edit().putString(key, value).apply();
            }
        }
    }
}
