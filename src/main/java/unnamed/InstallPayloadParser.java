package unnamed;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Reads the install payload: a UTF-8 JSON object whose "install_token" is a non-blank string. */
public final class InstallPayloadParser {
    private InstallPayloadParser() {
    }

    /** Returns null when the payload is not such an object. */
    public static InstallPayload parse(byte[] payload) {
        try {
            String token = new JSONObject(new String(payload, StandardCharsets.UTF_8)).optString("install_token", "").trim();
            return token.isEmpty() ? null : new InstallPayload(token);
        } catch (Exception e) {
            return null;
        }
    }
}
