// Stand-in for Google Play services Tasks (not served on Maven Central): only the members this app calls.
package com.google.android.gms.tasks;

/** Thrown by Task.getResult() when the task failed. */
public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
