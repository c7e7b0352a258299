package androidx.wear.tiles.proto;

import androidx.wear.tiles.protobuf.GeneratedMessageLite;
import androidx.wear.tiles.protobuf.MessageLiteOrBuilder;
import androidx.wear.tiles.protobuf.Parser;

public final class LayoutElementProto$Layout extends GeneratedMessageLite<LayoutElementProto$Layout, LayoutElementProto$Layout.Builder> implements MessageLiteOrBuilder {
    private static final LayoutElementProto$Layout DEFAULT_INSTANCE;
    public static final int ROOT_FIELD_NUMBER = 1;
    private static volatile Parser<LayoutElementProto$Layout> PARSER;
    private LayoutElementProto$LayoutElement root_;

    private LayoutElementProto$Layout() {
    }

    private void setRoot(final LayoutElementProto$LayoutElement root_) {
        if (root_ == null) {
            throw new NullPointerException();
        }
        this.root_ = root_;
    }

    public static LayoutElementProto$Layout.Builder newBuilder() {
        return (LayoutElementProto$Layout.Builder) LayoutElementProto$Layout.DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(final MethodToInvoke methodToInvoke, final Object arg0, final Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE: {
                return new LayoutElementProto$Layout();
            }
            case NEW_BUILDER: {
                return new LayoutElementProto$Layout.Builder();
            }
            case BUILD_MESSAGE_INFO: {
                return newMessageInfo(LayoutElementProto$Layout.DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\t", new Object[] { "root_" });
            }
            case GET_DEFAULT_INSTANCE: {
                return LayoutElementProto$Layout.DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<LayoutElementProto$Layout> parser;
                if ((parser = LayoutElementProto$Layout.PARSER) == null) {
                    synchronized (LayoutElementProto$Layout.class) {
                        if ((parser = LayoutElementProto$Layout.PARSER) == null) {
                            parser = new DefaultInstanceBasedParser<LayoutElementProto$Layout>(LayoutElementProto$Layout.DEFAULT_INSTANCE);
                            LayoutElementProto$Layout.PARSER = parser;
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
        GeneratedMessageLite.registerDefaultInstance(LayoutElementProto$Layout.class, DEFAULT_INSTANCE = new LayoutElementProto$Layout());
    }

    public static final class Builder extends GeneratedMessageLite.Builder<LayoutElementProto$Layout, LayoutElementProto$Layout.Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(LayoutElementProto$Layout.DEFAULT_INSTANCE);
        }

        public Builder setRoot(final LayoutElementProto$LayoutElement layoutElement) {
            this.copyOnWrite();
            ((LayoutElementProto$Layout)this.instance).setRoot(layoutElement);
            return this;
        }
    }
}
