package auth;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

/** The app's entry to Google sign-in results. */
public class AuthApis {

    public static final SignInApi signInApi = new SignInApi();

    public static class SignInApi {
        /** The signed-in account carried by the sign-in screen's result. */
        public Task<GoogleSignInAccount> getSignInResultFromIntent(Intent data) {
            return GoogleSignIn.getSignedInAccountFromIntent(data);
        }
    }
}
