package androidx.wear.tiles.proto;

import androidx.wear.tiles.protobuf.GeneratedMessageLite;
import androidx.wear.tiles.protobuf.MessageLiteOrBuilder;
import androidx.wear.tiles.protobuf.Parser;

public final class ModifiersProto$Modifiers extends GeneratedMessageLite<ModifiersProto$Modifiers, Builder> implements MessageLiteOrBuilder {
    public static final int BACKGROUND_FIELD_NUMBER = 5;
    public static final int BORDER_FIELD_NUMBER = 4;
    public static final int CLICKABLE_FIELD_NUMBER = 1;
    private static final ModifiersProto$Modifiers DEFAULT_INSTANCE;
    public static final int METADATA_FIELD_NUMBER = 6;
    public static final int PADDING_FIELD_NUMBER = 3;
    private static volatile Parser<ModifiersProto$Modifiers> PARSER = null;
    public static final int SEMANTICS_FIELD_NUMBER = 2;
    private ModifiersProto$Background background_;
    private ModifiersProto$Border border_;
    private ModifiersProto$Clickable clickable_;
    private ModifiersProto$ElementMetadata metadata_;
    private ModifiersProto$Padding padding_;
    private ModifiersProto$Semantics semantics_;

    private ModifiersProto$Modifiers() {
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ModifiersProto$Modifiers, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(ModifiersProto$Modifiers.DEFAULT_INSTANCE);
        }

        public Builder setClickable(ModifiersProto$Clickable value) {
            copyOnWrite();
            ((ModifiersProto$Modifiers) this.instance).setClickable(value);
            return this;
        }

        public Builder setSemantics(ModifiersProto$Semantics value) {
            copyOnWrite();
            ((ModifiersProto$Modifiers) this.instance).setSemantics(value);
            return this;
        }

        public Builder setPadding(ModifiersProto$Padding value) {
            copyOnWrite();
            ((ModifiersProto$Modifiers) this.instance).setPadding(value);
            return this;
        }

        public Builder setBackground(ModifiersProto$Background value) {
            copyOnWrite();
            ((ModifiersProto$Modifiers) this.instance).setBackground(value);
            return this;
        }

        public Builder setMetadata(ModifiersProto$ElementMetadata value) {
            copyOnWrite();
            ((ModifiersProto$Modifiers) this.instance).setMetadata(value);
            return this;
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ModifiersProto$Modifiers();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\t\u0002\t\u0003\t\u0004\t\u0005\t\u0006\t", new Object[]{"clickable_", "semantics_", "padding_", "border_", "background_", "metadata_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<ModifiersProto$Modifiers> tmpParser = PARSER;
                if (tmpParser == null) {
                    synchronized (ModifiersProto$Modifiers.class) {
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
        ModifiersProto$Modifiers defaultInstance = new ModifiersProto$Modifiers();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ModifiersProto$Modifiers.class, defaultInstance);
    }

    private void setClickable(ModifiersProto$Clickable value) {
        value.getClass();
        this.clickable_ = value;
    }

    private void setSemantics(ModifiersProto$Semantics value) {
        value.getClass();
        this.semantics_ = value;
    }

    private void setPadding(ModifiersProto$Padding value) {
        value.getClass();
        this.padding_ = value;
    }

    private void setBackground(ModifiersProto$Background value) {
        value.getClass();
        this.background_ = value;
    }

    private void setMetadata(ModifiersProto$ElementMetadata value) {
        value.getClass();
        this.metadata_ = value;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(ModifiersProto$Modifiers prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }
}
