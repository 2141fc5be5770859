package app.api;

import Mj.l_2;

import app.request.CardsRequest;
import app.request.CardUserRequest;
import app.request.CardCategoriesRequest;

import app.sdk.ApiTask;

/**
 * Each call returns an ApiTask. fetchSyncIntervals takes a CardUserRequest, not a CardsRequest.
 */
public interface CardApi {
  @l_2
  ApiTask fetchCardsRequest(@l_2 final CardsRequest request);

  @l_2
  ApiTask fetchCardCategories(@l_2 final CardCategoriesRequest request);

  @l_2
  ApiTask fetchSyncIntervals(@l_2 final CardUserRequest request);
}
