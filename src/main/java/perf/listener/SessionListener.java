package perf.listener;

import com.google.firebase.perf.session.PerfSession;

/**
 * Interface for listeners that are handed a {@link PerfSession}.
 */
public interface SessionListener {
  /**
   * Call back method that receives a perf session.
   *
   * @param perfSession Perf session which is being communicated.
   */
  void onSession(PerfSession perfSession);
}
