// Stand-in for Sinch verification's CodeInterceptionException: the code could not be read
// automatically from the incoming SMS or call.
package com.sinch.verification;

public class CodeInterceptionException extends Exception {
}
