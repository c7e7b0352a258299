package androidx.wear.tiles.proto;

import androidx.wear.tiles.protobuf.GeneratedMessageLite;
import androidx.wear.tiles.protobuf.MessageLiteOrBuilder;
import androidx.wear.tiles.protobuf.Parser;

public final class DimensionProto$SpProp extends GeneratedMessageLite<DimensionProto$SpProp, DimensionProto$SpProp.Builder> implements MessageLiteOrBuilder {
   private static volatile Parser<DimensionProto$SpProp> PARSER;
   private static final DimensionProto$SpProp DEFAULT_INSTANCE;
   public static final int VALUE_FIELD_NUMBER = 2;
   private float value_;

   private DimensionProto$SpProp() {
   }

   private void setValue(float value) {
      this.value_ = value;
   }

   public static Builder newBuilder() {
      return (Builder)DEFAULT_INSTANCE.createBuilder();
   }

   @Override
   protected final Object dynamicMethod(MethodToInvoke method, Object input, Object extra) {
      Object[] objects;
      Parser<DimensionProto$SpProp> parser;
      switch(method) {
         case NEW_MUTABLE_INSTANCE:
            return new DimensionProto$SpProp();
         case NEW_BUILDER:
            return new DimensionProto$SpProp.Builder();
         case BUILD_MESSAGE_INFO:
            objects = new Object[]{"value_"};
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0002\u0002\u0001\u0000\u0000\u0000\u0002\u0001", objects);
         case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
         case GET_PARSER:
            parser = PARSER;
            if (parser == null) {
               synchronized(DimensionProto$SpProp.class) {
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
      DEFAULT_INSTANCE = new DimensionProto$SpProp();
      GeneratedMessageLite.registerDefaultInstance(DimensionProto$SpProp.class, DEFAULT_INSTANCE);
   }

   public static final class Builder extends GeneratedMessageLite.Builder<DimensionProto$SpProp, DimensionProto$SpProp.Builder> implements MessageLiteOrBuilder {
      private Builder() {
         super(DimensionProto$SpProp.DEFAULT_INSTANCE);
      }

      public Builder setValue(float value) {
         this.copyOnWrite();
         ((DimensionProto$SpProp)this.instance).setValue(value);
         return this;
      }
   }
}
