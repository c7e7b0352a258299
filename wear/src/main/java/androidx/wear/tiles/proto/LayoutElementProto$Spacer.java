package androidx.wear.tiles.proto;

import androidx.wear.tiles.protobuf.GeneratedMessageLite;
import androidx.wear.tiles.protobuf.MessageLiteOrBuilder;
import androidx.wear.tiles.protobuf.Parser;

public final class LayoutElementProto$Spacer extends GeneratedMessageLite<LayoutElementProto$Spacer, LayoutElementProto$Spacer.Builder> implements MessageLiteOrBuilder {
    private static final LayoutElementProto$Spacer DEFAULT_INSTANCE;
    public static final int WIDTH_FIELD_NUMBER = 1;
    public static final int HEIGHT_FIELD_NUMBER = 2;
    public static final int MODIFIERS_FIELD_NUMBER = 3;
    private static volatile Parser<LayoutElementProto$Spacer> PARSER;
    private DimensionProto$SpacerDimension width_;
    private DimensionProto$SpacerDimension height_;
    private ModifiersProto$Modifiers modifiers_;

    private LayoutElementProto$Spacer() {
    }

    private void setWidth(final DimensionProto$SpacerDimension width_) {
        if (width_ == null) {
            throw new NullPointerException();
        }
        this.width_ = width_;
    }

    private void setHeight(final DimensionProto$SpacerDimension height_) {
        if (height_ == null) {
            throw new NullPointerException();
        }
        this.height_ = height_;
    }

    public static LayoutElementProto$Spacer.Builder newBuilder() {
        return (LayoutElementProto$Spacer.Builder)LayoutElementProto$Spacer.DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(final MethodToInvoke methodToInvoke, final Object arg0, final Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE: {
                return new LayoutElementProto$Spacer();
            }
            case NEW_BUILDER: {
                return new LayoutElementProto$Spacer.Builder();
            }
            case BUILD_MESSAGE_INFO: {
                return newMessageInfo(LayoutElementProto$Spacer.DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\t\u0002\t\u0003\t", new Object[] { "width_", "height_", "modifiers_" });
            }
            case GET_DEFAULT_INSTANCE: {
                return LayoutElementProto$Spacer.DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<LayoutElementProto$Spacer> parser;
                if ((parser = LayoutElementProto$Spacer.PARSER) == null) {
                    synchronized (LayoutElementProto$Spacer.class) {
                        if ((parser = LayoutElementProto$Spacer.PARSER) == null) {
                            parser = new DefaultInstanceBasedParser<LayoutElementProto$Spacer>(LayoutElementProto$Spacer.DEFAULT_INSTANCE);
                            LayoutElementProto$Spacer.PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte)1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
            default: {
                throw new UnsupportedOperationException();
            }
        }
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(LayoutElementProto$Spacer.class, DEFAULT_INSTANCE = new LayoutElementProto$Spacer());
    }

    public static final class Builder extends GeneratedMessageLite.Builder<LayoutElementProto$Spacer, LayoutElementProto$Spacer.Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(LayoutElementProto$Spacer.DEFAULT_INSTANCE);
        }

        public Builder setWidth(final DimensionProto$SpacerDimension spacerDimension) {
            this.copyOnWrite();
            ((LayoutElementProto$Spacer)this.instance).setWidth(spacerDimension);
            return this;
        }

        public Builder setHeight(final DimensionProto$SpacerDimension spacerDimension) {
            this.copyOnWrite();
            ((LayoutElementProto$Spacer)this.instance).setHeight(spacerDimension);
            return this;
        }
    }
}
