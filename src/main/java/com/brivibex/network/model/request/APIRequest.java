/*
 * Base for request models; subclasses must supply a non-null toString.
 */
package com.brivibex.network.model.request;

import org.jetbrains.annotations.NotNull;

public abstract class APIRequest {
    @Override
    @NotNull
    public abstract String toString();
}
