/*
 * Declares three card-service calls; each takes a request object and returns an ApiTask.
 */
package app.api;

import org.jetbrains.annotations.NotNull;

import app.request.CardsRequest;
import app.request.CardUserRequest;
import app.request.CardCategoriesRequest;

import app.sdk.ApiTask;

public interface CardApi {
  @NotNull
  ApiTask fetchCardsRequest(@NotNull final CardsRequest request);

  @NotNull
  ApiTask fetchCardCategories(@NotNull final CardCategoriesRequest request);

  @NotNull
  ApiTask fetchSyncIntervals(@NotNull final CardUserRequest request);
}
