package com.ellevex.sdk.common.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Unknown JSON members are ignored, so extra token claims do not stop deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@CheckReturnValue
@ParametersAreNonnullByDefault
public final class ImmutableJWTHeader implements JWTHeader {
  private final String sub;
  private final String iss;
  private final int exp;
  private final int iat;
  private final Optional<Integer> authTime;
  private final Optional<String> aud;
  private final Optional<String> sid;
  private final Optional<String> email;
  private final Optional<Boolean> emailVerified;
  private final Optional<String> telephone;
  private final Optional<Boolean> telephoneVerified;
  private final Optional<String> name;
  private final Optional<String> givenName;
  private final Optional<String> familyName;
  private final Optional<String> middleName;

  /**
   * Stores its arguments as given without checking them. Callers inside this class guarantee
   * non-null sub and iss, and non-null Optionals for the built paths.
   */
  private ImmutableJWTHeader(
      String sub,
      String iss,
      int exp,
      int iat,
      Optional<Integer> authTime,
      Optional<String> aud,
      Optional<String> sid,
      Optional<String> email,
      Optional<Boolean> emailVerified,
      Optional<String> telephone,
      Optional<Boolean> telephoneVerified,
      Optional<String> name,
      Optional<String> givenName,
      Optional<String> familyName,
      Optional<String> middleName) {
    this.sub = sub;
    this.iss = iss;
    this.exp = exp;
    this.iat = iat;
    this.authTime = authTime;
    this.aud = aud;
    this.sid = sid;
    this.email = email;
    this.emailVerified = emailVerified;
    this.telephone = telephone;
    this.telephoneVerified = telephoneVerified;
    this.name = name;
    this.givenName = givenName;
    this.familyName = familyName;
    this.middleName = middleName;
  }

  /**
   * The JSON names use snake_case for the multi-word claims, for example auth_time and
   * email_verified. They must stay identical on the accessors, on the Builder and on the Json
   * setters, or round-trips lose the claim.
   */
  @JsonProperty("sub")
  public String sub() {
    return sub;
  }

  @JsonProperty("iss")
  public String iss() {
    return iss;
  }

  @JsonProperty("exp")
  public int exp() {
    return exp;
  }

  @JsonProperty("iat")
  public int iat() {
    return iat;
  }

  @JsonProperty("auth_time")
  public Optional<Integer> authTime() {
    return authTime;
  }

  @JsonProperty("aud")
  public Optional<String> aud() {
    return aud;
  }

  @JsonProperty("sid")
  public Optional<String> sid() {
    return sid;
  }

  @JsonProperty("email")
  public Optional<String> email() {
    return email;
  }

  @JsonProperty("email_verified")
  public Optional<Boolean> emailVerified() {
    return emailVerified;
  }

  @JsonProperty("telephone")
  public Optional<String> telephone() {
    return telephone;
  }

  @JsonProperty("telephone_verified")
  public Optional<Boolean> telephoneVerified() {
    return telephoneVerified;
  }

  @JsonProperty("name")
  public Optional<String> name() {
    return name;
  }

  @JsonProperty("given_name")
  public Optional<String> givenName() {
    return givenName;
  }

  @JsonProperty("family_name")
  public Optional<String> familyName() {
    return familyName;
  }

  @JsonProperty("middle_name")
  public Optional<String> middleName() {
    return middleName;
  }

  /**
   * Rejects null with NullPointerException("sub"). An equal value returns this same instance
   * instead of a copy.
   */
  public final ImmutableJWTHeader withSub(String value) {
    String newValue = Preconditions.checkNotNull(value, "sub");
    if (this.sub.equals(newValue)) return this;
    return new ImmutableJWTHeader(
        newValue,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  public final ImmutableJWTHeader withIss(String value) {
    String newValue = Preconditions.checkNotNull(value, "iss");
    if (this.iss.equals(newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        newValue,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Returns this unchanged when the value is equal, so callers must not rely on getting a new
   * reference.
   */
  public final ImmutableJWTHeader withExp(int value) {
    if (this.exp == value) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        value,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  public final ImmutableJWTHeader withIat(int value) {
    if (this.iat == value) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        value,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Wraps the value as present. If the current optional already holds an equal value, the same
   * instance comes back.
   */
  public final ImmutableJWTHeader withAuthTime(int value) {
    Optional<Integer> newValue = Optional.of(value);
    if (this.authTime.equals(newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        newValue,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Replaces the optional as a whole. Passing Optional.absent() clears the claim.
   */
  public final ImmutableJWTHeader withAuthTime(Optional<Integer> optional) {
    if (this.authTime.equals(optional)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        optional,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * Optional.of rejects null, so a null argument throws instead of clearing aud. To clear it, use
   * the Optional overload with absent().
   */
  public final ImmutableJWTHeader withAud(String value) {
    Optional<String> newValue = Optional.of(value);
    if (this.aud.equals(newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        newValue,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  public final ImmutableJWTHeader withAud(Optional<String> optional) {
    if (this.aud.equals(optional)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        optional,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  public final ImmutableJWTHeader withSid(String value) {
    Optional<String> newValue = Optional.of(value);
    if (this.sid.equals(newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        newValue,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  public final ImmutableJWTHeader withSid(Optional<String> optional) {
    if (this.sid.equals(optional)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        optional,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  public final ImmutableJWTHeader withEmail(String value) {
    Optional<String> newValue = Optional.of(value);
    if (this.email.equals(newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        newValue,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  public final ImmutableJWTHeader withEmail(Optional<String> optional) {
    if (this.email.equals(optional)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        optional,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  /**
   * The boolean is boxed into a present Optional, so false counts as set rather than absent.
   */
  public final ImmutableJWTHeader withEmailVerified(boolean value) {
    Optional<Boolean> newValue = Optional.of(value);
    if (this.emailVerified.equals(newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        newValue,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  public final ImmutableJWTHeader withEmailVerified(Optional<Boolean> optional) {
    if (this.emailVerified.equals(optional)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        optional,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  public final ImmutableJWTHeader withTelephone(String value) {
    Optional<String> newValue = Optional.of(value);
    if (this.telephone.equals(newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        newValue,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  public final ImmutableJWTHeader withTelephone(Optional<String> optional) {
    if (this.telephone.equals(optional)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        optional,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  public final ImmutableJWTHeader withTelephoneVerified(boolean value) {
    Optional<Boolean> newValue = Optional.of(value);
    if (this.telephoneVerified.equals(newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        newValue,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  public final ImmutableJWTHeader withTelephoneVerified(Optional<Boolean> optional) {
    if (this.telephoneVerified.equals(optional)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        optional,
        this.name,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  public final ImmutableJWTHeader withName(String value) {
    Optional<String> newValue = Optional.of(value);
    if (this.name.equals(newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        newValue,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  public final ImmutableJWTHeader withName(Optional<String> optional) {
    if (this.name.equals(optional)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        optional,
        this.givenName,
        this.familyName,
        this.middleName);
  }

  public final ImmutableJWTHeader withGivenName(String value) {
    Optional<String> newValue = Optional.of(value);
    if (this.givenName.equals(newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        newValue,
        this.familyName,
        this.middleName);
  }

  public final ImmutableJWTHeader withGivenName(Optional<String> optional) {
    if (this.givenName.equals(optional)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        optional,
        this.familyName,
        this.middleName);
  }

  public final ImmutableJWTHeader withFamilyName(String value) {
    Optional<String> newValue = Optional.of(value);
    if (this.familyName.equals(newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        newValue,
        this.middleName);
  }

  public final ImmutableJWTHeader withFamilyName(Optional<String> optional) {
    if (this.familyName.equals(optional)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        optional,
        this.middleName);
  }

  public final ImmutableJWTHeader withMiddleName(String value) {
    Optional<String> newValue = Optional.of(value);
    if (this.middleName.equals(newValue)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        newValue);
  }

  public final ImmutableJWTHeader withMiddleName(Optional<String> optional) {
    if (this.middleName.equals(optional)) return this;
    return new ImmutableJWTHeader(
        this.sub,
        this.iss,
        this.exp,
        this.iat,
        this.authTime,
        this.aud,
        this.sid,
        this.email,
        this.emailVerified,
        this.telephone,
        this.telephoneVerified,
        this.name,
        this.givenName,
        this.familyName,
        optional);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    // Returns at once on the same reference. Other types, including other JWTHeader
    // implementations, are never equal to this one.
    if (this == another) return true;
    return another instanceof ImmutableJWTHeader
        && equalTo((ImmutableJWTHeader) another);
  }

  /**
   * Compares every attribute, including absent versus present optionals. Non-optional fields are
   * never null after build(), so calling equals on them directly cannot throw for built instances.
   */
  private boolean equalTo(ImmutableJWTHeader another) {
    return sub.equals(another.sub)
        && iss.equals(another.iss)
        && exp == another.exp
        && iat == another.iat
        && authTime.equals(another.authTime)
        && aud.equals(another.aud)
        && sid.equals(another.sid)
        && email.equals(another.email)
        && emailVerified.equals(another.emailVerified)
        && telephone.equals(another.telephone)
        && telephoneVerified.equals(another.telephoneVerified)
        && name.equals(another.name)
        && givenName.equals(another.givenName)
        && familyName.equals(another.familyName)
        && middleName.equals(another.middleName);
  }

  @Override
  public int hashCode() {
    // Starts at 5381. Each step computes h = h * 33 + field, because h + (h << 5) equals 33h. The
    // first step gives 5381 * 33 = 177573 plus sub.hashCode(). Overflow simply wraps in int
    // arithmetic. The fields are the same ones compared in equalTo, so equal instances get equal
    // hashes.
    int h = 5381;
    h += (h << 5) + sub.hashCode();
    h += (h << 5) + iss.hashCode();
    // Primitive ints are mixed in directly. Their value is their hash.
    h += (h << 5) + exp;
    h += (h << 5) + iat;
    h += (h << 5) + authTime.hashCode();
    h += (h << 5) + aud.hashCode();
    h += (h << 5) + sid.hashCode();
    h += (h << 5) + email.hashCode();
    h += (h << 5) + emailVerified.hashCode();
    h += (h << 5) + telephone.hashCode();
    h += (h << 5) + telephoneVerified.hashCode();
    h += (h << 5) + name.hashCode();
    h += (h << 5) + givenName.hashCode();
    h += (h << 5) + familyName.hashCode();
    h += (h << 5) + middleName.hashCode();
    return h;
  }

  @Override
  public String toString() {
    // The label is "JWTHeader", not the class name. Absent optionals turn into null through
    // orNull(), and omitNullValues() then leaves them out of the text, so only set claims are
    // printed.
    return MoreObjects.toStringHelper("JWTHeader")
        .omitNullValues()
        .add("sub", sub)
        .add("iss", iss)
        .add("exp", exp)
        .add("iat", iat)
        .add("authTime", authTime.orNull())
        .add("aud", aud.orNull())
        .add("sid", sid.orNull())
        .add("email", email.orNull())
        .add("emailVerified", emailVerified.orNull())
        .add("telephone", telephone.orNull())
        .add("telephoneVerified", telephoneVerified.orNull())
        .add("name", name.orNull())
        .add("givenName", givenName.orNull())
        .add("familyName", familyName.orNull())
        .add("middleName", middleName.orNull())
        .toString();
  }

  /**
   * @deprecated Entry point for Jackson; copies the set values of the parsed {@link Json} into a builder.
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableJWTHeader fromJson(Json json) {
    Builder builder = ImmutableJWTHeader.builder();
    if (json.sub != null) {
      builder.sub(json.sub);
    }
    if (json.iss != null) {
      builder.iss(json.iss);
    }
    // exp is a primitive, so 0 cannot signal absence. The expIsSet flag, raised only in setExp,
    // tells the two cases apart.
    if (json.expIsSet) {
      builder.exp(json.exp);
    }
    if (json.iatIsSet) {
      builder.iat(json.iat);
    }
    // An optional that is null here keeps the builder's own default, Optional.absent(), so the
    // built instance never holds a null Optional.
    if (json.authTime != null) {
      builder.authTime(json.authTime);
    }
    if (json.aud != null) {
      builder.aud(json.aud);
    }
    if (json.sid != null) {
      builder.sid(json.sid);
    }
    if (json.email != null) {
      builder.email(json.email);
    }
    if (json.emailVerified != null) {
      builder.emailVerified(json.emailVerified);
    }
    if (json.telephone != null) {
      builder.telephone(json.telephone);
    }
    if (json.telephoneVerified != null) {
      builder.telephoneVerified(json.telephoneVerified);
    }
    if (json.name != null) {
      builder.name(json.name);
    }
    if (json.givenName != null) {
      builder.givenName(json.givenName);
    }
    if (json.familyName != null) {
      builder.familyName(json.familyName);
    }
    if (json.middleName != null) {
      builder.middleName(json.middleName);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link JWTHeader} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable JWTHeader instance
   */
  public static ImmutableJWTHeader copyOf(JWTHeader instance) {
    // An instance that is already immutable is returned as is, with no copy, because it cannot
    // change.
    if (instance instanceof ImmutableJWTHeader) {
      return (ImmutableJWTHeader) instance;
    }
    // Any other implementation is read through its accessors. A missing required value then fails
    // in the builder's null checks or in build().
    return ImmutableJWTHeader.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableJWTHeader ImmutableJWTHeader}.
   * <pre>
   * ImmutableJWTHeader.builder()
   *    .sub(String) // required {@link JWTHeader#sub() sub}
   *    .iss(String) // required {@link JWTHeader#iss() iss}
   *    .exp(int) // required {@link JWTHeader#exp() exp}
   *    .iat(int) // required {@link JWTHeader#iat() iat}
   *    .authTime(Optional&lt;Integer&gt;) // optional {@link JWTHeader#authTime() authTime}
   *    .aud(Optional&lt;String&gt;) // optional {@link JWTHeader#aud() aud}
   *    .sid(Optional&lt;String&gt;) // optional {@link JWTHeader#sid() sid}
   *    .email(Optional&lt;String&gt;) // optional {@link JWTHeader#email() email}
   *    .emailVerified(Optional&lt;Boolean&gt;) // optional {@link JWTHeader#emailVerified() emailVerified}
   *    .telephone(Optional&lt;String&gt;) // optional {@link JWTHeader#telephone() telephone}
   *    .telephoneVerified(Optional&lt;Boolean&gt;) // optional {@link JWTHeader#telephoneVerified() telephoneVerified}
   *    .name(Optional&lt;String&gt;) // optional {@link JWTHeader#name() name}
   *    .givenName(Optional&lt;String&gt;) // optional {@link JWTHeader#givenName() givenName}
   *    .familyName(Optional&lt;String&gt;) // optional {@link JWTHeader#familyName() familyName}
   *    .middleName(Optional&lt;String&gt;) // optional {@link JWTHeader#middleName() middleName}
   *    .build();
   * </pre>
   * @return A new ImmutableJWTHeader builder
   */
  public static ImmutableJWTHeader.Builder builder() {
    return new ImmutableJWTHeader.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableJWTHeader ImmutableJWTHeader}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * Each required attribute owns one distinct bit. A new required attribute needs the next free
     * bit (0x10), that bit added to the initial mask, and a matching check in
     * formatRequiredAttributesMessage.
     */
    private static final long INIT_BIT_SUB = 0x1L;
    private static final long INIT_BIT_ISS = 0x2L;
    private static final long INIT_BIT_EXP = 0x4L;
    private static final long INIT_BIT_IAT = 0x8L;
    /**
     * Starts with all four required bits set, one bit for each of sub, iss, exp and iat. Each
     * required setter clears its own bit, so build() succeeds only when initBits reaches 0. For
     * example, after only sub() and iss() the value is 0xc, and the build error lists [exp, iat].
     */
    private long initBits = 0xfL;

    private @Nullable String sub;
    private @Nullable String iss;
    private int exp;
    private int iat;
    /**
     * Optional claims default to absent, so build() needs none of them and tracks no init bits for
     * them.
     */
    private Optional<Integer> authTime = Optional.absent();
    private Optional<String> aud = Optional.absent();
    private Optional<String> sid = Optional.absent();
    private Optional<String> email = Optional.absent();
    private Optional<Boolean> emailVerified = Optional.absent();
    private Optional<String> telephone = Optional.absent();
    private Optional<Boolean> telephoneVerified = Optional.absent();
    private Optional<String> name = Optional.absent();
    private Optional<String> givenName = Optional.absent();
    private Optional<String> familyName = Optional.absent();
    private Optional<String> middleName = Optional.absent();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code JWTHeader} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(JWTHeader instance) {
      // Required attributes are always overwritten. Optional ones are copied only when present, so
      // an absent value in the source leaves whatever the builder already holds.
      Preconditions.checkNotNull(instance, "instance");
      sub(instance.sub());
      iss(instance.iss());
      exp(instance.exp());
      iat(instance.iat());
      // A present value replaces the builder's value, and an absent one keeps it. For example, a
      // builder with email set, filled from an instance without email, still builds with that
      // email.
      Optional<Integer> authTimeOptional = instance.authTime();
      if (authTimeOptional.isPresent()) {
        authTime(authTimeOptional);
      }
      Optional<String> audOptional = instance.aud();
      if (audOptional.isPresent()) {
        aud(audOptional);
      }
      Optional<String> sidOptional = instance.sid();
      if (sidOptional.isPresent()) {
        sid(sidOptional);
      }
      Optional<String> emailOptional = instance.email();
      if (emailOptional.isPresent()) {
        email(emailOptional);
      }
      Optional<Boolean> emailVerifiedOptional = instance.emailVerified();
      if (emailVerifiedOptional.isPresent()) {
        emailVerified(emailVerifiedOptional);
      }
      Optional<String> telephoneOptional = instance.telephone();
      if (telephoneOptional.isPresent()) {
        telephone(telephoneOptional);
      }
      Optional<Boolean> telephoneVerifiedOptional = instance.telephoneVerified();
      if (telephoneVerifiedOptional.isPresent()) {
        telephoneVerified(telephoneVerifiedOptional);
      }
      Optional<String> nameOptional = instance.name();
      if (nameOptional.isPresent()) {
        name(nameOptional);
      }
      Optional<String> givenNameOptional = instance.givenName();
      if (givenNameOptional.isPresent()) {
        givenName(givenNameOptional);
      }
      Optional<String> familyNameOptional = instance.familyName();
      if (familyNameOptional.isPresent()) {
        familyName(familyNameOptional);
      }
      Optional<String> middleNameOptional = instance.middleName();
      if (middleNameOptional.isPresent()) {
        middleName(middleNameOptional);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link JWTHeader#sub() sub} attribute.
     * @param sub The value for sub 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("sub")
    public final Builder sub(String sub) {
      // Rejects null at once, so build() never sees a set bit paired with a null value.
      this.sub = Preconditions.checkNotNull(sub, "sub");
      // Clearing the bit is idempotent, so calling the setter twice keeps the last value and still
      // counts the attribute as set once.
      initBits &= ~INIT_BIT_SUB;
      return this;
    }

    /**
     * Initializes the value for the {@link JWTHeader#iss() iss} attribute.
     * @param iss The value for iss 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("iss")
    public final Builder iss(String iss) {
      this.iss = Preconditions.checkNotNull(iss, "iss");
      initBits &= ~INIT_BIT_ISS;
      return this;
    }

    /**
     * Initializes the value for the {@link JWTHeader#exp() exp} attribute.
     * @param exp The value for exp 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("exp")
    public final Builder exp(int exp) {
      // Any int is accepted, including 0 and negatives. Only the call itself marks exp as set.
      this.exp = exp;
      initBits &= ~INIT_BIT_EXP;
      return this;
    }

    /**
     * Initializes the value for the {@link JWTHeader#iat() iat} attribute.
     * @param iat The value for iat 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("iat")
    public final Builder iat(int iat) {
      this.iat = iat;
      initBits &= ~INIT_BIT_IAT;
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#authTime() authTime} to authTime.
     * @param authTime The value for authTime
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder authTime(int authTime) {
      // The plain overload always makes the claim present. The Optional overload can set it back
      // to absent.
      this.authTime = Optional.of(authTime);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#authTime() authTime} to authTime.
     * @param authTime The value for authTime
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("auth_time")
    public final Builder authTime(Optional<Integer> authTime) {
      // Takes the Optional exactly as given. Jackson binds this overload through the auth_time
      // name.
      this.authTime = authTime;
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#aud() aud} to aud.
     * @param aud The value for aud
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder aud(String aud) {
      // Optional.of rejects null, so a null aud throws NullPointerException instead of being
      // stored as absent.
      this.aud = Optional.of(aud);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#aud() aud} to aud.
     * @param aud The value for aud
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("aud")
    public final Builder aud(Optional<String> aud) {
      this.aud = aud;
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#sid() sid} to sid.
     * @param sid The value for sid
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder sid(String sid) {
      this.sid = Optional.of(sid);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#sid() sid} to sid.
     * @param sid The value for sid
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("sid")
    public final Builder sid(Optional<String> sid) {
      this.sid = sid;
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#email() email} to email.
     * @param email The value for email
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder email(String email) {
      this.email = Optional.of(email);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#email() email} to email.
     * @param email The value for email
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("email")
    public final Builder email(Optional<String> email) {
      this.email = email;
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#emailVerified() emailVerified} to emailVerified.
     * @param emailVerified The value for emailVerified
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder emailVerified(boolean emailVerified) {
      // false is stored as a present value, which is different from leaving emailVerified unset.
      this.emailVerified = Optional.of(emailVerified);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#emailVerified() emailVerified} to emailVerified.
     * @param emailVerified The value for emailVerified
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("email_verified")
    public final Builder emailVerified(Optional<Boolean> emailVerified) {
      this.emailVerified = emailVerified;
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#telephone() telephone} to telephone.
     * @param telephone The value for telephone
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder telephone(String telephone) {
      this.telephone = Optional.of(telephone);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#telephone() telephone} to telephone.
     * @param telephone The value for telephone
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("telephone")
    public final Builder telephone(Optional<String> telephone) {
      this.telephone = telephone;
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#telephoneVerified() telephoneVerified} to telephoneVerified.
     * @param telephoneVerified The value for telephoneVerified
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder telephoneVerified(boolean telephoneVerified) {
      this.telephoneVerified = Optional.of(telephoneVerified);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#telephoneVerified() telephoneVerified} to telephoneVerified.
     * @param telephoneVerified The value for telephoneVerified
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("telephone_verified")
    public final Builder telephoneVerified(Optional<Boolean> telephoneVerified) {
      this.telephoneVerified = telephoneVerified;
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#name() name} to name.
     * @param name The value for name
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder name(String name) {
      this.name = Optional.of(name);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#name() name} to name.
     * @param name The value for name
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("name")
    public final Builder name(Optional<String> name) {
      this.name = name;
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#givenName() givenName} to givenName.
     * @param givenName The value for givenName
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder givenName(String givenName) {
      this.givenName = Optional.of(givenName);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#givenName() givenName} to givenName.
     * @param givenName The value for givenName
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("given_name")
    public final Builder givenName(Optional<String> givenName) {
      this.givenName = givenName;
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#familyName() familyName} to familyName.
     * @param familyName The value for familyName
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder familyName(String familyName) {
      this.familyName = Optional.of(familyName);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#familyName() familyName} to familyName.
     * @param familyName The value for familyName
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("family_name")
    public final Builder familyName(Optional<String> familyName) {
      this.familyName = familyName;
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#middleName() middleName} to middleName.
     * @param middleName The value for middleName
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder middleName(String middleName) {
      this.middleName = Optional.of(middleName);
      return this;
    }

    /**
     * Initializes the optional value {@link JWTHeader#middleName() middleName} to middleName.
     * @param middleName The value for middleName
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("middle_name")
    public final Builder middleName(Optional<String> middleName) {
      this.middleName = middleName;
      return this;
    }

    /**
     * Builds a new {@link ImmutableJWTHeader ImmutableJWTHeader}.
     * @return An immutable instance of JWTHeader
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableJWTHeader build() {
      // Any bit still set in initBits means a required attribute was never given, so build fails
      // here instead of producing an instance with null sub or iss or an unset exp or iat of 0.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableJWTHeader(
          sub,
          iss,
          exp,
          iat,
          authTime,
          aud,
          sid,
          email,
          emailVerified,
          telephone,
          telephoneVerified,
          name,
          givenName,
          familyName,
          middleName);
    }

    /**
     * Lists the missing required attributes in declaration order, using the same bits that build()
     * tested.
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<String>();
      if ((initBits & INIT_BIT_SUB) != 0) attributes.add("sub");
      if ((initBits & INIT_BIT_ISS) != 0) attributes.add("iss");
      if ((initBits & INIT_BIT_EXP) != 0) attributes.add("exp");
      if ((initBits & INIT_BIT_IAT) != 0) attributes.add("iat");
      return "Cannot build JWTHeader, some of required attributes are not set " + attributes;
    }
  }

  /**
   * @deprecated Do not use this class, for use by Jackson only or via ImmutableJWTHeader.
   */
  @Deprecated
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @JsonIgnoreProperties(ignoreUnknown = true)
  @JsonDeserialize
  static final class Json implements JWTHeader {
    /**
     * Holder for the Jackson binding only. Jackson fills the fields through the annotated setters,
     * because field auto-detection is turned off.
     */
    @Nullable String sub;
    @Nullable String iss;
    /**
     * Raised only by setExp, which lets fromJson tell an explicit 0 apart from a claim that never
     * appeared.
     */
    boolean expIsSet;
    int exp;
    boolean iatIsSet;
    int iat;
    @Nullable Optional<Integer> authTime = Optional.absent();
    @Nullable Optional<String> aud = Optional.absent();
    @Nullable Optional<String> sid = Optional.absent();
    @Nullable Optional<String> email = Optional.absent();
    @Nullable Optional<Boolean> emailVerified = Optional.absent();
    @Nullable Optional<String> telephone = Optional.absent();
    @Nullable Optional<Boolean> telephoneVerified = Optional.absent();
    @Nullable Optional<String> name = Optional.absent();
    @Nullable Optional<String> givenName = Optional.absent();
    @Nullable Optional<String> familyName = Optional.absent();
    @Nullable Optional<String> middleName = Optional.absent();
    /**
     * Each setter stores the value only. No validation happens until fromJson runs the builder.
     */
    @JsonProperty("sub")
    public void setSub(String sub) {
      this.sub = sub;
    }
    @JsonProperty("iss")
    public void setIss(String iss) {
      this.iss = iss;
    }
    /**
     * Setting the flag together with the value is what makes exp count as present in fromJson.
     */
    @JsonProperty("exp")
    public void setExp(int exp) {
      this.exp = exp;
      this.expIsSet = true;
    }
    @JsonProperty("iat")
    public void setIat(int iat) {
      this.iat = iat;
      this.iatIsSet = true;
    }
    @JsonProperty("auth_time")
    public void setAuthTime(Optional<Integer> authTime) {
      this.authTime = authTime;
    }
    @JsonProperty("aud")
    public void setAud(Optional<String> aud) {
      this.aud = aud;
    }
    @JsonProperty("sid")
    public void setSid(Optional<String> sid) {
      this.sid = sid;
    }
    @JsonProperty("email")
    public void setEmail(Optional<String> email) {
      this.email = email;
    }
    @JsonProperty("email_verified")
    public void setEmailVerified(Optional<Boolean> emailVerified) {
      this.emailVerified = emailVerified;
    }
    @JsonProperty("telephone")
    public void setTelephone(Optional<String> telephone) {
      this.telephone = telephone;
    }
    @JsonProperty("telephone_verified")
    public void setTelephoneVerified(Optional<Boolean> telephoneVerified) {
      this.telephoneVerified = telephoneVerified;
    }
    @JsonProperty("name")
    public void setName(Optional<String> name) {
      this.name = name;
    }
    @JsonProperty("given_name")
    public void setGivenName(Optional<String> givenName) {
      this.givenName = givenName;
    }
    @JsonProperty("family_name")
    public void setFamilyName(Optional<String> familyName) {
      this.familyName = familyName;
    }
    @JsonProperty("middle_name")
    public void setMiddleName(Optional<String> middleName) {
      this.middleName = middleName;
    }
    /**
     * The accessors exist only to satisfy JWTHeader. They always throw, so a Json instance must
     * never be passed to copyOf or Builder.from.
     */
    public String sub() { throw new UnsupportedOperationException(); }
    public String iss() { throw new UnsupportedOperationException(); }
    public int exp() { throw new UnsupportedOperationException(); }
    public int iat() { throw new UnsupportedOperationException(); }
    public Optional<Integer> authTime() { throw new UnsupportedOperationException(); }
    public Optional<String> aud() { throw new UnsupportedOperationException(); }
    public Optional<String> sid() { throw new UnsupportedOperationException(); }
    public Optional<String> email() { throw new UnsupportedOperationException(); }
    public Optional<Boolean> emailVerified() { throw new UnsupportedOperationException(); }
    public Optional<String> telephone() { throw new UnsupportedOperationException(); }
    public Optional<Boolean> telephoneVerified() { throw new UnsupportedOperationException(); }
    public Optional<String> name() { throw new UnsupportedOperationException(); }
    public Optional<String> givenName() { throw new UnsupportedOperationException(); }
    public Optional<String> familyName() { throw new UnsupportedOperationException(); }
    public Optional<String> middleName() { throw new UnsupportedOperationException(); }
  }
}
