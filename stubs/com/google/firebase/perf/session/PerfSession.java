// Stand-in for Firebase Performance's PerfSession: not served by a registry. Only its type is used.
package com.google.firebase.perf.session;

public class PerfSession {
}
