/*
 * Keeps an installation record and an encrypted access credential in one private SharedPreferences
 * file, chosen by the constructor's kind. createInstallation returns the record that
 * getInstallation finds, or writes a fresh id, version and origin and reads them back.
 * recordVersion adds last-seen and previous versions, which getInstallation folds into the same
 * Installation. Credentials sit under credential_v1 as Base64 of a versioned AES-GCM blob whose
 * key lives in the Android keystore; encryptCredential builds that format, and getCredential
 * decrypts it, checks it and discards bad entries. Instance methods are synchronized so reads and
 * edits of the preferences do not interleave.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Objects;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class InstallationStore {
    public final SharedPreferences preferences;

    /**
     * Kind 1 selects the "analytics_identity" file; every other value, 0 included, selects
     * "affiliate_installation".
     */
    public InstallationStore(Context context, int kind) {
        switch (kind) {
            case 1:
                this.preferences = context.getApplicationContext().getSharedPreferences("analytics_identity", Context.MODE_PRIVATE);
                return;
            default:
                this.preferences = context.getApplicationContext().getSharedPreferences("affiliate_installation", Context.MODE_PRIVATE);
                return;
        }
    }

    /**
     * Returns null unless the id passes InstallIds.isValidId and a version name, a positive
     * version code and an origin are all present after trimming. A missing string counts as empty.
     * The optional fields are read leniently, so one that is blank or invalid becomes null instead
     * of voiding the whole record.
     */
    public final synchronized Installation getInstallation() {
        String str = this.preferences.getString("analytics_installation_id", null);
        String strTrim = "";
        if (str == null) {
            str = "";
        }
        String installationId = StringsKt.trim((CharSequence) str).toString();
        if (!InstallIds.isValidId(installationId)) {
            return null;
        }
        String versionNameRaw = this.preferences.getString("install_version_name", null);
        if (versionNameRaw == null) {
            versionNameRaw = "";
        }
        String versionName = StringsKt.trim((CharSequence) versionNameRaw).toString();
        String originRaw = this.preferences.getString("install_origin", null);
        if (originRaw != null) {
            strTrim = StringsKt.trim((CharSequence) originRaw).toString();
        }
        int installVersionCode = this.preferences.getInt("install_version_code", 0);
        // Example: name "1.4.1", code 46 and origin "fresh_install" pass; a missing code reads as
        // the getInt default 0 and the method returns null.
        if (versionName.length() > 0 && installVersionCode > 0 && strTrim.length() > 0) {
            String lastSeenRaw = this.preferences.getString("last_seen_version_name", null);
            if (lastSeenRaw == null) {
                lastSeenRaw = "";
            }
            String lastSeenName = StringsKt.trim((CharSequence) lastSeenRaw).toString();
            int lastSeenVersionCode = this.preferences.getInt("last_seen_version_code", 0);
            String previousName = this.preferences.getString("previous_version_name", null);
            if (previousName != null && (previousName = StringsKt.trim((CharSequence) previousName).toString()) != null && previousName.length() <= 0) {
                previousName = null;
            }
            int previousVersionCode = this.preferences.getInt("previous_version_code", 0);
            AppVersion installVersion = new AppVersion(versionName, installVersionCode);
            // A last-seen or previous version needs both a non-blank name and a positive code; if
            // either is missing, that AppVersion is null.
            AppVersion lastSeenVersion = (lastSeenName.length() <= 0 || lastSeenVersionCode <= 0) ? null : new AppVersion(lastSeenName, lastSeenVersionCode);
            AppVersion previousVersion = (previousName == null || previousVersionCode <= 0) ? null : new AppVersion(previousName, previousVersionCode);
            String firstOpenEventId = this.preferences.getString("first_open_event_id", null);
            // Event ids must pass InstallIds.isValidId, while previous_version_name and
            // upgrade_key only need to be non-blank.
            if (firstOpenEventId != null && (firstOpenEventId = StringsKt.trim((CharSequence) firstOpenEventId).toString()) != null && !InstallIds.isValidId(firstOpenEventId)) {
                firstOpenEventId = null;
            }
            boolean firstOpenQueued = this.preferences.getBoolean("first_open_queued", false);
            String upgradeKey = this.preferences.getString("upgrade_key", null);
            if (upgradeKey != null && (upgradeKey = StringsKt.trim((CharSequence) upgradeKey).toString()) != null && upgradeKey.length() <= 0) {
                upgradeKey = null;
            }
            String upgradeEventId = this.preferences.getString("upgrade_event_id", null);
            if (upgradeEventId != null && (upgradeEventId = StringsKt.trim((CharSequence) upgradeEventId).toString()) != null && !InstallIds.isValidId(upgradeEventId)) {
                upgradeEventId = null;
            }
            return new Installation(installationId, installVersion, lastSeenVersion, previousVersion, strTrim, firstOpenEventId, firstOpenQueued, upgradeKey, upgradeEventId);
        }
        return null;
    }

    /**
     * Always writes the current version as last seen. It writes the previous version only when
     * appVersion is not null, so a null leaves any earlier previous version in place. commit
     * writes synchronously, so a getInstallation call right after sees the new values.
     */
    public final synchronized void recordVersion(AppVersion currentVersion, AppVersion appVersion) {
        SharedPreferences.Editor editorPutInt = this.preferences.edit().putString("last_seen_version_name", currentVersion.name).putInt("last_seen_version_code", currentVersion.versionCode);
        if (appVersion != null) {
            editorPutInt.putString("previous_version_name", appVersion.name).putInt("previous_version_code", appVersion.versionCode);
        }
        editorPutInt.commit();
    }

    /**
     * Returns a Credential only when the token has the expected shape, installation_public_id
     * parses as a UUID and expires_at_ms is strictly after now. Any other outcome, including a
     * decryption or JSON error, removes credential_v1 and returns null, so a bad or expired
     * credential is read once and then gone.
     */
    public final synchronized Credential getCredential(long now) {
        String str = this.preferences.getString("credential_v1", null);
        if (str == null) {
            return null;
        }
        try {
            // If decryptCredential returns null, new String throws; the catch below then removes
            // the entry like any other failure.
            JSONObject jSONObject = new JSONObject(new String(decryptCredential(str), StandardCharsets.UTF_8));
            String token = jSONObject.optString("token");
            String publicId = jSONObject.optString("installation_public_id");
            long expiresAt = jSONObject.optLong("expires_at_ms", 0L);
            // A token is 43 characters of letters, digits, '-' or '_'
            boolean validToken = false;
            // A token of any other length fails at once, without scanning its characters.
            if (token.length() == 43) {
                validToken = true;
                for (int i = 0; i < token.length(); i++) {
                    char c = token.charAt(i);
                    if (!Character.isLetterOrDigit(c) && c != '-' && c != '_') {
                        validToken = false;
                        break;
                    }
                }
            }
            if (validToken) {
                Object parsedId;
                try {
                    parsedId = UUID.fromString(publicId);
                } catch (Throwable th) {
                    parsedId = ResultKt.createFailure(th);
                }
                // Example: expires_at_ms 1000 with now 1000 counts as expired because the test is
                // strictly greater; a missing field reads as 0 and fails too.
                if (!(parsedId instanceof Result.Failure) && expiresAt > now) {
                    return new Credential(Objects.requireNonNull(publicId), token, expiresAt);
                }
            }
        } catch (Exception e) {
        }
        // apply writes in the background, and the caller gets null at once.
        this.preferences.edit().remove("credential_v1").apply();
        return null;
    }

    /**
     * Returns the existing record while a valid one is stored. Otherwise firstRun picks the origin
     * "analytics_first_seen" over "fresh_install", and the values are committed and read back so
     * the result passes the same checks. If that read still gives null, an Installation is built
     * directly from the values just written.
     */
    public final synchronized Installation createInstallation(boolean firstRun) {
        Installation installation = getInstallation();
        if (installation != null) {
            return installation;
        }
        AppVersion appVersion = new AppVersion("1.4.1", 46);
        String origin = firstRun ? "analytics_first_seen" : "fresh_install";
        String installationId = InstallIds.newId();
        this.preferences.edit().putString("analytics_installation_id", installationId).putString("install_version_name", "1.4.1").putInt("install_version_code", 46).putString("install_origin", origin).commit();
        Installation created = getInstallation();
        return created == null ? new Installation(installationId, appVersion, null, null, origin, null, false, null, null) : created;
    }

    /**
     * Loads the AES key by alias from AndroidKeyStore and creates it when it is absent or not a
     * SecretKey. Purpose 3 combines encrypt and decrypt. Because GCM with required randomized
     * encryption is set, encryption must let the cipher choose the IV. If the key is lost,
     * credentials already stored can no longer be decrypted.
     */
    public static SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key key = keyStore.getKey("ikun_affiliate_installation_credential_v1", null);
        SecretKey secretKey = key instanceof SecretKey ? (SecretKey) key : null;
        if (secretKey != null) {
            return secretKey;
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        keyGenerator.init(new KeyGenParameterSpec.Builder("ikun_affiliate_installation_credential_v1", 3).setBlockModes(new String[]{"GCM"}).setEncryptionPaddings(new String[]{"NoPadding"}).setRandomizedEncryptionRequired(true).build());
        return keyGenerator.generateKey();
    }

    public static byte[] decryptCredential(String str) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Flag 2 is Base64.NO_WRAP, the same flag encryptCredential uses; malformed Base64 throws
        // here and reaches getCredential's catch. A blob shorter than 30 bytes, or whose version
        // byte is not 1, logs a warning and returns null.
        byte[] bArrDecode = Base64.decode(str, 2);
        if (bArrDecode.length < 30 || bArrDecode[0] != 1) {
            Logger3.warn("安装凭证密文格式无效");
            return null;
        }
        int ivLength = bArrDecode[1] & 255;
        // The IV length must be 12 to 16, and the blob must be longer than 2 header bytes plus the
        // IV plus the 16-byte GCM tag. Example: with a 12-byte IV the minimum is 31 bytes, which
        // leaves at least one byte of ciphertext besides the tag.
        if (12 > ivLength || ivLength >= 17 || bArrDecode.length <= ivLength + 18) {
            Logger3.warn("安装凭证 IV 无效");
            return null;
        }
        byte[] iv = ArraysKt.copyOfRange(bArrDecode, 2, ivLength + 2);
        byte[] cipherText = ArraysKt.copyOfRange(bArrDecode, ivLength + 2, bArrDecode.length);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 2 is DECRYPT_MODE. The 128-bit tag length matches the 16 bytes reserved above, and
        // doFinal throws if the tag does not verify.
        cipher.init(2, getOrCreateKey(), new GCMParameterSpec(128, iv));
        return cipher.doFinal(cipherText);
    }

    /**
     * Mode 1 is ENCRYPT_MODE with no IV given, so the keystore cipher creates a new one on each
     * call. Example: with a 12-byte IV, the 16-byte tag that decryptCredential expects and 50
     * bytes of plaintext, doFinal gives 66 bytes and the blob is 80 bytes before Base64.
     */
    public static String encryptCredential(byte[] plainText) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(1, getOrCreateKey());
        byte[] bArrDoFinal = cipher.doFinal(plainText);
        // Layout: version byte, IV length, IV, cipher text
        byte[] output = new byte[cipher.getIV().length + 2 + bArrDoFinal.length];
        output[0] = 1;
        // The IV length is stored in one byte; decryptCredential reads it back with & 255 and
        // accepts 12 to 16.
        output[1] = (byte) cipher.getIV().length;
        System.arraycopy(cipher.getIV(), 0, output, 2, cipher.getIV().length);
        System.arraycopy(bArrDoFinal, 0, output, cipher.getIV().length + 2, bArrDoFinal.length);
        return Base64.encodeToString(output, 2);
    }
}
