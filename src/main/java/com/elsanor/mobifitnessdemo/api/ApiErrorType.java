package com.elsanor.mobifitnessdemo.api;

/**
 * Error categories carried by ApiException, so callers can branch on errorType. They do not need
 * to parse messages. Comments here describe the cases; some constants have none.
 */
public enum ApiErrorType {
    // Any type of network problems
    NO_NETWORK,

    // User has entered invalid data into a form
    INVALID_FORM,

    // User is not authorized to make some request
    NOT_AUTHORIZED,

    // User has entered wrong franchise code
    WRONG_FRANCHISE_CODE,

    // The exception type is unknown
    UNKNOWN_ERROR,

    // Server returned response that cannot be parsed
    COULD_NOT_PARSE_RESPONSE,

    // Card with such number is blocked
    CARD_IS_BLOCKED,

    // Sms has already been requested less than N seconds ago
    SMS_TIME_INTERVAL_NOT_PASSED,

    // Try to register later
    TRY_LATER,

    // Password was incorrect
    INCORRECT_PASSWORD,

    PHONE_NO_SET,

    // Phone number is invalid
    INVALID_PHONE,

    // Card is not set up
    CARD_NOT_SET,

    // Password is not set up
    PASSWORD_NOT_SET,

    // User tries to register with phone number which is connected to some other card
    PHONE_CONNECTED_TO_ANOTHER_CARD,

    // User has exceeded the max registration attempts limit
    EXCEEDED_MAX_REGISTRATION_ATTEMPTS,

    // User tries to register with card number which is connected to some other phone
    CARD_CONNECTED_TO_ANOTHER_PHONE
}
