package androidx.wear.tiles.proto;

import androidx.wear.tiles.protobuf.GeneratedMessageLite;
import androidx.wear.tiles.protobuf.MessageLiteOrBuilder;
import androidx.wear.tiles.protobuf.Parser;

public final class DimensionProto$ProportionalDimensionProp extends GeneratedMessageLite<DimensionProto$ProportionalDimensionProp, DimensionProto$ProportionalDimensionProp.Builder> implements MessageLiteOrBuilder {
   public static final int ASPECT_RATIO_HEIGHT_FIELD_NUMBER = 2;
   public static final int ASPECT_RATIO_WIDTH_FIELD_NUMBER = 1;
   private static volatile Parser<DimensionProto$ProportionalDimensionProp> PARSER;
   private static final DimensionProto$ProportionalDimensionProp DEFAULT_INSTANCE;
   private int aspectRatioHeight_;
   private int aspectRatioWidth_;

   private DimensionProto$ProportionalDimensionProp() {
   }

   @Override
   protected final Object dynamicMethod(MethodToInvoke method, Object input, Object extra) {
      Object[] objects;
      Parser<DimensionProto$ProportionalDimensionProp> parser;
      switch(method) {
         case NEW_MUTABLE_INSTANCE:
            return new DimensionProto$ProportionalDimensionProp();
         case NEW_BUILDER:
            return new DimensionProto$ProportionalDimensionProp.Builder();
         case BUILD_MESSAGE_INFO:
            objects = new Object[]{"aspectRatioWidth_", "aspectRatioHeight_"};
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u000b\u0002\u000b", objects);
         case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
         case GET_PARSER:
            parser = PARSER;
            if (parser == null) {
               synchronized(DimensionProto$ProportionalDimensionProp.class) {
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
      DEFAULT_INSTANCE = new DimensionProto$ProportionalDimensionProp();
      GeneratedMessageLite.registerDefaultInstance(DimensionProto$ProportionalDimensionProp.class, DEFAULT_INSTANCE);
   }

   public static final class Builder extends GeneratedMessageLite.Builder<DimensionProto$ProportionalDimensionProp, DimensionProto$ProportionalDimensionProp.Builder> implements MessageLiteOrBuilder {
      private Builder() {
         super(DimensionProto$ProportionalDimensionProp.DEFAULT_INSTANCE);
      }
   }
}
