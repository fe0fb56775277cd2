/*
 * Request codes that sign-in activities are started with, and that onActivityResult matches.
 */
package com.fenranix.auth.signIn;

/**
 * 定義登入流程的RequestCode
 */
public interface SignInRequest {
    int GOOGLE_SIGN_IN = 1001;
    int LINE_SIGN_IN = 1002;
}
