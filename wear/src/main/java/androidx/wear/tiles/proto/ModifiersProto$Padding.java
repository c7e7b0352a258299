package androidx.wear.tiles.proto;

import androidx.wear.tiles.protobuf.GeneratedMessageLite;
import androidx.wear.tiles.protobuf.MessageLiteOrBuilder;
import androidx.wear.tiles.protobuf.Parser;

public final class ModifiersProto$Padding extends GeneratedMessageLite<ModifiersProto$Padding, Builder> implements MessageLiteOrBuilder {
    public static final int BOTTOM_FIELD_NUMBER = 4;
    public static final int END_FIELD_NUMBER = 1;
    private static final ModifiersProto$Padding DEFAULT_INSTANCE;
    private static volatile Parser<ModifiersProto$Padding> PARSER = null;
    public static final int RTL_AWARE_FIELD_NUMBER = 5;
    public static final int START_FIELD_NUMBER = 2;
    public static final int TOP_FIELD_NUMBER = 3;
    private DimensionProto$DpProp bottom_;
    private DimensionProto$DpProp end_;
    private TypesProto$BoolProp rtlAware_;
    private DimensionProto$DpProp start_;
    private DimensionProto$DpProp top_;

    private ModifiersProto$Padding() {
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ModifiersProto$Padding, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(ModifiersProto$Padding.DEFAULT_INSTANCE);
        }

        public Builder setEnd(DimensionProto$DpProp value) {
            copyOnWrite();
            ((ModifiersProto$Padding) this.instance).setEnd(value);
            return this;
        }

        public Builder setStart(DimensionProto$DpProp value) {
            copyOnWrite();
            ((ModifiersProto$Padding) this.instance).setStart(value);
            return this;
        }

        public Builder setTop(DimensionProto$DpProp value) {
            copyOnWrite();
            ((ModifiersProto$Padding) this.instance).setTop(value);
            return this;
        }

        public Builder setBottom(DimensionProto$DpProp value) {
            copyOnWrite();
            ((ModifiersProto$Padding) this.instance).setBottom(value);
            return this;
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ModifiersProto$Padding();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\t\u0002\t\u0003\t\u0004\t\u0005\t", new Object[]{"end_", "start_", "top_", "bottom_", "rtlAware_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<ModifiersProto$Padding> tmpParser = PARSER;
                if (tmpParser == null) {
                    synchronized (ModifiersProto$Padding.class) {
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
        ModifiersProto$Padding defaultInstance = new ModifiersProto$Padding();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ModifiersProto$Padding.class, defaultInstance);
    }

    private void setEnd(DimensionProto$DpProp value) {
        value.getClass();
        this.end_ = value;
    }

    private void setStart(DimensionProto$DpProp value) {
        value.getClass();
        this.start_ = value;
    }

    private void setTop(DimensionProto$DpProp value) {
        value.getClass();
        this.top_ = value;
    }

    private void setBottom(DimensionProto$DpProp value) {
        value.getClass();
        this.bottom_ = value;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }
}
