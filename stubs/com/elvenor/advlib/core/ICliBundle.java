// Stand-in for the outside ad SDK (com.elvenor.advlib.core): an ad's material.
package com.elvenor.advlib.core;

import android.os.Bundle;

public class ICliBundle {
    public Bundle tbundle = new Bundle();
    public String title;
    public String content;
    public int DataType;
}
