// Stand-in for the outside ad SDK (com.elvenor.advlib.core): the request interface.
package com.elvenor.advlib.core;

public interface IMultiAdRequest {
    void invokeADV(AdRequestParam param);
}
