package androidx.wear.tiles.proto;

import androidx.wear.tiles.protobuf.GeneratedMessageLite;
import androidx.wear.tiles.protobuf.MessageLiteOrBuilder;
import androidx.wear.tiles.protobuf.Parser;

public final class ModifiersProto$Semantics extends GeneratedMessageLite<ModifiersProto$Semantics, Builder> implements MessageLiteOrBuilder {
    public static final int CONTENT_DESCRIPTION_FIELD_NUMBER = 1;
    private static final ModifiersProto$Semantics DEFAULT_INSTANCE;
    private static volatile Parser<ModifiersProto$Semantics> PARSER;
    private String contentDescription_ = "";

    private ModifiersProto$Semantics() {
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ModifiersProto$Semantics, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(ModifiersProto$Semantics.DEFAULT_INSTANCE);
        }

        public Builder setContentDescription(String value) {
            copyOnWrite();
            ((ModifiersProto$Semantics) this.instance).setContentDescription(value);
            return this;
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ModifiersProto$Semantics();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0208", new Object[]{"contentDescription_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<ModifiersProto$Semantics> tmpParser = PARSER;
                if (tmpParser == null) {
                    synchronized (ModifiersProto$Semantics.class) {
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
        ModifiersProto$Semantics defaultInstance = new ModifiersProto$Semantics();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ModifiersProto$Semantics.class, defaultInstance);
    }

    private void setContentDescription(String value) {
        value.getClass();
        this.contentDescription_ = value;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }
}
