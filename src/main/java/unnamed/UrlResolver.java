package unnamed;

import kotlin.text.StringsKt;
import java.util.List;

public abstract class UrlResolver
{

    // Builds a gateway URL for an IPFS source, or falls back to its plain http(s) URL.
    public static String resolveUrl(final IppSource ippSource, final List<String> ipfsGateways) {

        String cid = ippSource.cid;
        String ippInput = ippSource.uri;

        boolean containsCid = StringsKt.trim(cid).toString().length() > 0;
        String output = null;
        boolean containsIpp = false;

        if (containsCid) {

            cid = StringsKt.trim(cid).toString();
            output = StringsKt.removePrefix(cid, "ipfs://");
        }

        else {

            String trimmedInput = StringsKt.trim(ippInput).toString();
            containsIpp = StringsKt.startsWith(trimmedInput, "ipfs://", true);

            if (containsIpp) {

                trimmedInput = trimmedInput.substring("ipfs://".length());
                trimmedInput = StringsKt.removePrefix(trimmedInput, "ipfs/");
                output = trimmedInput;
            }
        }

        if (output != null) {
            // Only the first gateway that is non-blank after trimming is used; a gateway ending in
            // "/ipfs/" is trimmed to "/ipfs" and gets "/abc", any other gets "/ipfs/abc".
            for (String gateway : ipfsGateways) {
                gateway = StringsKt.trimEnd(StringsKt.trim(gateway).toString(), '/');
                if (gateway.length() == 0) continue;
                String afterGateway = "/ipfs/";
                if (StringsKt.endsWith(gateway, "/ipfs", false)) {
                    afterGateway = "/";
                }

                return gateway + afterGateway + output;
            }
        }

        String genericUrl = StringsKt.trim(ippInput).toString();
        if (!StringsKt.startsWith(genericUrl, "https://", true)) {
            if (!StringsKt.startsWith(genericUrl, "http://", true)) {
                return null;
            }
        }
        return genericUrl;
    }
}
