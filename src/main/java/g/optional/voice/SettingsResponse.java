/*
 * Gson-style shape of the settings server's answer, with the settings and vidInfo kept as raw JSON
 * objects.
 */
package g.optional.voice;

import com.google.gson.JsonObject;

/** The settings server's answer: {"message":"success","body":{"settings":{…},"vidInfo":{…}}}. */
public class SettingsResponse {

    public String message;
    public Body body;

    /**
     * Only the exact lowercase word counts; a null message gives false rather than an exception.
     */
    public boolean isSuccess() {
        return "success".equals(message);
    }

    public static class Body {

        public JsonObject settings;
        public JsonObject vidInfo;
    }
}
