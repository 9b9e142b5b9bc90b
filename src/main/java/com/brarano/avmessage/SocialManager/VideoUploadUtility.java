/*
 * Declares an empty public class with no fields or methods.
 */
package com.brarano.avmessage.SocialManager;

public class VideoUploadUtility {
}
