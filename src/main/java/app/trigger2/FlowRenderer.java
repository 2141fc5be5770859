package app.trigger2;

/**
 * The step renderer under the name the flow registry uses.
 */
public class FlowRenderer extends FlowManager {
}
