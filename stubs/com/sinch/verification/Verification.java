// Stand-in for Sinch verification's Verification: a phone number verification in progress.
package com.sinch.verification;

public interface Verification {
    void initiate();

    void verify(String code);
}
