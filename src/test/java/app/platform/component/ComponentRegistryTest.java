package app.platform.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import router.core.Router;

/**
 * A platform passes the component check only when its settings are made and its handler is
 * routed; login, sharing and purchase ask this before using a platform.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComponentRegistryTest {

    @After
    public void dropSettings() {
        PlatformInfo.configs.put(Platform.GOOGLEPLAY, new PlatformInfo.PlatformConfig("GOOGLEPLAY"));
        PlatformInfo.configs.put(Platform.NAVER, new PlatformInfo.PlatformConfig("NAVER"));
    }

    @Test
    public void aPlatformPassesOnlyWhenConfiguredAndRouted() {
        Router.getInstance().init(RuntimeEnvironment.getApplication());
        ComponentRegistry.ComponentChecker auth = new ComponentRegistry.ComponentChecker(ComponentType.AUTH);
        // Settings are process-wide: start from an unconfigured entry whatever ran before.
        PlatformInfo.configs.put(Platform.GOOGLEPLAY, new PlatformInfo.PlatformConfig("GOOGLEPLAY"));
        assertFalse(auth.checked(Platform.GOOGLEPLAY));

        PlatformInfo.setGoogleConfig("server-client-id", 1);
        assertTrue(auth.checked(Platform.GOOGLEPLAY));

        // Configured, but /naver/auth has no route class in this build.
        PlatformInfo.setNaverConfig("cafe", "client-id", "secret", false);
        assertFalse(auth.checked(Platform.NAVER));
    }
}
