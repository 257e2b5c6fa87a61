package com.lanrato.riversdk.core.monitor.flow.stage;

import java.util.HashMap;
import java.util.Map;

/**
 * Position of a stage in a tracked flow, so reports can be ordered by how far a flow got. The
 * purchase flow runs init, product query, order id, store purchase, delivery, acknowledge and
 * consume; a stage not in the flow (or an unknown flow) is 0.
 */
public class StageIdFinder {

    private static final StageIdFinder INSTANCE = new StageIdFinder();

    /**
     * Filled only in the constructor and only read after that, so lookups from any thread see the
     * same map.
     */
    private final Map<String, Map<String, Integer>> flows = new HashMap<>();

    private StageIdFinder() {
        Map<String, Integer> purchase = new HashMap<>();
        String[] stages = {"init_end", "query_product_end", "get_orderid_end", "inapp_purchase_end",
                "deliver_end", "acknowledge_end", "consume_end"};
        for (int i = 0; i < stages.length; i++) {
            // Ids start at 1 so that 0 stays free for unknown stages. For example, "init_end" is 1
            // and "consume_end" is 7.
            purchase.put(stages[i], i + 1);
        }
        flows.put("purchase", purchase);
    }

    public static StageIdFinder getInstance() {
        return INSTANCE;
    }

    public int getStageId(String flow, String stage) {
        Map<String, Integer> stages = flows.get(flow);
        if (stages == null || stage == null) {
            return 0;
        }
        Integer id = stages.get(stage);
        return id == null ? 0 : id;
    }
}
