package api;

import plotline.api.PlotlineApi;

/**
 * The engagement SDK's server calls under the name some callers use.
 */
public class ApiClient extends PlotlineApi {
}
