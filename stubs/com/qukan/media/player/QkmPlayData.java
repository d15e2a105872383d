/*
 * Stand-in for the outside video player SDK's play statistics. toString gives the statistics as JSON.
 */
package com.qukan.media.player;

import org.json.JSONObject;

public class QkmPlayData {
    public String url;
    public long duration;
    public long position;
    public int volume;
    public int bufferingCount;

    @Override
    public String toString() {
        return "{\"url\":" + JSONObject.quote(url) + ",\"duration\":" + duration + ",\"position\":" + position
                + ",\"volume\":" + volume + ",\"bufferingCount\":" + bufferingCount + "}";
    }
}
