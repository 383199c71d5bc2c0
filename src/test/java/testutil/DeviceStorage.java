package testutil;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Robolectric keeps the public folders (Pictures...) apart from the shared storage root; on a device they lie under
 * it, so the FileProvider's external-path covers the photos saved there. Named in robolectric.properties, so the
 * launcher and every test run with it.
 */
@Implements(Environment.class)
public class DeviceStorage extends ShadowEnvironment {
    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        return new File(getExternalStorageDirectory(), type);
    }
}
