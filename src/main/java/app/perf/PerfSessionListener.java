package app.perf;

import com.google.firebase.perf.session.PerfSession;

/** Listens to changes of the {@link PerfSession} object. */
public interface PerfSessionListener {

  /**
   * A callback invoked when the {@link PerfSession} changes.
   *
   * @param perfSession the changed {@link PerfSession} instance.
   */
  void onPerfSessionChanged(PerfSession perfSession);
}
