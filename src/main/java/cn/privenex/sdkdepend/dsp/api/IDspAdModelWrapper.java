/*
 * Declares a single read interface for ad objects from different sources: a filter flag, price,
 * title, description, images, material type, picture size, request id and a generated ad id.
 */
package cn.privenex.sdkdepend.dsp.api;

import android.util.Pair;

import java.util.List;

/**
 * 统一读取各 DSP 广告对象的字段
 */
public interface IDspAdModelWrapper {
    boolean isFilterSDK();

    int getPrice();

    String getTitle();

    String getDes();

    List<String> getImageList();

    int convertMaterialType();

    Pair<Integer, Integer> getPicSize();

    String getDspRequestID();

    String generateAdID();
}
