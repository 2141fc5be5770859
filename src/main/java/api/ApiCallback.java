package api;

import plotline.api.RegistrationState;

/**
 * The reply callback of the engagement SDK's server calls under the name some callers use.
 */
public interface ApiCallback extends RegistrationState {
}
