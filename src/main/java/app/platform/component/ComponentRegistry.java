/*
 * Finds the handler for a platform and component type (purchase, social or auth), and checks that
 * the platform is configured and its handler is present. Route paths are fixed in a static table.
 * Handlers are resolved through the Router on first request and cached in static maps shared by
 * all instances. A ComponentChecker binds the route, handler and config maps for one type. Its
 * checked method tests configuration first, then handler availability, and logs the reason when
 * either fails.
 */
package app.platform.component;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;

import java.util.HashMap;
import java.util.Map;

import router.core.Router;
import router.core.route.card.RouteCard;

public class ComponentRegistry {

    private static final String TAG = "RiverComponentHandler";

    /**
     * The handler caches start empty and fill lazily in resolveHandler; the route maps are filled
     * once in the static block.
     */
    protected static final Map<PlatformInfo.Platform, ComponentHandler> socialHandlers = new HashMap<>();
    protected static final Map<PlatformInfo.Platform, String> socialRoutes = new HashMap<>();
    protected static final Map<PlatformInfo.Platform, ComponentHandler> authHandlers = new HashMap<>();
    protected static final Map<PlatformInfo.Platform, String> authRoutes = new HashMap<>();
    protected static final Map<PlatformInfo.Platform, ComponentHandler> purchaseHandlers = new HashMap<>();
    protected static final Map<PlatformInfo.Platform, String> purchaseRoutes = new HashMap<>();

    static {
        // A platform can be resolved for a type only if it has an entry here. For example,
        // GOOGLEPLAY has auth and purchase routes but no social route, so a social lookup for it
        // finds nothing.
        socialRoutes.put(PlatformInfo.Platform.NAVER, "/naver/social");
        authRoutes.put(PlatformInfo.Platform.NAVER, "/naver/auth");
        purchaseRoutes.put(PlatformInfo.Platform.GOOGLEPLAY, "/googleplay/purchasev9");
        authRoutes.put(PlatformInfo.Platform.GOOGLEPLAY, "/googleplay/auth");
        purchaseRoutes.put(PlatformInfo.Platform.ONESTORE, "/onestore/purchase");

        authRoutes.put(PlatformInfo.Platform.TWITTER, "/twitter/auth");
        authRoutes.put(PlatformInfo.Platform.HUAWEI, "/huawei/auth");
        purchaseRoutes.put(PlatformInfo.Platform.HUAWEI, "/huawei/purchase");
        authRoutes.put(PlatformInfo.Platform.FACEBOOK, "/facebook/auth");
        socialRoutes.put(PlatformInfo.Platform.FACEBOOK, "/facebook/social");

        socialRoutes.put(PlatformInfo.Platform.LINE, "/line/social");
        authRoutes.put(PlatformInfo.Platform.LINE, "/line/auth");
        socialRoutes.put(PlatformInfo.Platform.KAKAO, "/kakao/social");
        socialRoutes.put(PlatformInfo.Platform.TWITTER, "/twitter/social");
    }

    /**
     * Returns null for any ComponentType other than PURCHASE, SOCIAL and AUTH; routeMap follows
     * the same cases.
     */
    protected static Map<PlatformInfo.Platform, ComponentHandler> handlerMap(ComponentType type) {
        switch (type) {
            case PURCHASE:
                return purchaseHandlers;
            case SOCIAL:
                return socialHandlers;
            case AUTH:
                return authHandlers;
        }
        return null;
    }

    /**
     * Every type except PURCHASE falls back to PlatformInfo.configs, so SOCIAL and AUTH read the
     * same configuration.
     */
    protected static Map<PlatformInfo.Platform, PlatformInfo.PlatformConfig> configMap(ComponentType type) {
        switch (type) {
            case PURCHASE:
                return PlatformInfo.purchaseConfigs;
            default:
                return PlatformInfo.configs;
        }
    }

    protected static Map<PlatformInfo.Platform, String> routeMap(ComponentType type) {
        switch (type) {
            case PURCHASE:
                return purchaseRoutes;
            case SOCIAL:
                return socialRoutes;
            case AUTH:
                return authRoutes;
        }

        return null;
    }

    protected ComponentChecker checker;

    /**
     * Built once, from the type passed on the first call; later calls return that same checker
     * whatever type they pass.
     */
    protected ComponentChecker getChecker(ComponentType type) {
        if (checker == null) {
            checker = new ComponentChecker(type);
        }
        return checker;
    }


    /**
     * A cached handler wins. Otherwise the route path is built through the Router, its target is
     * cast to ComponentHandler and stored in handlerMap, so later lookups skip the Router. A
     * missing route, card or target returns null and caches nothing, so the Router is asked again
     * next time.
     */
    protected static ComponentHandler resolveHandler(
            PlatformInfo.Platform platform,
            Map<PlatformInfo.Platform, ComponentHandler> handlerMap,
            Map<PlatformInfo.Platform, String> routePathMap) {

        if (handlerMap.containsKey(platform)) {
            return handlerMap.get(platform);
        }
        String routePath = routePathMap.get(platform);
        if (!StringUtils.isEmpty(routePath)) {
            RouteCard card = Router.getInstance().build(routePath);
            if (card != null) {
                Object object = card.getTarget();
                if (object != null) {
                    ComponentHandler handler = (ComponentHandler) object;
                    handlerMap.put(platform, handler);
                    return handler;
                }
            }
        }
        return null;
    }


    public static class ComponentChecker {

        private Map<PlatformInfo.Platform, String> routePaths;
        private Map<PlatformInfo.Platform, ComponentHandler> handlers;
        private Map<PlatformInfo.Platform, PlatformInfo.PlatformConfig> configs;

        public ComponentChecker(ComponentType type) {
            routePaths = routeMap(type);
            handlers = handlerMap(type);
            configs = configMap(type);
        }

        /**
         * Returns false for a null platform, a missing or unconfigured config, or when no handler
         * resolves. Configuration is checked first, so an unconfigured platform never triggers a
         * Router lookup.
         */
        public synchronized boolean checked(final PlatformInfo.Platform platform) {
            if (platform == null) {
                return false;
            }
            if (configs.get(platform) == null || !configs.get(platform).isConfigured()) {
                LogHelper.e(TAG, "请配置 " + platform + " 参数!!");
                return false;
            }
            if (!checkedJar(platform)) {
                return false;
            }
            return true;
        }

        /**
         * Unlike checked, this skips the configuration test. A successful resolve is cached in the
         * shared static handler map.
         */
        public boolean checkedJar(final PlatformInfo.Platform platform) {
            ComponentHandler handler = null;
            if (handlers.containsKey(platform)) {
                handler = handlers.get(platform);
            } else {
                handler = resolveHandler(platform, handlers, routePaths);
            }
            if (handler == null) {
                LogHelper.e(TAG, "未找到 " + platform + " 的JAR包！");
                return false;
            }
            return true;
        }
    }
}
