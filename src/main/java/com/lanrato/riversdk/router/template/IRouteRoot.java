package com.lanrato.riversdk.router.template;

import java.util.Map;

/**
 * The root table: puts each group name with its IRouteGroup class into the given map.
 */
public interface IRouteRoot {

    void loadInto(Map<String, Class<? extends IRouteGroup>> groups);
}
