/*
 * Unchecked exception whose only state is an ApiErrorType, kept in the public final errorType
 * field and printed by toString.
 */
package com.elsanor.mobifitnessdemo.api;

public class ApiException extends RuntimeException {
    public final ApiErrorType errorType;

    public ApiException(ApiErrorType errorType) {
        this.errorType = errorType;
    }

    @Override
    public String toString() {
        return "ApiException{" +
                "errorType=" + errorType +
                '}';
    }
}
