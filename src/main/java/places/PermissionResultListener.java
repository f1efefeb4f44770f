package places;

/** Receives the answer of a PermissionDialogFragment: a Boolean, true when the user agreed. */
public interface PermissionResultListener {
    void onResult(Object result);
}
