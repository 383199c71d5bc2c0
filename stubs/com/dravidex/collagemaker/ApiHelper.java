// Stand-in for the JNI class of a native key library that is not part of this code. No library is
// loaded, so a call throws UnsatisfiedLinkError; only the unused decrypt paths of AppConfig and
// ImageFileUtils name it.
package com.dravidex.collagemaker;

public class ApiHelper {
    public static native String baseUrlFromJNI();
}
