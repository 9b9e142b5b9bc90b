// Stand-in for Sinch verification's ServiceErrorException: the verification service failed.
package com.sinch.verification;

public class ServiceErrorException extends Exception {
    public ServiceErrorException(String message) {
        super(message);
    }
}
