/*
 * Callback that receives a list of FlowInfo values in one call.
 */
package app.video;

import java.util.List;

public interface ItemsCallback {
    void onItems(List<FlowInfo> flows);
}
