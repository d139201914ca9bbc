package com.bradeno.base;

/**
 * Why a sign-in was given up: the service's error code and, when a resolution ran, its result code.
 */
final class SignInFailureReason {
    /**
     * Marks that no activity result exists; it matches no Activity result code, so toString prints
     * it as a number.
     */
    static final int NO_ACTIVITY_RESULT_CODE = -100;
    final int serviceErrorCode;
    final int activityResultCode;

    SignInFailureReason(int serviceErrorCode, int activityResultCode) {
        this.serviceErrorCode = serviceErrorCode;
        this.activityResultCode = activityResultCode;
    }

    @Override
    public String toString() {
        return "SignInFailureReason(serviceErrorCode:" + serviceErrorCode + ", activityResultCode:"
                + GameHelperUtils.activityResponseCodeToString(activityResultCode) + ")";
    }
}
