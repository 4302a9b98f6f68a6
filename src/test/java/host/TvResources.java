package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The TV box's framework configuration (set in robolectric.properties): a TV has no touch screen, so its
 * config_defaultInTouchMode is false, as TV devices set it. Views read it while not yet attached to a window
 * (View.isInTouchMode); with the framework's default (true) a view shown before the window's first layout
 * could not take the remote's focus. Every other value comes from the framework's resources as before.
 */
@Implements(value = Resources.class, isInAndroidSdk = false)
public class TvResources extends ShadowResources {
    private static final int DEFAULT_IN_TOUCH_MODE =
            Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android");

    @RealObject
    private Resources real;

    @Implementation
    protected boolean getBoolean(int id) {
        return id != DEFAULT_IN_TOUCH_MODE && reflector(ResourcesReflector.class, real).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
