/*
 * Parses the experiment id list from BiddingConfig into integers, skipping any piece that isn't a
 * number.
 */
package cn.privenex.sdk.utils;

import cn.privenex.sdk.request.network.BiddingConfig;

import java.util.ArrayList;
import java.util.List;

public class TraceLogUtils {
    /**
     * 命中的实验 id（BiddingConfig 的逗号分隔列表）
     */
    public static List<Integer> getSDKAbExIds() {
        List<Integer> ids = new ArrayList<>();
        String expIds = BiddingConfig.getInstance().getExpIds();
        if (expIds != null) {
            // Spaces around each piece are trimmed and non-numeric pieces are dropped. Example:
            // "3, x,12" gives [3, 12], and "" gives an empty list.
            for (String id : expIds.split(",")) {
                try {
                    ids.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return ids;
    }
}
