/*
 * Turns errors into user-facing string resources. Only ApiException carries an ApiErrorType, and
 * both public paths pass that type through the private switch, which maps any type it does not
 * list to the generic unknown message. showMessageForError toasts only for an ApiException, while
 * getErrorMessage(Throwable) and getErrorMessageText give every error some message.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.content.Context;
import android.widget.Toast;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;

public class ErrorUtils {

    public static void showMessageForError(Context context, Throwable error) {
        // Zero means no message. It stays zero for any error that is not an ApiException, so those
        // errors show no toast.
        int messageId = 0;
        if (error instanceof ApiException) {
            final ApiException apiException = (ApiException) error;
            ApiErrorType errorType = apiException.errorType;
            messageId = getErrorMessage(errorType);
        }
        if (messageId != 0) {
            Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
        }
    }

    private static int getErrorMessage(ApiErrorType errorType) {
        int messageId;
        // Because of the default branch this never returns zero; UNKNOWN_ERROR and any other
        // unlisted type get the generic message.
        switch (errorType) {
            case COULD_NOT_PARSE_RESPONSE:
                messageId = R.string.error_server;
                break;

            case NO_NETWORK:
                messageId = R.string.error_no_network;
                break;

            case TRY_LATER:
                messageId = R.string.error_try_later;
                break;

            case INVALID_FORM:
                messageId = R.string.error_invalid_input;
                break;

            case CARD_IS_BLOCKED:
                messageId = R.string.login_card_is_blocked;
                break;

            case INCORRECT_PASSWORD:
                messageId = R.string.error_incorrect_password;
                break;

            case PHONE_NO_SET:
                messageId = R.string.error_phone_not_set;
                break;

            case INVALID_PHONE:
                messageId = R.string.error_invalid_phone;
                break;

            case CARD_NOT_SET:
                messageId = R.string.error_card_number_not_set;
                break;

            case PASSWORD_NOT_SET:
                messageId = R.string.error_password_not_set;
                break;

            case PHONE_CONNECTED_TO_ANOTHER_CARD:
                messageId = R.string.error_phone_is_connected_to_another_card;
                break;

            case EXCEEDED_MAX_REGISTRATION_ATTEMPTS:
                messageId = R.string.error_exceeded_max_registration_attempts_number;
                break;

            case CARD_CONNECTED_TO_ANOTHER_PHONE:
                messageId = R.string.error_card_connected_to_another_phone;
                break;

            default:
                messageId = R.string.error_unknown;
        }
        return messageId;
    }

    public static int getErrorMessage(Throwable error) {
        ApiErrorType errorType;
        // Non-API errors, including null, are treated as UNKNOWN_ERROR and so get the generic
        // message.
        if (!(error instanceof ApiException)) {
            errorType = ApiErrorType.UNKNOWN_ERROR;
        } else {
            final ApiException apiException = (ApiException) error;
            errorType = apiException.errorType;
        }
        return getErrorMessage(errorType);
    }

    public static String getErrorMessageText(Throwable error) {
        // Resolves the text through the application instance, so the caller does not need to
        // supply a Context.
        return MobiFitnessApplication.getInstance().getString(getErrorMessage(error));
    }

}
