package androidx.wear.tiles.proto;

import androidx.wear.tiles.protobuf.GeneratedMessageLite;
import androidx.wear.tiles.protobuf.MessageLiteOrBuilder;
import androidx.wear.tiles.protobuf.Parser;

public final class DimensionProto$SpacerDimension extends GeneratedMessageLite<DimensionProto$SpacerDimension, DimensionProto$SpacerDimension.Builder> implements MessageLiteOrBuilder {
   public static final int LINEAR_DIMENSION_FIELD_NUMBER = 1;
   private static volatile Parser<DimensionProto$SpacerDimension> PARSER;
   private static final DimensionProto$SpacerDimension DEFAULT_INSTANCE;
   private int innerCase_ = 0;
   private Object inner_;

   private DimensionProto$SpacerDimension() {
   }

   private void setLinearDimension(DimensionProto$DpProp value) {
      value.getClass();
      this.inner_ = value;
      this.innerCase_ = 1;
   }

   public static Builder newBuilder() {
      return (Builder)DEFAULT_INSTANCE.createBuilder();
   }

   @Override
   protected final Object dynamicMethod(MethodToInvoke method, Object input, Object extra) {
      Parser<DimensionProto$SpacerDimension> parser;
      Object[] objects;
      switch(method) {
         case NEW_MUTABLE_INSTANCE:
            return new DimensionProto$SpacerDimension();
         case NEW_BUILDER:
            return new DimensionProto$SpacerDimension.Builder();
         case BUILD_MESSAGE_INFO:
            objects = new Object[]{"inner_", "innerCase_", DimensionProto$DpProp.class};
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0001\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001<\u0000", objects);
         case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
         case GET_PARSER:
            parser = PARSER;
            if (parser == null) {
               synchronized(DimensionProto$SpacerDimension.class) {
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
      DEFAULT_INSTANCE = new DimensionProto$SpacerDimension();
      GeneratedMessageLite.registerDefaultInstance(DimensionProto$SpacerDimension.class, DEFAULT_INSTANCE);
   }

   public static final class Builder extends GeneratedMessageLite.Builder<DimensionProto$SpacerDimension, DimensionProto$SpacerDimension.Builder> implements MessageLiteOrBuilder {
      private Builder() {
         super(DimensionProto$SpacerDimension.DEFAULT_INSTANCE);
      }

      public Builder setLinearDimension(DimensionProto$DpProp value) {
         this.copyOnWrite();
         ((DimensionProto$SpacerDimension)this.instance).setLinearDimension(value);
         return this;
      }
   }
}
