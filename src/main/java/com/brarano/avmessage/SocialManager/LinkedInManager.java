/*
 * Declares an empty LinkedIn manager class with no fields or methods.
 */
package com.brarano.avmessage.SocialManager;

public class LinkedInManager {
}
