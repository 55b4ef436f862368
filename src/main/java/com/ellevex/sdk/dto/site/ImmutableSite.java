package com.ellevex.sdk.dto.site;

import com.ellevex.sdk.jackson.deserializer.InstantSecondDeserializer;
import com.ellevex.sdk.jackson.serializer.InstantSecondSerializer;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTimeZone;
import org.joda.time.Instant;

/**
 * The class ignores unknown JSON properties, so fields added on the wire do not break reading.
 * Jackson builds instances through fromJson(), the delegating creator.
 */
@SuppressWarnings("all")
@ParametersAreNonnullByDefault
@JsonIgnoreProperties(ignoreUnknown = true)
@CheckReturnValue
public final class ImmutableSite implements Site {
  private final UUID id;
  private final String name;
  private final Optional<UUID> createdBy;
  private final String colour;
  private final Optional<Double> longitude;
  private final Optional<Double> latitude;
  private final Optional<Integer> radius;
  private final Optional<URI> passBackground;
  private final Instant created;
  private final Instant updated;
  private final Optional<String> googlePlaceId;
  private final Optional<String> address;
  private final Optional<DateTimeZone> timezone;
  private final Optional<OpenHours> openingHours;
  private final ImmutableList<SiteInfo> information;
  private final Optional<URI> website;
  private final Optional<String> phoneNumber;
  private final Optional<String> email;

  /**
   * Private, so instances come only from the builder, fromJson(), copyOf() and the with-methods.
   * These all guarantee that required fields are non-null and that optional fields hold an
   * Optional, never null.
   */
  private ImmutableSite(
      UUID id,
      String name,
      Optional<UUID> createdBy,
      String colour,
      Optional<Double> longitude,
      Optional<Double> latitude,
      Optional<Integer> radius,
      Optional<URI> passBackground,
      Instant created,
      Instant updated,
      Optional<String> googlePlaceId,
      Optional<String> address,
      Optional<DateTimeZone> timezone,
      Optional<OpenHours> openingHours,
      ImmutableList<SiteInfo> information,
      Optional<URI> website,
      Optional<String> phoneNumber,
      Optional<String> email) {
    this.id = id;
    this.name = name;
    this.createdBy = createdBy;
    this.colour = colour;
    this.longitude = longitude;
    this.latitude = latitude;
    this.radius = radius;
    this.passBackground = passBackground;
    this.created = created;
    this.updated = updated;
    this.googlePlaceId = googlePlaceId;
    this.address = address;
    this.timezone = timezone;
    this.openingHours = openingHours;
    this.information = information;
    this.website = website;
    this.phoneNumber = phoneNumber;
    this.email = email;
  }

  /**
   * Site UUID.
   * @return The value of the {@code id} attribute
   */
  @JsonProperty("id")
  @Override
  public UUID id() {
    return id;
  }

  /**
   * Site name.
   * @return The value of the {@code name} attribute
   */
  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  /**
   * UUID of user who created site
   * @return The value of the {@code createdBy} attribute
   */
  @JsonProperty("createdBy")
  @Override
  public Optional<UUID> createdBy() {
    return createdBy;
  }

  /**
   * Site colour.
   * @return The value of the {@code colour} attribute
   */
  @JsonProperty("colour")
  @Override
  public String colour() {
    return colour;
  }

  /**
   * Site longitude.
   * @return The value of the {@code longitude} attribute
   */
  @JsonProperty("longitude")
  @Override
  public Optional<Double> longitude() {
    return longitude;
  }

  /**
   * Site latitude.
   * @return The value of the {@code latitude} attribute
   */
  @JsonProperty("latitude")
  @Override
  public Optional<Double> latitude() {
    return latitude;
  }

  /**
   * Site radius.
   * @return The value of the {@code radius} attribute
   */
  @JsonProperty("radius")
  @Override
  public Optional<Integer> radius() {
    return radius;
  }

  /**
   * Site pass background image.
   * @return The value of the {@code passBackground} attribute
   */
  @JsonProperty("passBackground")
  @Override
  public Optional<URI> passBackground() {
    return passBackground;
  }

  /**
   * Date site was created.
   * @return The value of the {@code created} attribute
   */
  @JsonProperty("created")
  @JsonDeserialize(using = InstantSecondDeserializer.class)
  @JsonSerialize(using = InstantSecondSerializer.class)
  @Override
  public Instant created() {
    return created;
  }

  /**
   * Date site was last updated.
   * @return The value of the {@code updated} attribute
   */
  @JsonProperty("updated")
  @JsonDeserialize(using = InstantSecondDeserializer.class)
  @JsonSerialize(using = InstantSecondSerializer.class)
  @Override
  public Instant updated() {
    return updated;
  }

  /**
   * Site Google place Id.
   * @return The value of the {@code googlePlaceId} attribute
   */
  @JsonProperty("googlePlaceId")
  @Override
  public Optional<String> googlePlaceId() {
    return googlePlaceId;
  }

  /**
   * Physical address of the site.
   * @return The value of the {@code address} attribute
   */
  @JsonProperty("address")
  @Override
  public Optional<String> address() {
    return address;
  }

  /**
   * Timezone of site.
   * @return The value of the {@code timezone} attribute
   */
  @JsonProperty("timezone")
  @Override
  public Optional<DateTimeZone> timezone() {
    return timezone;
  }

  /**
   * Open hours of the site.
   * @return The value of the {@code openingHours} attribute
   */
  @JsonProperty("openingHours")
  @Override
  public Optional<OpenHours> openingHours() {
    return openingHours;
  }

  /**
   * Information about the site.
   * @return The value of the {@code information} attribute
   */
  @JsonProperty("information")
  @Override
  public ImmutableList<SiteInfo> information() {
    return information;
  }

  /**
   * A web address for the site.
   * @return The value of the {@code website} attribute
   */
  @JsonProperty("website")
  @Override
  public Optional<URI> website() {
    return website;
  }

  /**
   * Phone number for site.
   * @return The value of the {@code phoneNumber} attribute
   */
  @JsonProperty("phoneNumber")
  @Override
  public Optional<String> phoneNumber() {
    return phoneNumber;
  }

  /**
   * Email address for site.
   * @return The value of the {@code email} attribute
   */
  @JsonProperty("email")
  @Override
  public Optional<String> email() {
    return email;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Site#id() id} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for id (can not be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSite withId(UUID value) {
    // The check is by reference, not by equals(). An equal but distinct UUID still produces a new
    // copy, while passing the same object returns this. Null passed when id is non-null fails the
    // reference check and is then rejected by requireNonNull, so a null id can never be stored.
    if (this.id == value) return this;
    UUID newValue = Objects.requireNonNull(value, "id");
    return new ImmutableSite(
        newValue,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Site#name() name} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name (can not be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSite withName(String value) {
    // Null is rejected before the comparison, so this.name.equals() always receives a real value.
    // The stored name is non-null because every construction path goes through the builder, which
    // also rejects null.
    String newValue = Objects.requireNonNull(value, "name");
    // Unlike withId(), this uses equals(). Any string with the same characters returns this
    // instead of a copy.
    if (this.name.equals(newValue)) return this;
    return new ImmutableSite(
        this.id,
        newValue,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Site#createdBy() createdBy} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for createdBy
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSite withCreatedBy(UUID value) {
    // Optional.of throws on null, so this method cannot clear createdBy. Clearing goes through
    // withCreatedBy(Optional.absent()).
    Optional<UUID> newValue = Optional.of(value);
    // Reference comparison only: an equal but distinct UUID still yields a new instance. The
    // Optional is created before the check, so a null argument throws even when the call would
    // otherwise be a no-op.
    if (this.createdBy.isPresent()
        && this.createdBy.get() == value) return this;
    return new ImmutableSite(
        this.id,
        this.name,
        newValue,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Site#createdBy() createdBy} attribute.
   * A shallow reference equality check is used on the inner value to prevent copying of the same value by returning {@code this}.
   * @param value The value for createdBy
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSite withCreatedBy(Optional<? extends UUID> value) {
    // Absent on both sides counts as unchanged. The next check covers present on both sides with
    // the same object. Every other case, including present versus absent, builds a copy.
    if (!this.createdBy.isPresent() && !value.isPresent()) return this;
    if (this.createdBy.isPresent()
        && value.isPresent()
        && this.createdBy.get() == value.get()) return this;
    // The unchecked cast is sound because Optional is read-only. An Optional of a UUID subtype can
    // only ever hand out values that are UUIDs.
    return new ImmutableSite(
        this.id,
        this.name,
        (Optional<UUID>) value,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Site#colour() colour} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for colour (can not be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSite withColour(String value) {
    String newValue = Objects.requireNonNull(value, "colour");
    if (this.colour.equals(newValue)) return this;
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        newValue,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object with {@link Site#longitude() longitude} attribute present.
   * @param value The double value
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSite withLongitude(double value) {
    // Boxing the double and comparing Optionals uses Double.equals. This treats NaN as equal to
    // NaN, and 0.0 and -0.0 as different, which differs from the == comparison on primitives.
    Optional<Double> newValue = Optional.of(value);
    return this.longitude.equals(newValue) ? this : new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        newValue,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Site#longitude() longitude} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param value The value for longitude, may be {@code Optional.absent()} for unsetting it
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSite withLongitude(Optional<Double> value) {
    // Absent compared with absent is equal, so unsetting an already absent longitude returns this.
    if (this.longitude.equals(value)) return this;
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        value,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object with {@link Site#latitude() latitude} attribute present.
   * @param value The double value
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSite withLatitude(double value) {
    Optional<Double> newValue = Optional.of(value);
    return this.latitude.equals(newValue) ? this : new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        newValue,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Site#latitude() latitude} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param value The value for latitude, may be {@code Optional.absent()} for unsetting it
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSite withLatitude(Optional<Double> value) {
    if (this.latitude.equals(value)) return this;
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        value,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object with {@link Site#radius() radius} attribute present.
   * @param value The int value
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSite withRadius(int value) {
    // Integer.equals compares by value, so setting the same radius again never copies, even for
    // values outside the small-integer cache.
    Optional<Integer> newValue = Optional.of(value);
    return this.radius.equals(newValue) ? this : new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        newValue,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Site#radius() radius} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param value The value for radius, may be {@code Optional.absent()} for unsetting it
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSite withRadius(Optional<Integer> value) {
    if (this.radius.equals(value)) return this;
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        value,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Site#passBackground() passBackground} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for passBackground
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSite withPassBackground(URI value) {
    // Passing the same URI object returns this. An equal URI built separately still produces a
    // copy, because the check is by reference.
    Optional<URI> newValue = Optional.of(value);
    if (this.passBackground.isPresent()
        && this.passBackground.get() == value) return this;
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        newValue,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Site#passBackground() passBackground} attribute.
   * A shallow reference equality check is used on the inner value to prevent copying of the same value by returning {@code this}.
   * @param value The value for passBackground
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSite withPassBackground(Optional<? extends URI> value) {
    // An absent value clears passBackground when it is present. Two absent values leave the
    // instance unchanged.
    if (!this.passBackground.isPresent() && !value.isPresent()) return this;
    if (this.passBackground.isPresent()
        && value.isPresent()
        && this.passBackground.get() == value.get()) return this;
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        (Optional<URI>) value,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Site#created() created} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for created (can not be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSite withCreated(Instant value) {
    // A reference check happens before the null check. Instant is compared by identity here, so an
    // equal Instant from elsewhere still yields a new copy.
    if (this.created == value) return this;
    // Keeps the invariant that created is never null, which equals, hashCode and toString rely on
    // without checking.
    Instant newValue = Objects.requireNonNull(value, "created");
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        newValue,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Site#updated() updated} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for updated (can not be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSite withUpdated(Instant value) {
    if (this.updated == value) return this;
    // Keeps the invariant that updated is never null, which equals, hashCode and toString rely on
    // without checking.
    Instant newValue = Objects.requireNonNull(value, "updated");
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        newValue,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object with {@link Site#googlePlaceId() googlePlaceId} attribute present.
   * @param value The String value
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSite withGooglePlaceId(String value) {
    // Optional.of rejects null, so clearing googlePlaceId needs the Optional overload.
    Optional<String> newValue = Optional.of(value);
    return this.googlePlaceId.equals(newValue) ? this : new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        newValue,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Site#googlePlaceId() googlePlaceId} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param value The value for googlePlaceId, may be {@code Optional.absent()} for unsetting it
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSite withGooglePlaceId(Optional<String> value) {
    // String content equality: the same text in a different String object still returns this.
    if (this.googlePlaceId.equals(value)) return this;
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        value,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object with {@link Site#address() address} attribute present.
   * @param value The String value
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSite withAddress(String value) {
    Optional<String> newValue = Optional.of(value);
    return this.address.equals(newValue) ? this : new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        newValue,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Site#address() address} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param value The value for address, may be {@code Optional.absent()} for unsetting it
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSite withAddress(Optional<String> value) {
    if (this.address.equals(value)) return this;
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        value,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Site#timezone() timezone} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for timezone
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSite withTimezone(DateTimeZone value) {
    // Reference comparison on DateTimeZone. The same zone obtained as a different object produces
    // a new copy, while an identical object returns this.
    Optional<DateTimeZone> newValue = Optional.of(value);
    if (this.timezone.isPresent()
        && this.timezone.get() == value) return this;
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        newValue,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Site#timezone() timezone} attribute.
   * A shallow reference equality check is used on the inner value to prevent copying of the same value by returning {@code this}.
   * @param value The value for timezone
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSite withTimezone(Optional<? extends DateTimeZone> value) {
    if (!this.timezone.isPresent() && !value.isPresent()) return this;
    if (this.timezone.isPresent()
        && value.isPresent()
        && this.timezone.get() == value.get()) return this;
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        (Optional<DateTimeZone>) value,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Site#openingHours() openingHours} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for openingHours
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSite withOpeningHours(OpenHours value) {
    // OpenHours is compared by reference only. An equal value held in another object is treated as
    // a change.
    Optional<OpenHours> newValue = Optional.of(value);
    if (this.openingHours.isPresent()
        && this.openingHours.get() == value) return this;
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        newValue,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Site#openingHours() openingHours} attribute.
   * A shallow reference equality check is used on the inner value to prevent copying of the same value by returning {@code this}.
   * @param value The value for openingHours
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSite withOpeningHours(Optional<? extends OpenHours> value) {
    if (!this.openingHours.isPresent() && !value.isPresent()) return this;
    if (this.openingHours.isPresent()
        && value.isPresent()
        && this.openingHours.get() == value.get()) return this;
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        (Optional<OpenHours>) value,
        this.information,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link Site#information() information}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSite withInformation(SiteInfo... elements) {
    // There is no equality check here, so this always returns a new instance, even when the
    // elements match the current list. ImmutableList.copyOf rejects null elements. It also copies
    // the array, so changing the array afterwards does not affect the site.
    ImmutableList<SiteInfo> newValue = ImmutableList.copyOf(elements);
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        newValue,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link Site#information() information}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of information elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSite withInformation(Iterable<? extends SiteInfo> elements) {
    // Returns this only when given the very same list object, for example the result of
    // information(). Any other iterable is copied, even with identical contents.
    if (this.information == elements) return this;
    // Copies the iterable into a new list, so later changes to a mutable source never reach this
    // instance. Null elements are rejected.
    ImmutableList<SiteInfo> newValue = ImmutableList.copyOf(elements);
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        newValue,
        this.website,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Site#website() website} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for website
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSite withWebsite(URI value) {
    Optional<URI> newValue = Optional.of(value);
    if (this.website.isPresent()
        && this.website.get() == value) return this;
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        newValue,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Site#website() website} attribute.
   * A shallow reference equality check is used on the inner value to prevent copying of the same value by returning {@code this}.
   * @param value The value for website
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSite withWebsite(Optional<? extends URI> value) {
    if (!this.website.isPresent() && !value.isPresent()) return this;
    if (this.website.isPresent()
        && value.isPresent()
        && this.website.get() == value.get()) return this;
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        (Optional<URI>) value,
        this.phoneNumber,
        this.email);
  }

  /**
   * Copy the current immutable object with {@link Site#phoneNumber() phoneNumber} attribute present.
   * @param value The String value
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSite withPhoneNumber(String value) {
    Optional<String> newValue = Optional.of(value);
    return this.phoneNumber.equals(newValue) ? this : new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        newValue,
        this.email);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Site#phoneNumber() phoneNumber} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param value The value for phoneNumber, may be {@code Optional.absent()} for unsetting it
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSite withPhoneNumber(Optional<String> value) {
    if (this.phoneNumber.equals(value)) return this;
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        value,
        this.email);
  }

  /**
   * Copy the current immutable object with {@link Site#email() email} attribute present.
   * @param value The String value
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSite withEmail(String value) {
    Optional<String> newValue = Optional.of(value);
    return this.email.equals(newValue) ? this : new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        newValue);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Site#email() email} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param value The value for email, may be {@code Optional.absent()} for unsetting it
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSite withEmail(Optional<String> value) {
    if (this.email.equals(value)) return this;
    return new ImmutableSite(
        this.id,
        this.name,
        this.createdBy,
        this.colour,
        this.longitude,
        this.latitude,
        this.radius,
        this.passBackground,
        this.created,
        this.updated,
        this.googlePlaceId,
        this.address,
        this.timezone,
        this.openingHours,
        this.information,
        this.website,
        this.phoneNumber,
        value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableSite} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    // The identity check short-circuits the common case of comparing an instance with itself, or
    // with a copy returned unchanged by a with-method.
    if (this == another) return true;
    // Only ImmutableSite counts as equal here, not other Site implementations. A different Site
    // with identical values compares unequal until it is passed through copyOf().
    return another instanceof ImmutableSite
        && equalTo((ImmutableSite) another);
  }

  /**
   * Compares all eighteen fields with equals(), so two sites built separately with the same values
   * are equal. This must stay in step with hashCode(), which mixes exactly the same fields. A
   * field added to one method but not the other breaks hash-based collections. Optional fields
   * compare as Optionals, so absent and present values are never equal. The information lists
   * compare element by element, in order.
   */
  private boolean equalTo(ImmutableSite another) {
    return id.equals(another.id)
        && name.equals(another.name)
        && createdBy.equals(another.createdBy)
        && colour.equals(another.colour)
        && longitude.equals(another.longitude)
        && latitude.equals(another.latitude)
        && radius.equals(another.radius)
        && passBackground.equals(another.passBackground)
        && created.equals(another.created)
        && updated.equals(another.updated)
        && googlePlaceId.equals(another.googlePlaceId)
        && address.equals(another.address)
        && timezone.equals(another.timezone)
        && openingHours.equals(another.openingHours)
        && information.equals(another.information)
        && website.equals(another.website)
        && phoneNumber.equals(another.phoneNumber)
        && email.equals(another.email);
  }

  /**
   * Computes a hash code from attributes: {@code id}, {@code name}, {@code createdBy}, {@code colour}, {@code longitude}, {@code latitude}, {@code radius}, {@code passBackground}, {@code created}, {@code updated}, {@code googlePlaceId}, {@code address}, {@code timezone}, {@code openingHours}, {@code information}, {@code website}, {@code phoneNumber}, {@code email}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Starts at 5381 and each step below works out to h = h * 33 + field hash, since (h << 5) + h
    // is h * 32 + h. Arithmetic wraps silently on int overflow, which is expected. Each field's
    // place in the chain affects the result, so reordering these lines changes every hash code.
    // Any set or map keyed on persisted hash values would then disagree with new instances.
    int h = 5381;
    // Example: h is 5381, so (5381 << 5) is 172192, and adding h gives 177573. The id hash is then
    // added. Every later step repeats this on the running total.
    h += (h << 5) + id.hashCode();
    h += (h << 5) + name.hashCode();
    h += (h << 5) + createdBy.hashCode();
    h += (h << 5) + colour.hashCode();
    h += (h << 5) + longitude.hashCode();
    h += (h << 5) + latitude.hashCode();
    h += (h << 5) + radius.hashCode();
    h += (h << 5) + passBackground.hashCode();
    h += (h << 5) + created.hashCode();
    h += (h << 5) + updated.hashCode();
    h += (h << 5) + googlePlaceId.hashCode();
    h += (h << 5) + address.hashCode();
    h += (h << 5) + timezone.hashCode();
    h += (h << 5) + openingHours.hashCode();
    h += (h << 5) + information.hashCode();
    h += (h << 5) + website.hashCode();
    h += (h << 5) + phoneNumber.hashCode();
    h += (h << 5) + email.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code Site} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // omitNullValues() together with orNull() leaves absent optional fields out of the text
    // entirely, instead of printing them as absent. Required fields are never null, so they always
    // appear.
    return MoreObjects.toStringHelper("Site")
        .omitNullValues()
        .add("id", id)
        .add("name", name)
        .add("createdBy", createdBy.orNull())
        .add("colour", colour)
        .add("longitude", longitude.orNull())
        .add("latitude", latitude.orNull())
        .add("radius", radius.orNull())
        .add("passBackground", passBackground.orNull())
        .add("created", created)
        .add("updated", updated)
        .add("googlePlaceId", googlePlaceId.orNull())
        .add("address", address.orNull())
        .add("timezone", timezone.orNull())
        .add("openingHours", openingHours.orNull())
        .add("information", information)
        .add("website", website.orNull())
        .add("phoneNumber", phoneNumber.orNull())
        .add("email", email.orNull())
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link Site} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Site instance
   */
  public static ImmutableSite copyOf(Site instance) {
    // An ImmutableSite is returned as is, with no copy, which is enough since it cannot change.
    // Any other Site goes through the builder, so the build fails if one of its required accessors
    // returns null.
    if (instance instanceof ImmutableSite) {
      return (ImmutableSite) instance;
    }
    return ImmutableSite.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableSite ImmutableSite}.
   * <pre>
   * ImmutableSite.builder()
   *    .id(UUID) // required {@link Site#id() id}
   *    .name(String) // required {@link Site#name() name}
   *    .createdBy(UUID) // optional {@link Site#createdBy() createdBy}
   *    .colour(String) // required {@link Site#colour() colour}
   *    .longitude(Double) // optional {@link Site#longitude() longitude}
   *    .latitude(Double) // optional {@link Site#latitude() latitude}
   *    .radius(Integer) // optional {@link Site#radius() radius}
   *    .passBackground(URI) // optional {@link Site#passBackground() passBackground}
   *    .created(org.joda.time.Instant) // required {@link Site#created() created}
   *    .updated(org.joda.time.Instant) // required {@link Site#updated() updated}
   *    .googlePlaceId(String) // optional {@link Site#googlePlaceId() googlePlaceId}
   *    .address(String) // optional {@link Site#address() address}
   *    .timezone(org.joda.time.DateTimeZone) // optional {@link Site#timezone() timezone}
   *    .openingHours(OpenHours) // optional {@link Site#openingHours() openingHours}
   *    .addInformation|addAllInformation(com.ellevex.sdk.dto.site.SiteInfo) // {@link Site#information() information} elements
   *    .website(URI) // optional {@link Site#website() website}
   *    .phoneNumber(String) // optional {@link Site#phoneNumber() phoneNumber}
   *    .email(String) // optional {@link Site#email() email}
   *    .build();
   * </pre>
   * @return A new ImmutableSite builder
   */
  public static ImmutableSite.Builder builder() {
    return new ImmutableSite.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableSite ImmutableSite}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * Bit masks for the required attributes. Each one must be a distinct power of two so they can
     * be cleared and tested independently.
     */
    private static final long INIT_BIT_ID = 0x1L;
    private static final long INIT_BIT_NAME = 0x2L;
    private static final long INIT_BIT_COLOUR = 0x4L;
    private static final long INIT_BIT_CREATED = 0x8L;
    private static final long INIT_BIT_UPDATED = 0x10L;
    /**
     * One bit per required attribute: id, name, colour, created and updated, giving 0x1f, which is
     * five bits set. Each required setter clears its own bit, and build() refuses to run while any
     * bit remains. Example: after only id() and name() have been called, initBits is 0x1f & ~0x1 &
     * ~0x2 = 0x1c. build() then reports colour, created and updated as missing. A new required
     * attribute needs its own INIT_BIT constant, a higher bit in this starting mask, and a line in
     * formatRequiredAttributesMessage().
     */
    private long initBits = 0x1f;

    private UUID id;
    private String name;
    private Optional<UUID> createdBy = Optional.absent();
    private String colour;
    private Optional<Double> longitude = Optional.absent();
    private Optional<Double> latitude = Optional.absent();
    private Optional<Integer> radius = Optional.absent();
    private Optional<URI> passBackground = Optional.absent();
    private Instant created;
    private Instant updated;
    private Optional<String> googlePlaceId = Optional.absent();
    private Optional<String> address = Optional.absent();
    private Optional<DateTimeZone> timezone = Optional.absent();
    private Optional<OpenHours> openingHours = Optional.absent();
    private ImmutableList.Builder<SiteInfo> information = ImmutableList.builder();
    private Optional<URI> website = Optional.absent();
    private Optional<String> phoneNumber = Optional.absent();
    private Optional<String> email = Optional.absent();

    /**
     * Private, so builders are obtained only through ImmutableSite.builder(), which starts with
     * every required bit set.
     */
    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Site} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Site instance) {
      // Fails fast on a null source, before any builder state is changed.
      Objects.requireNonNull(instance, "instance");
      id(instance.id());
      name(instance.name());
      // Only present optionals are copied over. An absent value in the source keeps whatever this
      // builder already holds instead of clearing it.
      Optional<UUID> optionalCreatedBy = instance.createdBy();
      if (optionalCreatedBy.isPresent()) {
        createdBy(optionalCreatedBy);
      }
      colour(instance.colour());
      Optional<Double> optionalLongitude = instance.longitude();
      if (optionalLongitude.isPresent()) {
        longitude(optionalLongitude);
      }
      Optional<Double> optionalLatitude = instance.latitude();
      if (optionalLatitude.isPresent()) {
        latitude(optionalLatitude);
      }
      Optional<Integer> optionalRadius = instance.radius();
      if (optionalRadius.isPresent()) {
        radius(optionalRadius);
      }
      Optional<URI> optionalPassBackground = instance.passBackground();
      if (optionalPassBackground.isPresent()) {
        passBackground(optionalPassBackground);
      }
      // Required attributes are always overwritten. If the source returns null for one of them,
      // requireNonNull throws partway through, leaving the builder partly filled.
      created(instance.created());
      updated(instance.updated());
      Optional<String> optionalGooglePlaceId = instance.googlePlaceId();
      if (optionalGooglePlaceId.isPresent()) {
        googlePlaceId(optionalGooglePlaceId);
      }
      Optional<String> optionalAddress = instance.address();
      if (optionalAddress.isPresent()) {
        address(optionalAddress);
      }
      Optional<DateTimeZone> optionalTimezone = instance.timezone();
      if (optionalTimezone.isPresent()) {
        timezone(optionalTimezone);
      }
      Optional<OpenHours> optionalOpeningHours = instance.openingHours();
      if (optionalOpeningHours.isPresent()) {
        openingHours(optionalOpeningHours);
      }
      // Appends rather than replaces. Calling from() twice, or after addInformation(), leaves
      // duplicate or extra elements in the list.
      addAllInformation(instance.information());
      Optional<URI> optionalWebsite = instance.website();
      if (optionalWebsite.isPresent()) {
        website(optionalWebsite);
      }
      Optional<String> optionalPhoneNumber = instance.phoneNumber();
      if (optionalPhoneNumber.isPresent()) {
        phoneNumber(optionalPhoneNumber);
      }
      Optional<String> optionalEmail = instance.email();
      if (optionalEmail.isPresent()) {
        email(optionalEmail);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link Site#id() id} attribute.
     * @param id The value for id (can not be {@code null})
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("id")
    public final Builder id(UUID id) {
      // Null is rejected here, before the bit is cleared. A failed call therefore leaves the
      // attribute counted as missing.
      this.id = Objects.requireNonNull(id, "id");
      // Clearing the bit twice is harmless, so calling id() again simply replaces the value and
      // leaves the builder valid.
      initBits &= ~INIT_BIT_ID;
      return this;
    }

    /**
     * Initializes the value for the {@link Site#name() name} attribute.
     * @param name The value for name (can not be {@code null})
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("name")
    public final Builder name(String name) {
      this.name = Objects.requireNonNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return this;
    }

    /**
     * Initializes the optional value {@link Site#createdBy() createdBy} to createdBy.
     * @param createdBy The value for createdBy
     * @return {@code this} builder for chained invocation
     */
    public final Builder createdBy(UUID createdBy) {
      // Optional.of rejects null. Use the Optional overload with Optional.absent() to clear a
      // value already set.
      this.createdBy = Optional.of(createdBy);
      return this;
    }

    /**
     * Sets or replaces the value for the {@link Site#createdBy() createdBy} attribute.
     * @param createdBy The value for createdBy
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("createdBy")
    public final Builder createdBy(Optional<? extends UUID> createdBy) {
      // Replaces any earlier value, including with absent. The cast is safe because the Optional
      // is only read from.
      this.createdBy = (Optional<UUID>) createdBy;
      return this;
    }

    /**
     * Initializes the value for the {@link Site#colour() colour} attribute.
     * @param colour The value for colour (can not be {@code null})
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("colour")
    public final Builder colour(String colour) {
      this.colour = Objects.requireNonNull(colour, "colour");
      initBits &= ~INIT_BIT_COLOUR;
      return this;
    }

    /**
     * Initializes the optional value {@link Site#longitude() longitude} to longitude.
     * @param longitude The value for longitude
     * @return {@code this} builder for chained invocation
     */
    public final Builder longitude(double longitude) {
      // The primitive parameter means this overload can never receive null, so it always sets a
      // present value.
      this.longitude = Optional.of(longitude);
      return this;
    }

    /**
     * Sets or replaces the value for the {@link Site#longitude() longitude} attribute.
     * @param longitude The value for longitude
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("longitude")
    public final Builder longitude(Optional<Double> longitude) {
      // Accepts absent as a way to unset longitude. This is the overload Jackson uses, through its
      // JsonProperty annotation.
      this.longitude = longitude;
      return this;
    }

    /**
     * Initializes the optional value {@link Site#latitude() latitude} to latitude.
     * @param latitude The value for latitude
     * @return {@code this} builder for chained invocation
     */
    public final Builder latitude(double latitude) {
      this.latitude = Optional.of(latitude);
      return this;
    }

    /**
     * Sets or replaces the value for the {@link Site#latitude() latitude} attribute.
     * @param latitude The value for latitude
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("latitude")
    public final Builder latitude(Optional<Double> latitude) {
      this.latitude = latitude;
      return this;
    }

    /**
     * Initializes the optional value {@link Site#radius() radius} to radius.
     * @param radius The value for radius
     * @return {@code this} builder for chained invocation
     */
    public final Builder radius(int radius) {
      this.radius = Optional.of(radius);
      return this;
    }

    /**
     * Sets or replaces the value for the {@link Site#radius() radius} attribute.
     * @param radius The value for radius
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("radius")
    public final Builder radius(Optional<Integer> radius) {
      this.radius = radius;
      return this;
    }

    /**
     * Initializes the optional value {@link Site#passBackground() passBackground} to passBackground.
     * @param passBackground The value for passBackground
     * @return {@code this} builder for chained invocation
     */
    public final Builder passBackground(URI passBackground) {
      this.passBackground = Optional.of(passBackground);
      return this;
    }

    /**
     * Sets or replaces the value for the {@link Site#passBackground() passBackground} attribute.
     * @param passBackground The value for passBackground
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("passBackground")
    public final Builder passBackground(Optional<? extends URI> passBackground) {
      this.passBackground = (Optional<URI>) passBackground;
      return this;
    }

    /**
     * Initializes the value for the {@link Site#created() created} attribute.
     * @param created The value for created (can not be {@code null})
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("created")
    @JsonDeserialize(using = InstantSecondDeserializer.class)
    @JsonSerialize(using = InstantSecondSerializer.class)
    public final Builder created(Instant created) {
      // The created and updated setters carry the second-based serializer annotations, so both
      // JSON directions go through InstantSecondDeserializer and InstantSecondSerializer. The
      // builder and the Json class need to keep the same annotations, or the two paths would read
      // the field differently.
      this.created = Objects.requireNonNull(created, "created");
      initBits &= ~INIT_BIT_CREATED;
      return this;
    }

    /**
     * Initializes the value for the {@link Site#updated() updated} attribute.
     * @param updated The value for updated (can not be {@code null})
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("updated")
    @JsonDeserialize(using = InstantSecondDeserializer.class)
    @JsonSerialize(using = InstantSecondSerializer.class)
    public final Builder updated(Instant updated) {
      this.updated = Objects.requireNonNull(updated, "updated");
      initBits &= ~INIT_BIT_UPDATED;
      return this;
    }

    /**
     * Initializes the optional value {@link Site#googlePlaceId() googlePlaceId} to googlePlaceId.
     * @param googlePlaceId The value for googlePlaceId
     * @return {@code this} builder for chained invocation
     */
    public final Builder googlePlaceId(String googlePlaceId) {
      this.googlePlaceId = Optional.of(googlePlaceId);
      return this;
    }

    /**
     * Sets or replaces the value for the {@link Site#googlePlaceId() googlePlaceId} attribute.
     * @param googlePlaceId The value for googlePlaceId
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("googlePlaceId")
    public final Builder googlePlaceId(Optional<String> googlePlaceId) {
      this.googlePlaceId = googlePlaceId;
      return this;
    }

    /**
     * Initializes the optional value {@link Site#address() address} to address.
     * @param address The value for address
     * @return {@code this} builder for chained invocation
     */
    public final Builder address(String address) {
      this.address = Optional.of(address);
      return this;
    }

    /**
     * Sets or replaces the value for the {@link Site#address() address} attribute.
     * @param address The value for address
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("address")
    public final Builder address(Optional<String> address) {
      this.address = address;
      return this;
    }

    /**
     * Initializes the optional value {@link Site#timezone() timezone} to timezone.
     * @param timezone The value for timezone
     * @return {@code this} builder for chained invocation
     */
    public final Builder timezone(DateTimeZone timezone) {
      this.timezone = Optional.of(timezone);
      return this;
    }

    /**
     * Sets or replaces the value for the {@link Site#timezone() timezone} attribute.
     * @param timezone The value for timezone
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("timezone")
    public final Builder timezone(Optional<? extends DateTimeZone> timezone) {
      this.timezone = (Optional<DateTimeZone>) timezone;
      return this;
    }

    /**
     * Initializes the optional value {@link Site#openingHours() openingHours} to openingHours.
     * @param openingHours The value for openingHours
     * @return {@code this} builder for chained invocation
     */
    public final Builder openingHours(OpenHours openingHours) {
      this.openingHours = Optional.of(openingHours);
      return this;
    }

    /**
     * Sets or replaces the value for the {@link Site#openingHours() openingHours} attribute.
     * @param openingHours The value for openingHours
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("openingHours")
    public final Builder openingHours(Optional<? extends OpenHours> openingHours) {
      this.openingHours = (Optional<OpenHours>) openingHours;
      return this;
    }

    /**
     * Adds one element to {@link Site#information() information} list.
     * @param element A information element
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addInformation(SiteInfo element) {
      // Guava's list builder rejects null elements with an exception. Elements are kept in the
      // order they were added.
      this.information.add(element);
      return this;
    }

    /**
     * Adds elements to {@link Site#information() information} list.
     * @param elements An array of information elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addInformation(SiteInfo... elements) {
      // Appends every array element in array order. A null element is rejected.
      this.information.add(elements);
      return this;
    }


    /**
     * Sets or replaces all elements for {@link Site#information() information} list.
     * @param elements An iterable of information elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("information")
    public final Builder information(Iterable<? extends SiteInfo> elements) {
      // Replaces the list builder before appending, so this setter discards earlier elements. That
      // is what lets Jackson, and callers, replace rather than extend the list.
      this.information = ImmutableList.builder();
      return addAllInformation(elements);
    }

    /**
     * Adds elements to {@link Site#information() information} list.
     * @param elements An iterable of information elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder addAllInformation(Iterable<? extends SiteInfo> elements) {
      // Appends to any elements already added. It does not reset the list.
      this.information.addAll(elements);
      return this;
    }

    /**
     * Initializes the optional value {@link Site#website() website} to website.
     * @param website The value for website
     * @return {@code this} builder for chained invocation
     */
    public final Builder website(URI website) {
      this.website = Optional.of(website);
      return this;
    }

    /**
     * Sets or replaces the value for the {@link Site#website() website} attribute.
     * @param website The value for website
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("website")
    public final Builder website(Optional<? extends URI> website) {
      this.website = (Optional<URI>) website;
      return this;
    }

    /**
     * Initializes the optional value {@link Site#phoneNumber() phoneNumber} to phoneNumber.
     * @param phoneNumber The value for phoneNumber
     * @return {@code this} builder for chained invocation
     */
    public final Builder phoneNumber(String phoneNumber) {
      this.phoneNumber = Optional.of(phoneNumber);
      return this;
    }

    /**
     * Sets or replaces the value for the {@link Site#phoneNumber() phoneNumber} attribute.
     * @param phoneNumber The value for phoneNumber
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("phoneNumber")
    public final Builder phoneNumber(Optional<String> phoneNumber) {
      this.phoneNumber = phoneNumber;
      return this;
    }

    /**
     * Initializes the optional value {@link Site#email() email} to email.
     * @param email The value for email
     * @return {@code this} builder for chained invocation
     */
    public final Builder email(String email) {
      this.email = Optional.of(email);
      return this;
    }

    /**
     * Sets or replaces the value for the {@link Site#email() email} attribute.
     * @param email The value for email
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("email")
    public final Builder email(Optional<String> email) {
      this.email = email;
      return this;
    }

    /**
     * Builds a new {@link ImmutableSite ImmutableSite}.
     * @return An immutable instance of Site
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableSite build() {
      // Any bit still set means a required attribute was never given a value. Without this check
      // the private constructor would receive null for it, and equals, hashCode and the accessors
      // would later fail on that null. Optional attributes and the information list have defaults,
      // so they never block a build.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // information.build() takes a snapshot. Adding to this builder after build() does not change
      // instances already built.
      return new ImmutableSite(
          id,
          name,
          createdBy,
          colour,
          longitude,
          latitude,
          radius,
          passBackground,
          created,
          updated,
          googlePlaceId,
          address,
          timezone,
          openingHours,
          information.build(),
          website,
          phoneNumber,
          email);
    }

    /**
     * Lists missing attributes in the fixed order id, name, colour, created, updated, whatever
     * order the setters were called in. Runs only when build() has already found at least one bit
     * set, so the list is never empty.
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ID) != 0) attributes.add("id");
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_COLOUR) != 0) attributes.add("colour");
      if ((initBits & INIT_BIT_CREATED) != 0) attributes.add("created");
      if ((initBits & INIT_BIT_UPDATED) != 0) attributes.add("updated");
      return "Cannot build Site, some of required attributes are not set " + attributes;
    }
  }

  /**
   * @deprecated Use builder for creating immutable instances
   */
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @JsonIgnoreProperties(ignoreUnknown = true)
  @JsonDeserialize
  @Deprecated
  static final class Json implements Site {
    /**
     * Mutable holder that Jackson fills through the setters below, then passes to fromJson().
     * Fields left untouched by the JSON keep these defaults.
     */
    UUID id;
    String name;
    /**
     * Optional fields start absent. A key missing from the JSON therefore leaves them absent, not
     * null.
     */
    @Nullable Optional<UUID> createdBy = Optional.absent();
    String colour;
    @Nullable Optional<Double> longitude = Optional.absent();
    @Nullable Optional<Double> latitude = Optional.absent();
    @Nullable Optional<Integer> radius = Optional.absent();
    @Nullable Optional<URI> passBackground = Optional.absent();
    /**
     * No default is set, so created stays null unless the JSON supplies it. fromJson() then leaves
     * its builder bit set and build() reports it as missing.
     */
    @Nullable Instant created;
    @Nullable Instant updated;
    @Nullable Optional<String> googlePlaceId = Optional.absent();
    @Nullable Optional<String> address = Optional.absent();
    @Nullable Optional<DateTimeZone> timezone = Optional.absent();
    @Nullable Optional<OpenHours> openingHours = Optional.absent();
    /**
     * Defaults to an empty list, so a JSON object with no information key produces a site with no
     * information entries.
     */
    @Nullable List<SiteInfo> information = ImmutableList.of();
    @Nullable Optional<URI> website = Optional.absent();
    @Nullable Optional<String> phoneNumber = Optional.absent();
    @Nullable Optional<String> email = Optional.absent();

    @JsonProperty("id")
    public void setId(UUID id) {
      this.id = id;
    }

    @JsonProperty("name")
    public void setName(String name) {
      this.name = name;
    }

    @JsonProperty("createdBy")
    public void setCreatedBy(Optional<UUID> createdBy) {
      this.createdBy = createdBy;
    }

    @JsonProperty("colour")
    public void setColour(String colour) {
      this.colour = colour;
    }

    @JsonProperty("longitude")
    public void setLongitude(Optional<Double> longitude) {
      this.longitude = longitude;
    }

    @JsonProperty("latitude")
    public void setLatitude(Optional<Double> latitude) {
      this.latitude = latitude;
    }

    @JsonProperty("radius")
    public void setRadius(Optional<Integer> radius) {
      this.radius = radius;
    }

    @JsonProperty("passBackground")
    public void setPassBackground(Optional<URI> passBackground) {
      this.passBackground = passBackground;
    }

    @JsonProperty("created")
    @JsonDeserialize(using = InstantSecondDeserializer.class)
    @JsonSerialize(using = InstantSecondSerializer.class)
    public void setCreated(Instant created) {
      this.created = created;
    }

    @JsonProperty("updated")
    @JsonDeserialize(using = InstantSecondDeserializer.class)
    @JsonSerialize(using = InstantSecondSerializer.class)
    public void setUpdated(Instant updated) {
      this.updated = updated;
    }

    @JsonProperty("googlePlaceId")
    public void setGooglePlaceId(Optional<String> googlePlaceId) {
      this.googlePlaceId = googlePlaceId;
    }

    @JsonProperty("address")
    public void setAddress(Optional<String> address) {
      this.address = address;
    }

    @JsonProperty("timezone")
    public void setTimezone(Optional<DateTimeZone> timezone) {
      this.timezone = timezone;
    }

    @JsonProperty("openingHours")
    public void setOpeningHours(Optional<OpenHours> openingHours) {
      this.openingHours = openingHours;
    }

    @JsonProperty("information")
    public void setInformation(List<SiteInfo> information) {
      this.information = information;
    }

    @JsonProperty("website")
    public void setWebsite(Optional<URI> website) {
      this.website = website;
    }

    @JsonProperty("phoneNumber")
    public void setPhoneNumber(Optional<String> phoneNumber) {
      this.phoneNumber = phoneNumber;
    }

    @JsonProperty("email")
    public void setEmail(Optional<String> email) {
      this.email = email;
    }

    /**
     * The accessors exist only to satisfy Site. This holder is read through its fields, and
     * calling any accessor throws.
     */
    @Override
    public UUID id() { throw new UnsupportedOperationException(); }

    @Override
    public String name() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<UUID> createdBy() { throw new UnsupportedOperationException(); }

    @Override
    public String colour() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<Double> longitude() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<Double> latitude() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<Integer> radius() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<URI> passBackground() { throw new UnsupportedOperationException(); }

    @Override
    public Instant created() { throw new UnsupportedOperationException(); }

    @Override
    public Instant updated() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<String> googlePlaceId() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<String> address() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<DateTimeZone> timezone() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<OpenHours> openingHours() { throw new UnsupportedOperationException(); }

    @Override
    public List<SiteInfo> information() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<URI> website() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<String> phoneNumber() { throw new UnsupportedOperationException(); }

    @Override
    public Optional<String> email() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableSite fromJson(Json json) {
    // Copies only the fields that are non-null. A required field missing from the JSON leaves its
    // init bit set, so build() throws IllegalStateException naming every missing attribute. That
    // exception is what Jackson reports for incomplete input.
    ImmutableSite.Builder builder = ImmutableSite.builder();
    if (json.id != null) {
      builder.id(json.id);
    }
    if (json.name != null) {
      builder.name(json.name);
    }
    // A null here keeps the builder's absent default instead of passing null into a builder field.
    if (json.createdBy != null) {
      builder.createdBy(json.createdBy);
    }
    if (json.colour != null) {
      builder.colour(json.colour);
    }
    if (json.longitude != null) {
      builder.longitude(json.longitude);
    }
    if (json.latitude != null) {
      builder.latitude(json.latitude);
    }
    if (json.radius != null) {
      builder.radius(json.radius);
    }
    if (json.passBackground != null) {
      builder.passBackground(json.passBackground);
    }
    if (json.created != null) {
      builder.created(json.created);
    }
    if (json.updated != null) {
      builder.updated(json.updated);
    }
    if (json.googlePlaceId != null) {
      builder.googlePlaceId(json.googlePlaceId);
    }
    if (json.address != null) {
      builder.address(json.address);
    }
    if (json.timezone != null) {
      builder.timezone(json.timezone);
    }
    if (json.openingHours != null) {
      builder.openingHours(json.openingHours);
    }
    // Uses addAllInformation on a fresh builder, which has the same effect as replacing the list.
    // Null elements in the JSON array are rejected by the list builder.
    if (json.information != null) {
      builder.addAllInformation(json.information);
    }
    if (json.website != null) {
      builder.website(json.website);
    }
    if (json.phoneNumber != null) {
      builder.phoneNumber(json.phoneNumber);
    }
    if (json.email != null) {
      builder.email(json.email);
    }
    // Every field passes through the builder's null checks and the required-attribute check. JSON
    // input therefore gets the same validation as code that uses the builder directly.
    return builder.build();
  }
}
