package com.lanrato.riversdk.core.net;

import android.text.TextUtils;

import com.lanrato.riversdk.core.purchase.CallbackEncryptProcesser;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameter processors by name. NetRequestConfig maps request paths to these names.
 */
public final class ProcessorRegistry {

    /**
     * Marks a class that refers to processors by their registry name.
     */
    public interface Registrant {
    }

    /**
     * Written only in the static block and only read afterwards. Class initialization makes those
     * writes visible to every thread that reads the map.
     */
    private static final Map<String, ParamProcessor> PROCESSORS = new HashMap<>();

    static {
        // Purchase callbacks keep the orderId readable next to the encrypted params.
        PROCESSORS.put("PURCHASE_CALLBACK_PROCESSER", new CallbackEncryptProcesser());
    }

    private ProcessorRegistry() {
    }

    /**
     * @return the processor registered under name, or null for an empty or unknown name
     */
    public static ParamProcessor getProcessor(String name) {
        // Null and "" both return null without a lookup.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return PROCESSORS.get(name);
    }
}
