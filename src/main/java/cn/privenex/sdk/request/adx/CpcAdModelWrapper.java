/*
 * Reads the price, title, description, image list, material type and ad id of an SDK ad object
 * from the bundle it returns through convert2ICliBundle. Each of these getters first checks that
 * the model is an IMultiAdObject and catches any exception, falling back to 0, an empty string or
 * an empty list.
 */
package cn.privenex.sdk.request.adx;

import android.util.Pair;

import cn.privenex.sdkdepend.dsp.api.IDspAdModelWrapper;

import com.elvenor.advlib.core.IMultiAdObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CpcAdModelWrapper implements IDspAdModelWrapper {
    private Object mAdModel;


    public CpcAdModelWrapper(Object adModel) {
        mAdModel = adModel;
    }

    @Override
    public boolean isFilterSDK() {
        return false;
    }

    @Override
    public int getPrice() {
        try {
            if (mAdModel instanceof IMultiAdObject) {
                // Bundle.getInt gives 0 when dspCpm is missing, which is the same value as the
                // fallback.
                return ((IMultiAdObject) mAdModel).convert2ICliBundle().tbundle.getInt("dspCpm");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public String getTitle() {
        try {
            if (mAdModel instanceof IMultiAdObject) {
                return ((IMultiAdObject) mAdModel).convert2ICliBundle().title;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getDes() {
        try {
            if (mAdModel instanceof IMultiAdObject) {
                return ((IMultiAdObject) mAdModel).convert2ICliBundle().content;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public List<String> getImageList() {
        try {
            if (mAdModel instanceof IMultiAdObject) {
                // If bottoming_data is absent, the cast null leads to a NullPointerException that
                // is caught, giving the empty list. A map that has no image_url_list entry returns
                // null instead.
                return (List<String>) ((Map)((IMultiAdObject) mAdModel).convert2ICliBundle().tbundle.getSerializable("bottoming_data")).get("image_url_list");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.EMPTY_LIST;
    }

    @Override
    public int convertMaterialType() {
        try {
            if (mAdModel instanceof IMultiAdObject) {
                return ((IMultiAdObject)mAdModel).convert2ICliBundle().DataType;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public Pair<Integer, Integer> getPicSize() {
        return null;
    }

    @Override
    public String getDspRequestID() {
        return "";
    }

    @Override
    public String generateAdID() {
        try {
            if (mAdModel instanceof IMultiAdObject) {
                // Bundle.getString yields null when adid is missing, and that null is returned as
                // is rather than the empty-string fallback.
                return ((IMultiAdObject) mAdModel).convert2ICliBundle().tbundle.getString("adid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
