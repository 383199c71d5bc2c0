/*
 * Routes Kotlin's addSuppressed to Throwable.addSuppressed when the Android SDK level is 19 or
 * higher, or when that level cannot be read. Otherwise it falls back to the parent implementation.
 * The level is read once, reflectively, when SdkVersionHolder first loads.
 */
package util.suppress;

import kotlin.jvm.internal.Intrinsics;

public class SuppressAwareStrategy extends kotlin.internal.PlatformImplementations {
    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }

    private final boolean isSdkAtLeast(int expected) {
        Integer version = SdkVersionHolder.sdkVersion;
        // A null version, as when the Android Build class cannot be found, counts as new enough,
        // so the JVM method is used.
        return version == null || version != null && version >= expected;
    }

    private static final class SdkVersionHolder {
        public static final SdkVersionHolder INSTANCE = new SdkVersionHolder();
        public static final Integer sdkVersion;

        static {
            Integer version;
            try {
                // Read the Android SDK level reflectively so this also loads off Android
                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                version = value instanceof Integer ? (Integer) value : null;
            } catch (Throwable e) {
                version = null;
            }
            // Only a positive level counts as known
            sdkVersion = version != null && version > 0 ? version : null;
        }
    }
}
