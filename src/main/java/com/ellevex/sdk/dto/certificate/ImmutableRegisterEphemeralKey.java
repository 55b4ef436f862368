package com.ellevex.sdk.dto.certificate;

import com.ellevex.sdk.jackson.serializer.PublicKeySerializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.security.PublicKey;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Immutable value of {@link RegisterEphemeralKey}, written to JSON as
 * {@code {"ephemeralKey": base64 of the key's X.509 encoding}}.
 */
@CheckReturnValue
@ParametersAreNonnullByDefault
public final class ImmutableRegisterEphemeralKey implements RegisterEphemeralKey {
  private final PublicKey ephemeralKey;

  /**
   * Only build calls this, after checking that the key is set, so ephemeralKey is never null.
   */
  private ImmutableRegisterEphemeralKey(PublicKey ephemeralKey) {
    this.ephemeralKey = ephemeralKey;
  }

  /**
   * The public key to register.
   * @return The value of the {@code ephemeralKey} attribute
   */
  @JsonProperty("ephemeralKey")
  @JsonSerialize(using = PublicKeySerializer.class)
  @Override
  public PublicKey ephemeralKey() {
    return ephemeralKey;
  }

  /**
   * Creates a builder for {@link ImmutableRegisterEphemeralKey ImmutableRegisterEphemeralKey}.
   * @return A new ImmutableRegisterEphemeralKey builder
   */
  public static ImmutableRegisterEphemeralKey.Builder builder() {
    // Each call gives a fresh, empty builder. A builder can be reused, and each build takes the
    // key it holds at that moment.
    return new ImmutableRegisterEphemeralKey.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableRegisterEphemeralKey ImmutableRegisterEphemeralKey}.
   */
  public static final class Builder {
    private PublicKey ephemeralKey;

    private Builder() {
    }

    /**
     * Initializes the value for the {@link RegisterEphemeralKey#ephemeralKey() ephemeralKey} attribute.
     * @param ephemeralKey The value for ephemeralKey (can not be {@code null})
     * @return {@code this} builder for chained invocation
     */
    public final Builder ephemeralKey(PublicKey ephemeralKey) {
      // Null fails here, at the setter, with a NullPointerException naming "ephemeralKey", rather
      // than later at build.
      this.ephemeralKey = Objects.requireNonNull(ephemeralKey, "ephemeralKey");
      return this;
    }

    /**
     * Builds a new {@link ImmutableRegisterEphemeralKey ImmutableRegisterEphemeralKey}.
     * @return An immutable instance of RegisterEphemeralKey
     * @throws java.lang.IllegalStateException if ephemeralKey is not set
     */
    public ImmutableRegisterEphemeralKey build() {
      // This is reached only when ephemeralKey(...) was never called, since the setter refuses
      // null.
      if (ephemeralKey == null) {
        throw new IllegalStateException(
            "Cannot build RegisterEphemeralKey, some of required attributes are not set [ephemeralKey]");
      }
      return new ImmutableRegisterEphemeralKey(ephemeralKey);
    }
  }
}
