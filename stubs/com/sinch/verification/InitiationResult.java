// Stand-in for Sinch verification's InitiationResult: what a started verification reports.
package com.sinch.verification;

public interface InitiationResult {
}
