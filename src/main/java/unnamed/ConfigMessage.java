/*
 * Protocol-buffer lite message holding several boolean options, a count, a name and a list field,
 * with parsing from a stream and the numbered hook the runtime calls. parseFrom makes a mutable
 * instance from the shared default and lets the schema for the class merge the stream into it. It
 * then freezes the message and checks it is initialized before returning it. dispatch answers
 * runtime requests by number, including lazily creating a single parser that all callers share.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ConfigMessage extends LiteMessageBase {
    /**
     * Declared volatile so that a parser published inside the synchronized block in dispatch is
     * fully visible to threads that read it without the lock.
     */
    private static volatile MessageParser PARSER;
    private static final ConfigMessage DEFAULT_INSTANCE = new ConfigMessage();
    private int bitField;
    private boolean enabled;
    private int count;
    private boolean firstOption;
    private boolean secondOption;
    private boolean thirdOption;
    private String name = "";
    private ProtoListField items = EmptyProtoList.EMPTY;

    static {
        // Runs once at class load, after DEFAULT_INSTANCE is assigned, since static initializers
        // run in source order.
        LiteMessageBase.registerDefaultInstance(ConfigMessage.class, DEFAULT_INSTANCE);
    }

    public static ConfigMessage parseFrom(InputStream input, ExtensionRegistryRef extensionRegistry) throws InvalidProtoException {
        LiteMessageBase defaultInstance = ConfigMessage.DEFAULT_INSTANCE;
        // The stream is read through a 4096-byte buffer. An existing wrapper on the reader is
        // reused; otherwise one is created.
        CodedInputReader reader = CodedInputReader.newInstance(input, 4096);
        LiteMessageBase message = defaultInstance.newMutableInstance();
        try {
            MessageSchema schema = SchemaRegistry.INSTANCE.schemaFor(message.getClass());
            CodedInputWrapper wrapper = reader.wrapper;
            schema.mergeFrom(message, wrapper == null ? new CodedInputWrapper(reader) : wrapper, extensionRegistry);
            schema.makeImmutable(message);
        } catch (InvalidProtoException invalid) {
            // An error raised by the input stream itself is rewrapped in a new
            // InvalidProtoException, while other protocol errors pass through unchanged.
            if (invalid.thrownFromInputStream) {
                throw new InvalidProtoException(invalid.getMessage(), invalid);
            }
            throw invalid;
        } catch (UninitializedMessageError uninitialized) {
            throw uninitialized.asInvalidProtoException();
        } catch (IOException e) {
            // IO and runtime failures whose cause is an InvalidProtoException rethrow that cause.
            // Other IO errors become InvalidProtoException, and other runtime errors propagate as
            // they are.
            if (e.getCause() instanceof InvalidProtoException) {
                throw (InvalidProtoException) e.getCause();
            }
            throw new InvalidProtoException(e.getMessage(), e);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof InvalidProtoException) {
                throw (InvalidProtoException) e.getCause();
            }
            throw e;
        }
        LiteMessageBase.checkInitialized(message);
        return (ConfigMessage) message;
    }

    @Override
    public final Object dispatch(int op) {
        // Operation numbers map as follows: 1 returns byte 1, 3 the message info, 4 a new
        // instance, 5 a FutureWrapper around the default, 6 the default instance and 7 the parser.
        // 2 and any other number reach throw null, which throws NullPointerException.
        int index = op - 1;
        if (index != 0) {
            if (index != 2) {
                if (index != 3) {
                    if (index != 4) {
                        if (index != 5) {
                            if (index != 6) throw null;
                            MessageParser parser = ConfigMessage.PARSER;
                            // Double-checked locking: the field is read again under the class
                            // lock, so two threads racing here still create only one parser.
                            if (parser == null) {
                                MessageParser parser1;
                                synchronized (ConfigMessage.class) {
                                    parser1 = ConfigMessage.PARSER;
                                    if (parser1 == null) {
                                        parser1 = new DefaultMessageParser(ConfigMessage.DEFAULT_INSTANCE);
                                        ConfigMessage.PARSER = parser1;
                                    }
                                }
                                return parser1;
                            }
                            return parser;
                        }
                        return ConfigMessage.DEFAULT_INSTANCE;
                    }
                    return new FutureWrapper(ConfigMessage.DEFAULT_INSTANCE);
                }
                return new ConfigMessage();
            }
            Object[] defaults = {"", "", "", "", "", EnumVerifiers.VERIFIER, "", "", ""};
            ConfigMessage defaultInstance = ConfigMessage.DEFAULT_INSTANCE;
            return new RawMessageInfo(defaultInstance,
                    "",
                    defaults);
        }
        return (byte) 1;
    }

    public final String getName() {
        return name;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
