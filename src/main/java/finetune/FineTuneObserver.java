package finetune;

import tuning.FineTuneModel;

/** Told of each change of the fine-tune edit (the removal room registers one on its fine-tune tool bar). */
public interface FineTuneObserver {
    void onChanged(FineTuneModel.Change change);
}
