/*
 * Picks the price used in bidding from a DSP's ad model.
 */
package cn.privenex.sdk.request.common;

import cn.privenex.sdkdepend.dsp.api.IDspAdModelWrapper;

public class DspAdModelAdapter {
    /** DSP 出价优先，没有出价时用配置的 cpm */
    public static int getRealPrice(IDspAdModelWrapper wrapper, int configCpm) {
        int price = wrapper.getPrice();
        // A DSP price of 150 gives 150; a price of 0 or below gives the configured cpm, for
        // example 100.
        return price > 0 ? price : configCpm;
    }
}
