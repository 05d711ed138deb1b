package tuning;

/**
 * The fine-tune tool bar's model, as far as its observers see it: each change of the fine-tune
 * edit reaches them as a {@link Change}.
 */
public final class FineTuneModel {
    private FineTuneModel() {
    }

    /** One change of the fine-tune edit (the removal room's observer takes it; it reads nothing from it). */
    public static final class Change {
    }
}
