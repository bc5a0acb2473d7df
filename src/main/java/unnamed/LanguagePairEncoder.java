/*
 * Encodes a LanguagePair with the Firebase encoders API. It writes sourceLanguage and then
 * targetLanguage under two fixed field descriptors. The static block builds those descriptors
 * once, through EncoderRegistry.tagged, when the class loads. The single INSTANCE is used for
 * every encode call.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class LanguagePairEncoder implements ObjectEncoder {
    public static final LanguagePairEncoder INSTANCE;
    public static final FieldDescriptor SOURCE_LANGUAGE_DESCRIPTOR;
    public static final FieldDescriptor TARGET_LANGUAGE_DESCRIPTOR;

    static {
        INSTANCE = new LanguagePairEncoder();
        // The source field gets tag 1 and the target field gets tag 2. Changing a name or a tag
        // changes the encoded output for this type.
        SOURCE_LANGUAGE_DESCRIPTOR = EncoderRegistry.tagged(1, FieldDescriptor.builder("sourceLanguage"));
        TARGET_LANGUAGE_DESCRIPTOR = EncoderRegistry.tagged(2, FieldDescriptor.builder("targetLanguage"));
    }

    @Override
    public final void encode(Object value, Object encoderContext) throws IOException {
        LanguagePair languagePair = (LanguagePair) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) encoderContext;
        // The value and context casts throw ClassCastException if a different type is passed in.
        objectEncoderContext.add(SOURCE_LANGUAGE_DESCRIPTOR, languagePair.sourceLanguage);
        objectEncoderContext.add(TARGET_LANGUAGE_DESCRIPTOR, languagePair.targetLanguage);
    }
}
