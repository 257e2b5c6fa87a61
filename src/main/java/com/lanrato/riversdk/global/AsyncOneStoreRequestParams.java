/*
 * Async-flow ONESTORE provider with no overrides, so it behaves like OneStoreRequestParams.
 */
package com.lanrato.riversdk.global;

import com.lanrato.riversdk.global.OneStoreRequestParams;

public class AsyncOneStoreRequestParams extends OneStoreRequestParams {

    public AsyncOneStoreRequestParams( ) {
        super();
    }

}
