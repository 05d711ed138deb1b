package text;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.CharacterStyle;

/** A SpannableStringBuilder that appends text with styles laid over just that text. */
public class SpanBuilder extends SpannableStringBuilder {

    /** One span to lay over appended text; it may be given for several pieces of text. */
    public static final class SpanStyle {
        private final Object span;

        public SpanStyle(Object span) {
            this.span = span;
        }

        /**
         * A span object stands in a text once, so each use gets its own copy where one can be
         * made (character styles, alignment); any other span is used as it is.
         */
        Object newSpan() {
            if (span instanceof CharacterStyle) {
                return CharacterStyle.wrap((CharacterStyle) span);
            }
            if (span instanceof AlignmentSpan) {
                return new AlignmentSpan.Standard(((AlignmentSpan) span).getAlignment());
            }
            return span;
        }
    }

    @Override
    public SpanBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    /** Appends the text with each style over it. */
    public SpanBuilder appendSpans(CharSequence text, SpanStyle... styles) {
        int start = length();
        super.append(text);
        for (SpanStyle style : styles) {
            setSpan(style.newSpan(), start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}
