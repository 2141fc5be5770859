/*
 * Fluent builder for PackageConfig, in which each setter returns this so calls can be chained.
 * Both flags are boxed and start as null, so build can tell a flag that was never set from one set
 * to false. build throws IllegalStateException if either flag is missing, but name may stay null.
 */
package common;

import annotation.Nullable;

public final class ConfigBuilder {
    public String name = null;
    @Nullable
    public Boolean allowTestKeys = null;
    @Nullable
    public Boolean googleOrPlatformOnly = null;

    public ConfigBuilder() {}

    public final ConfigBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public final ConfigBuilder setAllowTestKeys(boolean allowTestKeys) {
        this.allowTestKeys = allowTestKeys;
        return this;
    }

    public final ConfigBuilder setGoogleOrPlatformOnly(boolean googleOrPlatformOnly) {
        this.googleOrPlatformOnly = googleOrPlatformOnly;
        return this;
    }

    public final PackageConfig build() {
        if (this.allowTestKeys == null) {
            throw new IllegalStateException("allowTestKeys must be set");
        }

        if (this.googleOrPlatformOnly == null) {
            throw new IllegalStateException("isGoogleOrPlatformOnly must be set");
        }
        // The remaining PackageConfig flags are passed as false and the marker as null.
        return new PackageConfig(this.name, this.allowTestKeys, false, false, this.googleOrPlatformOnly, false, null);
    }

    public ConfigBuilder(byte[] marker) {}
}
