package androidx.wear.tiles.proto;

import androidx.wear.tiles.protobuf.GeneratedMessageLite;
import androidx.wear.tiles.protobuf.MessageLiteOrBuilder;
import androidx.wear.tiles.protobuf.Parser;

public final class ModifiersProto$SpanModifiers extends GeneratedMessageLite<ModifiersProto$SpanModifiers, Builder> implements MessageLiteOrBuilder {
    public static final int CLICKABLE_FIELD_NUMBER = 1;
    private static final ModifiersProto$SpanModifiers DEFAULT_INSTANCE;
    private static volatile Parser<ModifiersProto$SpanModifiers> PARSER;
    private ModifiersProto$Clickable clickable_;

    private ModifiersProto$SpanModifiers() {
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ModifiersProto$SpanModifiers, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(ModifiersProto$SpanModifiers.DEFAULT_INSTANCE);
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ModifiersProto$SpanModifiers();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\t", new Object[]{"clickable_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<ModifiersProto$SpanModifiers> tmpParser = PARSER;
                if (tmpParser == null) {
                    synchronized (ModifiersProto$SpanModifiers.class) {
                        tmpParser = PARSER;
                        if (tmpParser == null) {
                            tmpParser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = tmpParser;
                        }
                    }
                }
                return tmpParser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        ModifiersProto$SpanModifiers defaultInstance = new ModifiersProto$SpanModifiers();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ModifiersProto$SpanModifiers.class, defaultInstance);
    }
}
