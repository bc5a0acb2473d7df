/*
 * Holds a call whose behavior is chosen by classId and which runs only when invoke is called. The
 * three stored objects are cast to case-specific types, so each classId must be built with
 * matching objects or invoke throws ClassCastException. Cases 0 and 1 send a chat request for the
 * activity, 2 resolves schema columns against a mapping set, 3 creates an engine, 4 may unregister
 * a network callback, 5 translates into a WebView, and the default builds a graph configuration.
 * Cases with no result return Unit.INSTANCE.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.webkit.WebView;

import com.renviro.app.ui.ai.ChatGptActivity;
import com.renviro.novel.EngineHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DeferredAction implements ShortcutClick {
    public final int classId;
    /**
     * The meaning of receiver, argument and extra depends entirely on classId; each case reads all
     * three, with fixed types.
     */
    public final Object receiver;
    public final Object argument;
    public final Object extra;

    @Override
    public Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.classId) {
            case 0: {
                ChatGptActivity activity = (ChatGptActivity) this.receiver;
                AiModelPreset model = (AiModelPreset) this.argument;
                ArrayList messages = (ArrayList) this.extra;
                // Sends the model preset's prompt with the existing message list; the ChatCallback
                // code 0 marks this path, unlike code 2 in the user-message case.
                ChatRequests.send(activity.chatState, model.prompt, messages, activity.chatSettings, activity.currentConfig().value, new ChatCallback(activity, 0));
                return unit;
            }
            case 1: {
                ChatGptActivity activity = (ChatGptActivity) this.receiver;
                String content = (String) this.argument;
                ArrayList imageAttachments = (ArrayList) this.extra;
                // Sends the user's content with its image attachments, tagging the callback with
                // code 2.
                ChatRequests.send(activity.chatState, content, imageAttachments, activity.chatSettings, activity.currentConfig().value, new ChatCallback(activity, 2));
                return unit;
            }
            case 2: {
                SchemaBinder binder = (SchemaBinder) this.receiver;
                MappingSet mappings = (MappingSet) this.argument;
                SchemaInfo schemaInfo = (SchemaInfo) this.extra;
                SchemaResolver resolver = binder.resolver;
                // getClass() forces a NullPointerException here if the binder has no resolver,
                // before the mappings are read.
                resolver.getClass();
                List targetTypeCursorPairs = mappings.entries();
                return resolver.resolve(schemaInfo.table.columns, targetTypeCursorPairs);
            }
            case 3: {
                Context context = (Context) this.receiver;
                Class engine = (Class) this.argument;
                Function1 initializeBlock = (Function1) this.extra;
                return EngineHost.create(context, engine, initializeBlock);
            }
            case 4: {
                BooleanHolder parallelProbeRequest = (BooleanHolder) this.receiver;
                ConnectivityManager cm = (ConnectivityManager) this.argument;
                ConstraintNetworkCallback cb = (ConstraintNetworkCallback) this.extra;
                // The callback is unregistered only when the holder's flag is set; otherwise the
                // case does nothing and just returns Unit.
                if (parallelProbeRequest.value) {
                    WorkLogger.get().debug(NetworkTag.TAG, "NetworkRequestConstraintController unregister callback");
                    cm.unregisterNetworkCallback(cb);
                }
                return unit;
            }
            case 5: {
                TranslationManager translationManager = (TranslationManager) this.receiver;
                String str = (String) this.argument;
                translationManager.translate((WebView) this.extra, str);
                return unit;
            }
            default: {
                SessionConfigSource configSource = (SessionConfigSource) this.receiver;
                GraphConfigFactory factory = (GraphConfigFactory) this.argument;
                ConfigInput input = (ConfigInput) this.extra;
                // The session config is consulted only when the feature flag is on; otherwise it
                // stays null and the mode falls to 0.
                boolean enabled = ((FeatureFlags) configSource.features.getValue()).isEnabled();
                GraphConfig graphConfig = null;
                SessionConfig sessionConfig;
                if (enabled) {
                    sessionConfig = (SessionConfig) configSource.sessionConfig.getValue();
                } else {
                    sessionConfig = null;
                }
                // 0 and 1 are the standard operating modes, anything else is passed on as a custom mode
                int operatingMode;
                // Traced: operatingMode 1 stays 1, 0 stays 0, and any other value, such as 5,
                // reaches factory.create unchanged; with no session config the mode is 0.
                if (sessionConfig != null) {
                    operatingMode = sessionConfig.operatingMode;
                    if (operatingMode == 1) {
                        operatingMode = 1;
                    } else if (operatingMode != 0) {
                        if (operatingMode == 0 || operatingMode == 1) {
                            Log.e("CXCP", "Custom operating mode " + operatingMode + " conflicts with standard modes");
                            Checks.failArgument("kotlin.Unit");
                            return graphConfig;
                        }
                    } else {
                        operatingMode = 0;
                    }
                } else {
                    operatingMode = 0;
                }
                // The parameter maps are read from their lazy holders only here, after the mode is
                // settled, and passed with a possibly null session config.
                graphConfig = factory.create(operatingMode, sessionConfig, false, input, null, (Map) configSource.parameters.getValue(), (Map) configSource.extraParameters.getValue());
                return graphConfig;
            }
        }
    }

    public DeferredAction(int i, Object obj, Object obj2, Object obj3) {
        this.classId = i;
        this.receiver = obj;
        this.argument = obj2;
        this.extra = obj3;
    }
}
