package task.source;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import result.SourceResult;

// Interface for a source that returns its result as a task.
  public interface TaskSource {
  /**
   * Returns the result as a task; forceFresh is passed through for the implementation to act on.
   */
  @NonNull
  Task<SourceResult> get(boolean forceFresh);
}
