/*
 * Parsed settings reply. isSuccess reads only the flag, while isValid also needs data, so check
 * isValid before calling getSettings.
 */
package unnamed;

import com.qualatix.model.SettingsData;

/** get_settings reply. */
public class SettingsResponse {
    public boolean success;
    public String message;
    public SettingsData data;

    public boolean isSuccess() { return success; }
    public boolean isValid() { return success && data != null; }
    public SettingsData getSettings() { return data; }
}
