package barcode;

public final class X12Encoder extends C40Encoder {
   @Override
   public void encode(EncoderContext context) {
      StringBuilder builder = new StringBuilder();

      while (context.hasMoreCharacters()) {
         char c = context.getCurrentChar();
         ++context.pos;
         this.encodeChar(c, builder);
         if (builder.length() % 3 == 0) {
            writeNextTriplet(context, builder);
            int newMode = HighLevelEncoder.lookAheadTest(context.getMessage(), context.pos, this.getEncodingMode());
            if (newMode != this.getEncodingMode()) {
               context.signalEncoderChange(0);
               break;
            }
         }
      }

      this.handleEOD(context, builder);
   }

   @Override
   public int encodeChar(char c, StringBuilder builder) {
      char code;
      if (c != 42) {
         if (c != 62) {
            if (c == 32) {
               code = 3;
               builder.append(code);
            } else if (c >= 48 && c <= 57) {
               builder.append((char)(c - 44));
            } else if (c >= 65 && c <= 90) {
               builder.append((char)(c - 51));
            } else if (c != 13) {
               HighLevelEncoder.illegalCharacter(c);
            } else {
               builder.append('\u0000');
            }
         } else {
            code = 2;
            builder.append(code);
         }
      } else {
         code = 1;
         builder.append(code);
      }

      return 1;
   }

   @Override
   public int getEncodingMode() {
      return 3;
   }

   @Override
   public void handleEOD(EncoderContext context, StringBuilder builder) {
      context.updateSymbolInfo();
      int available = context.getSymbolInfo().getDataCapacity() - context.getCodewordCount();
      int length = builder.length();
      context.pos -= length;
      if (context.getRemainingCharacters() > 1 || available > 1 || context.getRemainingCharacters() != available) {
         context.writeCodeword('þ');
      }

      if (context.getNewEncoding() < 0) {
         context.signalEncoderChange(0);
      }

   }
}
