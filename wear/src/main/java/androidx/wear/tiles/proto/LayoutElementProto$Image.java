package androidx.wear.tiles.proto;

import androidx.wear.tiles.protobuf.GeneratedMessageLite;
import androidx.wear.tiles.protobuf.MessageLiteOrBuilder;
import androidx.wear.tiles.protobuf.Parser;

public final class LayoutElementProto$Image extends GeneratedMessageLite<LayoutElementProto$Image, LayoutElementProto$Image.Builder> implements MessageLiteOrBuilder {
    private static final LayoutElementProto$Image DEFAULT_INSTANCE;
    public static final int HEIGHT_FIELD_NUMBER = 3;
    public static final int RESOURCE_ID_FIELD_NUMBER = 1;
    public static final int WIDTH_FIELD_NUMBER = 2;
    public static final int CONTENT_SCALE_MODE_FIELD_NUMBER = 4;
    public static final int MODIFIERS_FIELD_NUMBER = 5;
    public static final int FILTER_FIELD_NUMBER = 6;
    private static volatile Parser<LayoutElementProto$Image> PARSER;
    private DimensionProto$ImageDimension height_;
    private TypesProto$StringProp resourceId_;
    private DimensionProto$ImageDimension width_;
    private LayoutElementProto$ContentScaleModeProp contentScaleMode_;
    private ModifiersProto$Modifiers modifiers_;
    private LayoutElementProto$ColorFilter filter_;

    private LayoutElementProto$Image() {
    }

    private void setResourceId(final TypesProto$StringProp resourceId_) {
        if (resourceId_ == null) {
            throw new NullPointerException();
        }
        this.resourceId_ = resourceId_;
    }

    private void setWidth(final DimensionProto$ImageDimension width_) {
        if (width_ == null) {
            throw new NullPointerException();
        }
        this.width_ = width_;
    }

    private void setHeight(final DimensionProto$ImageDimension height_) {
        if (height_ == null) {
            throw new NullPointerException();
        }
        this.height_ = height_;
    }

    private void setContentScaleMode(final LayoutElementProto$ContentScaleModeProp contentScaleMode_) {
        if (contentScaleMode_ == null) {
            throw new NullPointerException();
        }
        this.contentScaleMode_ = contentScaleMode_;
    }

    private void setFilter(final LayoutElementProto$ColorFilter filter_) {
        if (filter_ == null) {
            throw new NullPointerException();
        }
        this.filter_ = filter_;
    }

    public static LayoutElementProto$Image.Builder newBuilder() {
        return (LayoutElementProto$Image.Builder) LayoutElementProto$Image.DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(final MethodToInvoke methodToInvoke, final Object arg0, final Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE: {
                return new LayoutElementProto$Image();
            }
            case NEW_BUILDER: {
                return new LayoutElementProto$Image.Builder();
            }
            case BUILD_MESSAGE_INFO: {
                return newMessageInfo(LayoutElementProto$Image.DEFAULT_INSTANCE, "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\t\u0002\t\u0003\t\u0004\t\u0005\t\u0006\t", new Object[] { "resourceId_", "width_", "height_", "contentScaleMode_", "modifiers_", "filter_" });
            }
            case GET_DEFAULT_INSTANCE: {
                return LayoutElementProto$Image.DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<LayoutElementProto$Image> parser;
                if ((parser = LayoutElementProto$Image.PARSER) == null) {
                    synchronized (LayoutElementProto$Image.class) {
                        if ((parser = LayoutElementProto$Image.PARSER) == null) {
                            parser = new DefaultInstanceBasedParser<LayoutElementProto$Image>(LayoutElementProto$Image.DEFAULT_INSTANCE);
                            LayoutElementProto$Image.PARSER = parser;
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
        GeneratedMessageLite.registerDefaultInstance(LayoutElementProto$Image.class, DEFAULT_INSTANCE = new LayoutElementProto$Image());
    }

    public static final class Builder extends GeneratedMessageLite.Builder<LayoutElementProto$Image, LayoutElementProto$Image.Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(LayoutElementProto$Image.DEFAULT_INSTANCE);
        }

        public Builder setResourceId(final TypesProto$StringProp.Builder builder) {
            this.copyOnWrite();
            ((LayoutElementProto$Image)this.instance).setResourceId((TypesProto$StringProp)builder.build());
            return this;
        }

        public Builder setWidth(final DimensionProto$ImageDimension imageDimension) {
            this.copyOnWrite();
            ((LayoutElementProto$Image)this.instance).setWidth(imageDimension);
            return this;
        }

        public Builder setHeight(final DimensionProto$ImageDimension imageDimension) {
            this.copyOnWrite();
            ((LayoutElementProto$Image)this.instance).setHeight(imageDimension);
            return this;
        }

        public Builder setContentScaleMode(final LayoutElementProto$ContentScaleModeProp.Builder builder) {
            this.copyOnWrite();
            ((LayoutElementProto$Image)this.instance).setContentScaleMode((LayoutElementProto$ContentScaleModeProp)builder.build());
            return this;
        }

        public Builder setFilter(final LayoutElementProto$ColorFilter filter) {
            this.copyOnWrite();
            ((LayoutElementProto$Image)this.instance).setFilter(filter);
            return this;
        }
    }
}
