package androidx.wear.tiles.proto;

import androidx.wear.tiles.protobuf.GeneratedMessageLite;
import androidx.wear.tiles.protobuf.Internal;
import androidx.wear.tiles.protobuf.MessageLiteOrBuilder;
import androidx.wear.tiles.protobuf.Parser;

public final class LayoutElementProto$Row extends GeneratedMessageLite<LayoutElementProto$Row, LayoutElementProto$Row.Builder> implements MessageLiteOrBuilder {
    private static final LayoutElementProto$Row DEFAULT_INSTANCE;
    public static final int CONTENTS_FIELD_NUMBER = 1;
    public static final int VERTICAL_ALIGNMENT_FIELD_NUMBER = 2;
    public static final int WIDTH_FIELD_NUMBER = 3;
    public static final int HEIGHT_FIELD_NUMBER = 4;
    public static final int MODIFIERS_FIELD_NUMBER = 5;
    private static volatile Parser<LayoutElementProto$Row> PARSER;
    private Internal.ProtobufList<LayoutElementProto$LayoutElement> contents_;
    private LayoutElementProto$VerticalAlignmentProp verticalAlignment_;
    private DimensionProto$ContainerDimension width_;
    private DimensionProto$ContainerDimension height_;
    private ModifiersProto$Modifiers modifiers_;

    private LayoutElementProto$Row() {
        this.contents_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void ensureContentsIsMutable() {
        final Internal.ProtobufList<LayoutElementProto$LayoutElement> contents_ = this.contents_;
        if (!contents_.isModifiable()) {
            this.contents_ = GeneratedMessageLite.mutableCopy(contents_);
        }
    }

    private void addContents(final LayoutElementProto$LayoutElement layoutElement) {
        if (layoutElement == null) {
            throw new NullPointerException();
        }
        this.ensureContentsIsMutable();
        this.contents_.add(layoutElement);
    }

    private void setVerticalAlignment(final LayoutElementProto$VerticalAlignmentProp verticalAlignment_) {
        if (verticalAlignment_ == null) {
            throw new NullPointerException();
        }
        this.verticalAlignment_ = verticalAlignment_;
    }

    private void setWidth(final DimensionProto$ContainerDimension width_) {
        if (width_ == null) {
            throw new NullPointerException();
        }
        this.width_ = width_;
    }

    private void setHeight(final DimensionProto$ContainerDimension height_) {
        if (height_ == null) {
            throw new NullPointerException();
        }
        this.height_ = height_;
    }

    private void setModifiers(final ModifiersProto$Modifiers modifiers_) {
        if (modifiers_ == null) {
            throw new NullPointerException();
        }
        this.modifiers_ = modifiers_;
    }

    public static LayoutElementProto$Row.Builder newBuilder() {
        return (LayoutElementProto$Row.Builder) LayoutElementProto$Row.DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(final MethodToInvoke methodToInvoke, final Object arg0, final Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE: {
                return new LayoutElementProto$Row();
            }
            case NEW_BUILDER: {
                return new LayoutElementProto$Row.Builder();
            }
            case BUILD_MESSAGE_INFO: {
                return newMessageInfo(LayoutElementProto$Row.DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0001\u0000\u0001\u001b\u0002\t\u0003\t\u0004\t\u0005\t", new Object[] { "contents_", LayoutElementProto$LayoutElement.class, "verticalAlignment_", "width_", "height_", "modifiers_" });
            }
            case GET_DEFAULT_INSTANCE: {
                return LayoutElementProto$Row.DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<LayoutElementProto$Row> parser;
                if ((parser = LayoutElementProto$Row.PARSER) == null) {
                    synchronized (LayoutElementProto$Row.class) {
                        if ((parser = LayoutElementProto$Row.PARSER) == null) {
                            parser = new DefaultInstanceBasedParser<LayoutElementProto$Row>(LayoutElementProto$Row.DEFAULT_INSTANCE);
                            LayoutElementProto$Row.PARSER = parser;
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
        GeneratedMessageLite.registerDefaultInstance(LayoutElementProto$Row.class, DEFAULT_INSTANCE = new LayoutElementProto$Row());
    }

    public static final class Builder extends GeneratedMessageLite.Builder<LayoutElementProto$Row, LayoutElementProto$Row.Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(LayoutElementProto$Row.DEFAULT_INSTANCE);
        }

        public Builder addContents(final LayoutElementProto$LayoutElement layoutElement) {
            this.copyOnWrite();
            ((LayoutElementProto$Row)this.instance).addContents(layoutElement);
            return this;
        }

        public Builder setVerticalAlignment(final LayoutElementProto$VerticalAlignmentProp.Builder builder) {
            this.copyOnWrite();
            ((LayoutElementProto$Row)this.instance).setVerticalAlignment((LayoutElementProto$VerticalAlignmentProp)builder.build());
            return this;
        }

        public Builder setWidth(final DimensionProto$ContainerDimension containerDimension) {
            this.copyOnWrite();
            ((LayoutElementProto$Row)this.instance).setWidth(containerDimension);
            return this;
        }

        public Builder setHeight(final DimensionProto$ContainerDimension containerDimension) {
            this.copyOnWrite();
            ((LayoutElementProto$Row)this.instance).setHeight(containerDimension);
            return this;
        }

        public Builder setModifiers(final ModifiersProto$Modifiers modifiers) {
            this.copyOnWrite();
            ((LayoutElementProto$Row)this.instance).setModifiers(modifiers);
            return this;
        }
    }
}
