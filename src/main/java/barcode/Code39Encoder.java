package barcode;

public final class Code39Encoder extends Encoder {
   @Override
   public void encode(EncoderContext context) {
      StringBuilder builder = new StringBuilder();

      while (context.hasMoreChars()) {
         char c = context.currentChar();
         ++context.pos;
         this.encodeChar(c, builder);
         if (builder.length() % 3 == 0) {
            writeCodewords(context, builder);
            int newMode = EncoderUtils.lookAhead(context.getMessage(), context.pos, this.getGroupSize());
            if (newMode != this.getGroupSize()) {
               context.setEncodingMode(0);
               break;
            }
         }
      }

      this.finish(context, builder);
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
               EncoderUtils.throwInvalidChar(c);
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
   public int getGroupSize() {
      return 3;
   }

   @Override
   public void finish(EncoderContext context, StringBuilder builder) {
      context.updateSymbolInfo();
      int available = context.getSymbolInfo().getDataCapacity() - context.getCodewordCount();
      int length = builder.length();
      context.pos -= length;
      if (context.getRemaining() > 1 || available > 1 || context.getRemaining() != available) {
         context.addCodeword('þ');
      }

      if (context.getRemainingCapacity() < 0) {
         context.setEncodingMode(0);
      }

   }
}
