/*
 * Holds an error code and message for failure callbacks, and replaces the message with a localized
 * string resource when the code is one it knows. The constructor stores the application context
 * and immediately calls translateCode, so getErrorMessage normally returns the resource text
 * rather than the message passed in. The setters change the fields afterwards without translating
 * again.
 */
package com.fenranix.auth.model.callback;

import android.content.Context;

import com.fenranix.auth.R;

public class ErrorInfo {
    private String errorCode;
    private String errorMessage;
    /**
     * The application context is kept only so that translateCode can load string resources.
     */
    private Context mContext;

    public ErrorInfo(String errorCode, String errorMessage, Context context) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        // This must be assigned before translateCode runs, because translateCode reads mContext; a
        // null context throws NullPointerException here.
        this.mContext = context.getApplicationContext();
        // Translation happens only here, once. A later setErrorCode leaves errorMessage unchanged,
        // and setErrorMessage overwrites the translated text.
        translateCode();
    }

    public String getErrorCode() {
        // Returns the code as given; only the message is translated.
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * 把errorCode轉為多語言
     */
    private void translateCode() {
        // Switching on a String throws NullPointerException if errorCode is null. Any value not
        // listed below, such as "26", "0" or "1000", matches no case and keeps the passed-in
        // errorMessage. For example, new ErrorInfo("3", "raw", ctx) ends with the text of
        // R.string.error_code_three, while ("26", "raw", ctx) keeps "raw".
        switch (errorCode) {
            case "1":
                // getString resolves the resource for the current configuration's locale, so the
                // message follows the app language.
                errorMessage = mContext.getString(R.string.error_code_one);
                break;
            case "2":
                errorMessage = mContext.getString(R.string.error_code_two);
                break;
            case "3":
                errorMessage = mContext.getString(R.string.error_code_three);
                break;
            case "4":
                errorMessage = mContext.getString(R.string.error_code_four);
                break;
            case "5":
                errorMessage = mContext.getString(R.string.error_code_five);
                break;
            case "6":
                errorMessage = mContext.getString(R.string.error_code_six);
                break;
            case "7":
                errorMessage = mContext.getString(R.string.error_code_seven);
                break;
            case "8":
                errorMessage = mContext.getString(R.string.error_code_eight);
                break;
            case "9":
                errorMessage = mContext.getString(R.string.error_code_nine);
                break;
            case "10":
                errorMessage = mContext.getString(R.string.error_code_ten);
                break;
            case "11":
                errorMessage = mContext.getString(R.string.error_code_eleven);
                break;
            case "12":
                errorMessage = mContext.getString(R.string.error_code_twelve);
                break;
            case "13":
                errorMessage = mContext.getString(R.string.error_code_thirteen);
                break;
            case "14":
                errorMessage = mContext.getString(R.string.error_code_fourteen);
                break;
            case "15":
                errorMessage = mContext.getString(R.string.error_code_fifteen);
                break;
            case "16":
                errorMessage = mContext.getString(R.string.error_code_sixteen);
                break;
            case "17":
                errorMessage = mContext.getString(R.string.error_code_seventeen);
                break;
            case "18":
                errorMessage = mContext.getString(R.string.error_code_eighteen);
                break;
            case "19":
                errorMessage = mContext.getString(R.string.error_code_nineteen);
                break;
            case "20":
                errorMessage = mContext.getString(R.string.error_code_twenty);
                break;
            case "21":
                errorMessage = mContext.getString(R.string.error_code_twenty_one);
                break;
            case "22":
                errorMessage = mContext.getString(R.string.error_code_twenty_two);
                break;
            case "23":
                errorMessage = mContext.getString(R.string.error_code_twenty_three);
                break;
            case "24":
                errorMessage = mContext.getString(R.string.error_code_twenty_four);
                break;
            case "25":
                errorMessage = mContext.getString(R.string.error_code_twenty_five);
                break;
            case "27":
                errorMessage = mContext.getString(R.string.error_code_twenty_seven);
                break;
            case "28":
                errorMessage = mContext.getString(R.string.error_code_twenty_eight);
                break;
            case "29":
                errorMessage = mContext.getString(R.string.error_code_twenty_nine);
                break;
            case "30":
                errorMessage = mContext.getString(R.string.error_code_thirty);
                break;
            // Matching is by exact string, so "0999" or " 999" would not reach this case.
            case "999":
                errorMessage = mContext.getString(R.string.error_code_nine_nine_nine);
                break;
        }
    }
}
