package androidx.wear.tiles.proto;

import androidx.wear.tiles.protobuf.GeneratedMessageLite;
import androidx.wear.tiles.protobuf.MessageLiteOrBuilder;
import androidx.wear.tiles.protobuf.Parser;

public final class LayoutElementProto$LayoutElement extends GeneratedMessageLite<LayoutElementProto$LayoutElement, LayoutElementProto$LayoutElement.Builder> implements MessageLiteOrBuilder {
    private static final LayoutElementProto$LayoutElement DEFAULT_INSTANCE;
    public static final int COLUMN_FIELD_NUMBER = 1;
    public static final int ROW_FIELD_NUMBER = 2;
    public static final int BOX_FIELD_NUMBER = 3;
    public static final int SPACER_FIELD_NUMBER = 4;
    public static final int TEXT_FIELD_NUMBER = 5;
    public static final int IMAGE_FIELD_NUMBER = 6;
    public static final int ARC_FIELD_NUMBER = 7;
    public static final int SPANNABLE_FIELD_NUMBER = 8;
    private static volatile Parser<LayoutElementProto$LayoutElement> PARSER;
    private int innerCase_;
    private Object inner_;

    private LayoutElementProto$LayoutElement() {
        this.innerCase_ = 0;
    }

    private void setColumn(final LayoutElementProto$Column inner_) {
        if (inner_ == null) {
            throw new NullPointerException();
        }
        this.inner_ = inner_;
        this.innerCase_ = 1;
    }

    private void setRow(final LayoutElementProto$Row inner_) {
        if (inner_ == null) {
            throw new NullPointerException();
        }
        this.inner_ = inner_;
        this.innerCase_ = 2;
    }

    private void setBox(final LayoutElementProto$Box inner_) {
        if (inner_ == null) {
            throw new NullPointerException();
        }
        this.inner_ = inner_;
        this.innerCase_ = 3;
    }

    private void setSpacer(final LayoutElementProto$Spacer inner_) {
        if (inner_ == null) {
            throw new NullPointerException();
        }
        this.inner_ = inner_;
        this.innerCase_ = 4;
    }

    private void setText(final LayoutElementProto$Text inner_) {
        if (inner_ == null) {
            throw new NullPointerException();
        }
        this.inner_ = inner_;
        this.innerCase_ = 5;
    }

    private void setImage(final LayoutElementProto$Image inner_) {
        if (inner_ == null) {
            throw new NullPointerException();
        }
        this.inner_ = inner_;
        this.innerCase_ = 6;
    }

    public static LayoutElementProto$LayoutElement.Builder newBuilder() {
        return (LayoutElementProto$LayoutElement.Builder) LayoutElementProto$LayoutElement.DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(final MethodToInvoke methodToInvoke, final Object arg0, final Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE: {
                return new LayoutElementProto$LayoutElement();
            }
            case NEW_BUILDER: {
                return new LayoutElementProto$LayoutElement.Builder();
            }
            case BUILD_MESSAGE_INFO: {
                return newMessageInfo(LayoutElementProto$LayoutElement.DEFAULT_INSTANCE, "\u0000\b\u0001\u0000\u0001\b\b\u0000\u0000\u0000\u0001<\u0000\u0002<\u0000\u0003<\u0000\u0004<\u0000\u0005<\u0000\u0006<\u0000\u0007<\u0000\b<\u0000", new Object[] { "inner_", "innerCase_", LayoutElementProto$Column.class, LayoutElementProto$Row.class, LayoutElementProto$Box.class, LayoutElementProto$Spacer.class, LayoutElementProto$Text.class, LayoutElementProto$Image.class, LayoutElementProto$Arc.class, LayoutElementProto$Spannable.class });
            }
            case GET_DEFAULT_INSTANCE: {
                return LayoutElementProto$LayoutElement.DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<LayoutElementProto$LayoutElement> parser;
                if ((parser = LayoutElementProto$LayoutElement.PARSER) == null) {
                    synchronized (LayoutElementProto$LayoutElement.class) {
                        if ((parser = LayoutElementProto$LayoutElement.PARSER) == null) {
                            parser = new DefaultInstanceBasedParser<LayoutElementProto$LayoutElement>(LayoutElementProto$LayoutElement.DEFAULT_INSTANCE);
                            LayoutElementProto$LayoutElement.PARSER = parser;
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
        GeneratedMessageLite.registerDefaultInstance(LayoutElementProto$LayoutElement.class, DEFAULT_INSTANCE = new LayoutElementProto$LayoutElement());
    }

    public static final class Builder extends GeneratedMessageLite.Builder<LayoutElementProto$LayoutElement, LayoutElementProto$LayoutElement.Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(LayoutElementProto$LayoutElement.DEFAULT_INSTANCE);
        }

        public Builder setColumn(final LayoutElementProto$Column column) {
            this.copyOnWrite();
            ((LayoutElementProto$LayoutElement)this.instance).setColumn(column);
            return this;
        }

        public Builder setRow(final LayoutElementProto$Row row) {
            this.copyOnWrite();
            ((LayoutElementProto$LayoutElement)this.instance).setRow(row);
            return this;
        }

        public Builder setBox(final LayoutElementProto$Box box) {
            this.copyOnWrite();
            ((LayoutElementProto$LayoutElement)this.instance).setBox(box);
            return this;
        }

        public Builder setSpacer(final LayoutElementProto$Spacer spacer) {
            this.copyOnWrite();
            ((LayoutElementProto$LayoutElement)this.instance).setSpacer(spacer);
            return this;
        }

        public Builder setText(final LayoutElementProto$Text text) {
            this.copyOnWrite();
            ((LayoutElementProto$LayoutElement)this.instance).setText(text);
            return this;
        }

        public Builder setImage(final LayoutElementProto$Image image) {
            this.copyOnWrite();
            ((LayoutElementProto$LayoutElement)this.instance).setImage(image);
            return this;
        }
    }
}
