package androidx.wear.tiles.proto;

import androidx.wear.tiles.protobuf.GeneratedMessageLite;
import androidx.wear.tiles.protobuf.MessageLiteOrBuilder;
import androidx.wear.tiles.protobuf.Parser;

public final class DimensionProto$WrappedDimensionProp extends GeneratedMessageLite<DimensionProto$WrappedDimensionProp, DimensionProto$WrappedDimensionProp.Builder> implements MessageLiteOrBuilder {
   private static volatile Parser<DimensionProto$WrappedDimensionProp> PARSER;
   private static final DimensionProto$WrappedDimensionProp DEFAULT_INSTANCE;

   private DimensionProto$WrappedDimensionProp() {
   }

   public static Builder newBuilder() {
      return (Builder)DEFAULT_INSTANCE.createBuilder();
   }

   @Override
   protected final Object dynamicMethod(MethodToInvoke method, Object input, Object extra) {
      Parser<DimensionProto$WrappedDimensionProp> parser;
      switch(method) {
         case NEW_MUTABLE_INSTANCE:
            return new DimensionProto$WrappedDimensionProp();
         case NEW_BUILDER:
            return new DimensionProto$WrappedDimensionProp.Builder();
         case BUILD_MESSAGE_INFO:
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", (Object[])null);
         case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
         case GET_PARSER:
            parser = PARSER;
            if (parser == null) {
               synchronized(DimensionProto$WrappedDimensionProp.class) {
                  parser = PARSER;
                  if (parser == null) {
                     parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                     PARSER = parser;
                  }
               }
            }

            return parser;
         case GET_MEMOIZED_IS_INITIALIZED:
            return (byte)1;
         case SET_MEMOIZED_IS_INITIALIZED:
            return null;
         default:
            throw new UnsupportedOperationException();
      }
   }

   static {
      DEFAULT_INSTANCE = new DimensionProto$WrappedDimensionProp();
      GeneratedMessageLite.registerDefaultInstance(DimensionProto$WrappedDimensionProp.class, DEFAULT_INSTANCE);
   }

   public static final class Builder extends GeneratedMessageLite.Builder<DimensionProto$WrappedDimensionProp, DimensionProto$WrappedDimensionProp.Builder> implements MessageLiteOrBuilder {
      private Builder() {
         super(DimensionProto$WrappedDimensionProp.DEFAULT_INSTANCE);
      }
   }
}
