// Stand-in for Sinch verification's InvalidInputException: the number or code given is not valid.
package com.sinch.verification;

public class InvalidInputException extends Exception {
}
