package com.ellevex.sdk.dto.certificate;

import java.security.PublicKey;

/** Skeleton: the Ellevex helper fills it. */
public final class ImmutableRegisterEphemeralKey implements RegisterEphemeralKey {
  private final PublicKey ephemeralKey;

  private ImmutableRegisterEphemeralKey(PublicKey ephemeralKey) {
    this.ephemeralKey = ephemeralKey;
  }

  @Override
  public PublicKey ephemeralKey() {
    return ephemeralKey;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private PublicKey ephemeralKey;

    private Builder() {
    }

    public final Builder ephemeralKey(PublicKey ephemeralKey) {
      this.ephemeralKey = ephemeralKey;
      return this;
    }

    public ImmutableRegisterEphemeralKey build() {
      return new ImmutableRegisterEphemeralKey(ephemeralKey);
    }
  }
}
