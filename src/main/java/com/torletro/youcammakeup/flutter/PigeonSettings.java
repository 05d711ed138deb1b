/*
 * Defines the value types, the wire codec and two channel bindings for a settings screen whose
 * data crosses a binary message channel. Each value type flattens itself with toList into a list
 * in which each field has a fixed position, and rebuilds itself from such a list with fromList.
 * SettingsMessageCodec writes a tag byte before that list so the reader can pick the matching
 * fromList. SettingsApi sends messages with no arguments and turns each reply into success or a
 * FlutterError. SettingsCallbackApi.setUp binds an implementation to one incoming channel per
 * method. Replies in both directions share one shape: a one-element list holds a result, and the
 * three-element list from wrapError carries a code, a message and details.
 */
package com.torletro.youcammakeup.flutter;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.channel.BasicMessageChannel;
import app.channel.BinaryMessenger;
import app.channel.MessageCodec;
import app.channel.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PigeonSettings {
  /**
   * Builds the error for a reply that is not a list at all. The code is "channel-error", the
   * message names the channel, and details is an empty string. Example: with suffix ".beta" on the
   * onCreditChanged channel, the message ends in "SettingsApi.onCreditChanged.beta."
   */
  @NonNull
  public static FlutterError createConnectionError(@NonNull String channelName) {
    return new FlutterError("channel-error",  "Unable to establish connection on channel: " + channelName + ".", "");}

  /**
   * Unchecked exception that carries a string code and a details object of any type beside the
   * usual message. wrapError unpacks these three values into a reply list, and the reply handlers
   * in SettingsApi rebuild one from such a list.
   */
  public static class FlutterError extends RuntimeException {

    /** The error code. */
    public final String code;

    /** The error details. */
    public final Object details;

    /**
     * The message goes to RuntimeException, so getMessage returns it. Code and details stay as
     * final public fields, and details may be null.
     */
    public FlutterError(@NonNull String code, @Nullable String message, @Nullable Object details) {
      super(message);
      this.code = code;
      this.details = details;
    }
  }

  /**
   * Packs a throwable into a three-element list of code, message and details, the same positions
   * the reply handlers read back. A FlutterError keeps its own three values. Any other throwable
   * puts its toString in the code slot and its simple class name in the message slot. Example: new
   * IllegalStateException("bad") yields ["java.lang.IllegalStateException: bad",
   * "IllegalStateException", "Cause: null, Stacktrace: ..."].
   */
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      // Details becomes one string that joins the cause, printed as "null" when there is none,
      // with the full stack trace rendered by android.util.Log.
      errorList.add(
        "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }
  /**
   * Marker annotation kept in class files but not at run time. It is placed on builder setters
   * because they change the builder in place, so ignoring the returned builder loses nothing.
   */
  @Retention(RetentionPolicy.CLASS)
  @Target({ElementType.METHOD})
  public @interface CanIgnoreReturnValue {}

  /**
   * 國家/地區選項。
   *
   * <p>Generated class from Pigeon that represents data sent in messages.
   */
  public static final class LocaleOption {
    /** Locale 代碼。 */
    public @NonNull String locale;

    /**
     * Required-field setters throw IllegalStateException on null. So an option made through these
     * setters, the Builder or fromList has locale and displayName set, while assigning the public
     * fields directly skips the check.
     */
    public void setLocale(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"locale\" is null.");
      }
      this.locale = setterArg;
    }

    /** 顯示名稱。 */
    public @NonNull String displayName;

    public void setDisplayName(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"displayName\" is null.");
      }
      this.displayName = setterArg;
    }

    /** 說明文字。 */
    public @Nullable String description;

    /**
     * Description is optional, so null is stored as given and goes out as null in slot 2 of
     * toList.
     */
    public void setDescription(@Nullable String setterArg) {
      this.description = setterArg;
    }

    /**
     * Collects values in nullable fields and checks nothing until build. Each setter returns this,
     * so calls can be chained.
     */
    public static final class Builder {

      public @Nullable String locale;

      @CanIgnoreReturnValue
      public @NonNull Builder setLocale(@NonNull String setterArg) {
        this.locale = setterArg;
        return this;
      }

      public @Nullable String displayName;

      @CanIgnoreReturnValue
      public @NonNull Builder setDisplayName(@NonNull String setterArg) {
        this.displayName = setterArg;
        return this;
      }

      public @Nullable String description;

      @CanIgnoreReturnValue
      public @NonNull Builder setDescription(@Nullable String setterArg) {
        this.description = setterArg;
        return this;
      }

      /**
       * Passes every field through the instance setters, so a missing locale or displayName
       * surfaces here as IllegalStateException rather than when the builder setter was called.
       * Example: new Builder().setDisplayName("Taiwan").build() throws with the message Nonnull
       * field "locale" is null.
       */
      public @NonNull LocaleOption build() {
        LocaleOption pigeonReturn = new LocaleOption();
        pigeonReturn.setLocale(locale);
        pigeonReturn.setDisplayName(displayName);
        pigeonReturn.setDescription(description);
        return pigeonReturn;
      }
    }

    /**
     * Position is the wire contract: 0 is locale, 1 is displayName and 2 is description. fromList
     * reads the same indices, so reordering or inserting a field means changing both methods
     * together.
     */
    public @NonNull ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(3);
      toListResult.add(locale);
      toListResult.add(displayName);
      toListResult.add(description);
      return toListResult;
    }

    /**
     * Expects at least three elements in toList order. An element of the wrong type fails with
     * ClassCastException, null in slot 0 or 1 fails in the setter, and a shorter list fails on
     * get.
     */
    public static @NonNull LocaleOption fromList(@NonNull ArrayList<Object> list) {
      LocaleOption pigeonResult = new LocaleOption();
      pigeonResult.setLocale((String) list.get(0));
      pigeonResult.setDisplayName((String) list.get(1));
      pigeonResult.setDescription((String) list.get(2));
      return pigeonResult;
    }

    /**
     * Matches only an object of exactly this class. Required fields use their own equals, which
     * relies on the non-null rule the setters keep. Description uses Objects.equals, so two null
     * descriptions count as equal.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      LocaleOption that = (LocaleOption) o;
      return locale.equals(that.locale) && displayName.equals(that.displayName) && Objects.equals(description, that.description);
    }

    /**
     * Hashes the same three fields that equals compares, so equal options always produce equal
     * hash codes.
     */
    @Override
    public int hashCode() {
      return Objects.hash(locale, displayName, description);
    }
  }

  /**
   * Generated class from Pigeon that represents data sent in messages.
   */
  public static final class SettingsItem {
    /** 識別碼。 */
    public @NonNull String id;

    /**
     * Here id, type, actionId and isEnabled are the required fields whose setters reject null. The
     * other nine setters store whatever they get, null included.
     */
    public void setId(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"id\" is null.");
      }
      this.id = setterArg;
    }

    /** 項目型別。 */
    public @NonNull String type;

    public void setType(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"type\" is null.");
      }
      this.type = setterArg;
    }

    /** 執行動作 ID。 */
    public @NonNull String actionId;

    public void setActionId(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"actionId\" is null.");
      }
      this.actionId = setterArg;
    }

    /** 顯示標題。 */
    public @Nullable String title;

    public void setTitle(@Nullable String setterArg) {
      this.title = setterArg;
    }

    /** 副標題。 */
    public @Nullable String subtitle;

    public void setSubtitle(@Nullable String setterArg) {
      this.subtitle = setterArg;
    }

    /** 圖示名稱。 */
    public @Nullable String icon;

    public void setIcon(@Nullable String setterArg) {
      this.icon = setterArg;
    }

    /** 說明文字。 */
    public @Nullable String description;

    public void setDescription(@Nullable String setterArg) {
      this.description = setterArg;
    }

    /** 網址。 */
    public @Nullable String url;

    public void setUrl(@Nullable String setterArg) {
      this.url = setterArg;
    }

    /** 徽章文字。 */
    public @Nullable String badge;

    public void setBadge(@Nullable String setterArg) {
      this.badge = setterArg;
    }

    /**
     * Required flag held as a boxed Boolean, so that a null arriving in slot 9 can be detected and
     * rejected by setIsEnabled.
     */
    public @NonNull Boolean isEnabled;

    public void setIsEnabled(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isEnabled\" is null.");
      }
      this.isEnabled = setterArg;
    }

    /** 開關狀態。 */
    public @Nullable Boolean switchValue;

    public void setSwitchValue(@Nullable Boolean setterArg) {
      this.switchValue = setterArg;
    }

    /** 排序權重。 */
    public @Nullable Double sortOrder;

    /**
     * fromList casts slot 11 to Double, so the sort weight must arrive as a floating-point value;
     * an integer value in that slot fails the cast.
     */
    public void setSortOrder(@Nullable Double setterArg) {
      this.sortOrder = setterArg;
    }

    /** 可選參數。 */
    public @Nullable Map<String, Object> arguments;

    /**
     * Stores the caller's map itself, without a copy, so later changes to that map show through
     * this item and its toList output.
     */
    public void setArguments(@Nullable Map<String, Object> setterArg) {
      this.arguments = setterArg;
    }

    /**
     * Same collect-then-validate pattern as the other builders; build is where the four required
     * fields are enforced.
     */
    public static final class Builder {

      public @Nullable String id;

      @CanIgnoreReturnValue
      public @NonNull Builder setId(@NonNull String setterArg) {
        this.id = setterArg;
        return this;
      }

      public @Nullable String type;

      @CanIgnoreReturnValue
      public @NonNull Builder setType(@NonNull String setterArg) {
        this.type = setterArg;
        return this;
      }

      public @Nullable String actionId;

      @CanIgnoreReturnValue
      public @NonNull Builder setActionId(@NonNull String setterArg) {
        this.actionId = setterArg;
        return this;
      }

      public @Nullable String title;

      @CanIgnoreReturnValue
      public @NonNull Builder setTitle(@Nullable String setterArg) {
        this.title = setterArg;
        return this;
      }

      public @Nullable String subtitle;

      public @Nullable String icon;

      @CanIgnoreReturnValue
      public @NonNull Builder setIcon(@Nullable String setterArg) {
        this.icon = setterArg;
        return this;
      }

      public @Nullable String description;

      @CanIgnoreReturnValue
      public @NonNull Builder setDescription(@Nullable String setterArg) {
        this.description = setterArg;
        return this;
      }

      public @Nullable String url;

      public @Nullable String badge;

      public @Nullable Boolean isEnabled;

      @CanIgnoreReturnValue
      public @NonNull Builder setIsEnabled(@NonNull Boolean setterArg) {
        this.isEnabled = setterArg;
        return this;
      }

      public @Nullable Boolean switchValue;

      @CanIgnoreReturnValue
      public @NonNull Builder setSwitchValue(@Nullable Boolean setterArg) {
        this.switchValue = setterArg;
        return this;
      }

      public @Nullable Double sortOrder;

      @CanIgnoreReturnValue
      public @NonNull Builder setSortOrder(@Nullable Double setterArg) {
        this.sortOrder = setterArg;
        return this;
      }

      public @Nullable Map<String, Object> arguments;

      @CanIgnoreReturnValue
      public @NonNull Builder setArguments(@Nullable Map<String, Object> setterArg) {
        this.arguments = setterArg;
        return this;
      }

      /**
       * Calls the setters in field order, so when several required values are missing the
       * exception names the earliest one. With id set and both type and actionId unset, the
       * message names type.
       */
      public @NonNull SettingsItem build() {
        SettingsItem pigeonReturn = new SettingsItem();
        pigeonReturn.setId(id);
        pigeonReturn.setType(type);
        pigeonReturn.setActionId(actionId);
        pigeonReturn.setTitle(title);
        pigeonReturn.setSubtitle(subtitle);
        pigeonReturn.setIcon(icon);
        pigeonReturn.setDescription(description);
        pigeonReturn.setUrl(url);
        pigeonReturn.setBadge(badge);
        pigeonReturn.setIsEnabled(isEnabled);
        pigeonReturn.setSwitchValue(switchValue);
        pigeonReturn.setSortOrder(sortOrder);
        pigeonReturn.setArguments(arguments);
        return pigeonReturn;
      }
    }

    /**
     * Thirteen slots in fixed order, from 0 (id) to 12 (arguments). isEnabled sits at 9,
     * switchValue at 10 and sortOrder at 11, the same indices fromList reads.
     */
    public @NonNull ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(13);
      toListResult.add(id);
      toListResult.add(type);
      toListResult.add(actionId);
      toListResult.add(title);
      toListResult.add(subtitle);
      toListResult.add(icon);
      toListResult.add(description);
      toListResult.add(url);
      toListResult.add(badge);
      toListResult.add(isEnabled);
      toListResult.add(switchValue);
      toListResult.add(sortOrder);
      toListResult.add(arguments);
      return toListResult;
    }

    /**
     * Rebuilds the item by position. The map in slot 12 is an unchecked cast, so its keys are not
     * verified as strings here and a wrong key type shows up only when the map is used.
     */
    public static @NonNull SettingsItem fromList(@NonNull ArrayList<Object> list) {
      SettingsItem pigeonResult = new SettingsItem();
      pigeonResult.setId((String) list.get(0));
      pigeonResult.setType((String) list.get(1));
      pigeonResult.setActionId((String) list.get(2));
      pigeonResult.setTitle((String) list.get(3));
      pigeonResult.setSubtitle((String) list.get(4));
      pigeonResult.setIcon((String) list.get(5));
      pigeonResult.setDescription((String) list.get(6));
      pigeonResult.setUrl((String) list.get(7));
      pigeonResult.setBadge((String) list.get(8));
      pigeonResult.setIsEnabled((Boolean) list.get(9));
      pigeonResult.setSwitchValue((Boolean) list.get(10));
      pigeonResult.setSortOrder((Double) list.get(11));
      pigeonResult.setArguments((Map<String, Object>) list.get(12));
      return pigeonResult;
    }

    /**
     * Compares all thirteen fields. Double.equals on sortOrder treats NaN as equal to NaN and 0.0
     * as different from -0.0, and the arguments maps compare entry by entry.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      SettingsItem that = (SettingsItem) o;
      return id.equals(that.id) && type.equals(that.type) && actionId.equals(that.actionId) && Objects.equals(title, that.title) && Objects.equals(subtitle, that.subtitle) && Objects.equals(icon, that.icon) && Objects.equals(description, that.description) && Objects.equals(url, that.url) && Objects.equals(badge, that.badge) && isEnabled.equals(that.isEnabled) && Objects.equals(switchValue, that.switchValue) && Objects.equals(sortOrder, that.sortOrder) && Objects.equals(arguments, that.arguments);
    }

    /**
     * Covers the same thirteen fields as equals, so the two methods stay consistent.
     */
    @Override
    public int hashCode() {
      return Objects.hash(id, type, actionId, title, subtitle, icon, description, url, badge, isEnabled, switchValue, sortOrder, arguments);
    }
  }

  /**
   * Generated class from Pigeon that represents data sent in messages.
   */
  public static final class SettingsSection {
    /** 識別碼。 */
    public @NonNull String id;

    /**
     * A section needs an id and an items list; its title may be null.
     */
    public void setId(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"id\" is null.");
      }
      this.id = setterArg;
    }

    /** 區塊標題。 */
    public @Nullable String title;

    public void setTitle(@Nullable String setterArg) {
      this.title = setterArg;
    }

    /** 區段內的選項列。 */
    public @NonNull List<SettingsItem> items;

    /**
     * Keeps the caller's list itself, so items added to it later appear in this section. An empty
     * list passes, since only null is rejected.
     */
    public void setItems(@NonNull List<SettingsItem> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"items\" is null.");
      }
      this.items = setterArg;
    }

    /**
     * Items go in as a single nested list. When the codec writes it, each SettingsItem inside gets
     * its own tag byte and list, so the whole tree is encoded recursively.
     */
    public @NonNull ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(3);
      toListResult.add(id);
      toListResult.add(title);
      toListResult.add(items);
      return toListResult;
    }

    /**
     * The codec decodes the nested items back into SettingsItem objects before this runs, which is
     * why slot 2 can be cast straight to a list of them. The cast itself does not check the
     * elements.
     */
    public static @NonNull SettingsSection fromList(@NonNull ArrayList<Object> list) {
      SettingsSection pigeonResult = new SettingsSection();
      pigeonResult.setId((String) list.get(0));
      pigeonResult.setTitle((String) list.get(1));
      pigeonResult.setItems((List<SettingsItem>) list.get(2));
      return pigeonResult;
    }

    /**
     * Lists compare element by element in order, so the same items in a different order make two
     * sections unequal.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      SettingsSection that = (SettingsSection) o;
      return id.equals(that.id) && Objects.equals(title, that.title) && items.equals(that.items);
    }

    /**
     * Hashes id, title and the whole items list, the same fields equals compares.
     */
    @Override
    public int hashCode() {
      return Objects.hash(id, title, items);
    }
  }

  /**
   * 設定頁狀態資料。
   *
   * <p>Generated class from Pigeon that represents data sent in messages.
   */
  public static final class SettingsState {
    /** 點數同步是否失敗。 */
    public @NonNull Boolean didCreditSyncFailed;

    /**
     * All four flags are required, so a state made by the Builder or by fromList carries an
     * explicit true or false for each one.
     */
    public void setDidCreditSyncFailed(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"didCreditSyncFailed\" is null.");
      }
      this.didCreditSyncFailed = setterArg;
    }

    /** 使用者是否已登入。 */
    public @NonNull Boolean isUserLoggedIn;

    public void setIsUserLoggedIn(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isUserLoggedIn\" is null.");
      }
      this.isUserLoggedIn = setterArg;
    }

    /** 使用者是否存在。 */
    public @NonNull Boolean isUserExist;

    public void setIsUserExist(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isUserExist\" is null.");
      }
      this.isUserExist = setterArg;
    }

    /** 網路是否可達。 */
    public @NonNull Boolean isNetworkReachable;

    public void setIsNetworkReachable(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isNetworkReachable\" is null.");
      }
      this.isNetworkReachable = setterArg;
    }

    /**
     * Holds the four flags as nullable values until build checks them.
     */
    public static final class Builder {

      public @Nullable Boolean didCreditSyncFailed;

      @CanIgnoreReturnValue
      public @NonNull Builder setDidCreditSyncFailed(@NonNull Boolean setterArg) {
        this.didCreditSyncFailed = setterArg;
        return this;
      }

      public @Nullable Boolean isUserLoggedIn;

      @CanIgnoreReturnValue
      public @NonNull Builder setIsUserLoggedIn(@NonNull Boolean setterArg) {
        this.isUserLoggedIn = setterArg;
        return this;
      }

      public @Nullable Boolean isUserExist;

      @CanIgnoreReturnValue
      public @NonNull Builder setIsUserExist(@NonNull Boolean setterArg) {
        this.isUserExist = setterArg;
        return this;
      }

      public @Nullable Boolean isNetworkReachable;

      @CanIgnoreReturnValue
      public @NonNull Builder setIsNetworkReachable(@NonNull Boolean setterArg) {
        this.isNetworkReachable = setterArg;
        return this;
      }

      /**
       * Throws IllegalStateException for the first unset flag, in this order: didCreditSyncFailed,
       * isUserLoggedIn, isUserExist, isNetworkReachable.
       */
      public @NonNull SettingsState build() {
        SettingsState pigeonReturn = new SettingsState();
        pigeonReturn.setDidCreditSyncFailed(didCreditSyncFailed);
        pigeonReturn.setIsUserLoggedIn(isUserLoggedIn);
        pigeonReturn.setIsUserExist(isUserExist);
        pigeonReturn.setIsNetworkReachable(isNetworkReachable);
        return pigeonReturn;
      }
    }

    /**
     * Four Boolean slots in declaration order; fromList reads them back from indices 0 to 3.
     */
    public @NonNull ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(4);
      toListResult.add(didCreditSyncFailed);
      toListResult.add(isUserLoggedIn);
      toListResult.add(isUserExist);
      toListResult.add(isNetworkReachable);
      return toListResult;
    }

    /**
     * Each slot must hold a Boolean. A string such as "true" fails the cast, and null fails the
     * setter.
     */
    public static @NonNull SettingsState fromList(@NonNull ArrayList<Object> list) {
      SettingsState pigeonResult = new SettingsState();
      pigeonResult.setDidCreditSyncFailed((Boolean) list.get(0));
      pigeonResult.setIsUserLoggedIn((Boolean) list.get(1));
      pigeonResult.setIsUserExist((Boolean) list.get(2));
      pigeonResult.setIsNetworkReachable((Boolean) list.get(3));
      return pigeonResult;
    }

    /**
     * No field here is optional, so every comparison uses Boolean.equals directly.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      SettingsState that = (SettingsState) o;
      return didCreditSyncFailed.equals(that.didCreditSyncFailed) && isUserLoggedIn.equals(that.isUserLoggedIn) && isUserExist.equals(that.isUserExist) && isNetworkReachable.equals(that.isNetworkReachable);
    }

    /**
     * Consistent with equals over the same four flags.
     */
    @Override
    public int hashCode() {
      return Objects.hash(didCreditSyncFailed, isUserLoggedIn, isUserExist, isNetworkReachable);
    }
  }

  /**
   * 國家/地區選單資料。
   *
   * <p>Generated class from Pigeon that represents data sent in messages.
   */
  public static final class CountryRegionState {
    /** 目前選擇的國家/地區。 */
    public @NonNull String currentRegion;

    /**
     * All four fields are required, sections included. An empty sections list still passes,
     * because only null is rejected.
     */
    public void setCurrentRegion(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"currentRegion\" is null.");
      }
      this.currentRegion = setterArg;
    }

    /** 是否啟用拼音搜尋。 */
    public @NonNull Boolean pinyinSearchEnabled;

    public void setPinyinSearchEnabled(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"pinyinSearchEnabled\" is null.");
      }
      this.pinyinSearchEnabled = setterArg;
    }

    /** 變更國家/地區後顯示的訊息模板。 */
    public @NonNull String changeMessageTemplate;

    public void setChangeMessageTemplate(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"changeMessageTemplate\" is null.");
      }
      this.changeMessageTemplate = setterArg;
    }

    /** 國家/地區選項分區。 */
    public @NonNull List<CountryRegionSection> sections;

    public void setSections(@NonNull List<CountryRegionSection> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"sections\" is null.");
      }
      this.sections = setterArg;
    }

    /**
     * Collects the region, the search flag, the template and the sections before build validates
     * them.
     */
    public static final class Builder {

      public @Nullable String currentRegion;

      @CanIgnoreReturnValue
      public @NonNull Builder setCurrentRegion(@NonNull String setterArg) {
        this.currentRegion = setterArg;
        return this;
      }

      public @Nullable Boolean pinyinSearchEnabled;

      @CanIgnoreReturnValue
      public @NonNull Builder setPinyinSearchEnabled(@NonNull Boolean setterArg) {
        this.pinyinSearchEnabled = setterArg;
        return this;
      }

      public @Nullable String changeMessageTemplate;

      @CanIgnoreReturnValue
      public @NonNull Builder setChangeMessageTemplate(@NonNull String setterArg) {
        this.changeMessageTemplate = setterArg;
        return this;
      }

      public @Nullable List<CountryRegionSection> sections;

      @CanIgnoreReturnValue
      public @NonNull Builder setSections(@NonNull List<CountryRegionSection> setterArg) {
        this.sections = setterArg;
        return this;
      }

      /**
       * Validates in the order currentRegion, pinyinSearchEnabled, changeMessageTemplate,
       * sections, so the first missing one is the one reported.
       */
      public @NonNull CountryRegionState build() {
        CountryRegionState pigeonReturn = new CountryRegionState();
        pigeonReturn.setCurrentRegion(currentRegion);
        pigeonReturn.setPinyinSearchEnabled(pinyinSearchEnabled);
        pigeonReturn.setChangeMessageTemplate(changeMessageTemplate);
        pigeonReturn.setSections(sections);
        return pigeonReturn;
      }
    }

    /**
     * Sections go in slot 3 as a nested list. The codec tags each CountryRegionSection in it and
     * each LocaleOption inside those, so three levels are encoded.
     */
    public @NonNull ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(4);
      toListResult.add(currentRegion);
      toListResult.add(pinyinSearchEnabled);
      toListResult.add(changeMessageTemplate);
      toListResult.add(sections);
      return toListResult;
    }

    /**
     * Slot 3 arrives already decoded into CountryRegionSection objects. Slot 1 must be a Boolean
     * rather than a string.
     */
    public static @NonNull CountryRegionState fromList(@NonNull ArrayList<Object> list) {
      CountryRegionState pigeonResult = new CountryRegionState();
      pigeonResult.setCurrentRegion((String) list.get(0));
      pigeonResult.setPinyinSearchEnabled((Boolean) list.get(1));
      pigeonResult.setChangeMessageTemplate((String) list.get(2));
      pigeonResult.setSections((List<CountryRegionSection>) list.get(3));
      return pigeonResult;
    }

    /**
     * Sections compare in order, so the same sections listed differently make two states unequal.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      CountryRegionState that = (CountryRegionState) o;
      return currentRegion.equals(that.currentRegion) && pinyinSearchEnabled.equals(that.pinyinSearchEnabled) && changeMessageTemplate.equals(that.changeMessageTemplate) && sections.equals(that.sections);
    }

    /**
     * Hashes the same four fields as equals.
     */
    @Override
    public int hashCode() {
      return Objects.hash(currentRegion, pinyinSearchEnabled, changeMessageTemplate, sections);
    }
  }

  /**
   * Generated class from Pigeon that represents data sent in messages.
   */
  public static final class CountryRegionSection {
    /** 區段標題文字。 */
    public @NonNull String title;

    /**
     * Unlike the title of SettingsSection, this title is required and null is rejected.
     */
    public void setTitle(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"title\" is null.");
      }
      this.title = setterArg;
    }

    /** 此區段內的國家/地區選項。 */
    public @NonNull List<LocaleOption> items;

    /**
     * Stores the caller's list without copying it; an empty list is accepted.
     */
    public void setItems(@NonNull List<LocaleOption> setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"items\" is null.");
      }
      this.items = setterArg;
    }

    /**
     * Chainable holder for the title and the items until build checks both.
     */
    public static final class Builder {

      public @Nullable String title;

      @CanIgnoreReturnValue
      public @NonNull Builder setTitle(@NonNull String setterArg) {
        this.title = setterArg;
        return this;
      }

      public @Nullable List<LocaleOption> items;

      @CanIgnoreReturnValue
      public @NonNull Builder setItems(@NonNull List<LocaleOption> setterArg) {
        this.items = setterArg;
        return this;
      }

      /**
       * Fails on a missing title before it looks at the items.
       */
      public @NonNull CountryRegionSection build() {
        CountryRegionSection pigeonReturn = new CountryRegionSection();
        pigeonReturn.setTitle(title);
        pigeonReturn.setItems(items);
        return pigeonReturn;
      }
    }

    /**
     * Two slots: the title at 0, then the nested LocaleOption list at 1.
     */
    public @NonNull ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(2);
      toListResult.add(title);
      toListResult.add(items);
      return toListResult;
    }

    /**
     * Relies on the codec having already turned each entry of slot 1 into a LocaleOption.
     */
    public static @NonNull CountryRegionSection fromList(@NonNull ArrayList<Object> list) {
      CountryRegionSection pigeonResult = new CountryRegionSection();
      pigeonResult.setTitle((String) list.get(0));
      pigeonResult.setItems((List<LocaleOption>) list.get(1));
      return pigeonResult;
    }

    /**
     * Both fields are required, so both are compared with their own equals.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      CountryRegionSection that = (CountryRegionSection) o;
      return title.equals(that.title) && items.equals(that.items);
    }

    /**
     * Matches the two fields that equals compares.
     */
    @Override
    public int hashCode() {
      return Objects.hash(title, items);
    }
  }

  /**
   * 設定頁初始化參數。
   *
   * <p>Generated class from Pigeon that represents data sent in messages.
   */
  public static final class InitParam {
    /** 頁面類型。 */
    public @NonNull String pageType;

    /**
     * Twelve of the thirteen fields are required and only extra may be null. Each required setter
     * rejects only null, so an empty string is accepted.
     */
    public void setPageType(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"pageType\" is null.");
      }
      this.pageType = setterArg;
    }

    /** 是否隱藏頂部列。 */
    public @NonNull Boolean hideTopBar;

    public void setHideTopBar(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"hideTopBar\" is null.");
      }
      this.hideTopBar = setterArg;
    }

    /** 平台識別。 */
    public @NonNull String platform;

    public void setPlatform(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"platform\" is null.");
      }
      this.platform = setterArg;
    }

    /** App 名稱。 */
    public @NonNull String app;

    public void setApp(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"app\" is null.");
      }
      this.app = setterArg;
    }

    /** 目前 App 版本號。 */
    public @NonNull String appVersion;

    /**
     * Versions are kept as plain strings; nothing in this class compares appVersion with
     * latestAppVersion.
     */
    public void setAppVersion(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"appVersion\" is null.");
      }
      this.appVersion = setterArg;
    }

    /** 最新可用版本號。 */
    public @NonNull String latestAppVersion;

    public void setLatestAppVersion(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"latestAppVersion\" is null.");
      }
      this.latestAppVersion = setterArg;
    }

    /** 法律聲明 URL。 */
    public @NonNull String legalNoticeUrl;

    /**
     * URLs are not parsed or validated here; any non-null string is stored.
     */
    public void setLegalNoticeUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"legalNoticeUrl\" is null.");
      }
      this.legalNoticeUrl = setterArg;
    }

    /** 服務條款 URL。 */
    public @NonNull String termsOfServiceUrl;

    public void setTermsOfServiceUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"termsOfServiceUrl\" is null.");
      }
      this.termsOfServiceUrl = setterArg;
    }

    /** 隱私權政策 URL。 */
    public @NonNull String privacyPolicyUrl;

    public void setPrivacyPolicyUrl(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"privacyPolicyUrl\" is null.");
      }
      this.privacyPolicyUrl = setterArg;
    }

    /** 進入來源。 */
    public @NonNull String entrySource;

    public void setEntrySource(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"entrySource\" is null.");
      }
      this.entrySource = setterArg;
    }

    /** 是否為中國版。 */
    public @NonNull Boolean isChinaVersion;

    public void setIsChinaVersion(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isChinaVersion\" is null.");
      }
      this.isChinaVersion = setterArg;
    }

    /**
     * Required flag kept beside isChinaVersion; each has its own null check and its own slot, 10
     * and 11.
     */
    public @NonNull Boolean isYmkCn;

    public void setIsYmkCn(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isYmkCn\" is null.");
      }
      this.isYmkCn = setterArg;
    }

    /** 額外資料。 */
    public @Nullable String extra;

    /**
     * The only optional field; null is stored here and sent as null in slot 12.
     */
    public void setExtra(@Nullable String setterArg) {
      this.extra = setterArg;
    }

    /**
     * Chainable holder for all thirteen values; nothing is checked until build.
     */
    public static final class Builder {

      public @Nullable String pageType;

      @CanIgnoreReturnValue
      public @NonNull Builder setPageType(@NonNull String setterArg) {
        this.pageType = setterArg;
        return this;
      }

      public @Nullable Boolean hideTopBar;

      @CanIgnoreReturnValue
      public @NonNull Builder setHideTopBar(@NonNull Boolean setterArg) {
        this.hideTopBar = setterArg;
        return this;
      }

      public @Nullable String platform;

      @CanIgnoreReturnValue
      public @NonNull Builder setPlatform(@NonNull String setterArg) {
        this.platform = setterArg;
        return this;
      }

      public @Nullable String app;

      @CanIgnoreReturnValue
      public @NonNull Builder setApp(@NonNull String setterArg) {
        this.app = setterArg;
        return this;
      }

      public @Nullable String appVersion;

      @CanIgnoreReturnValue
      public @NonNull Builder setAppVersion(@NonNull String setterArg) {
        this.appVersion = setterArg;
        return this;
      }

      public @Nullable String latestAppVersion;

      @CanIgnoreReturnValue
      public @NonNull Builder setLatestAppVersion(@NonNull String setterArg) {
        this.latestAppVersion = setterArg;
        return this;
      }

      public @Nullable String legalNoticeUrl;

      @CanIgnoreReturnValue
      public @NonNull Builder setLegalNoticeUrl(@NonNull String setterArg) {
        this.legalNoticeUrl = setterArg;
        return this;
      }

      public @Nullable String termsOfServiceUrl;

      @CanIgnoreReturnValue
      public @NonNull Builder setTermsOfServiceUrl(@NonNull String setterArg) {
        this.termsOfServiceUrl = setterArg;
        return this;
      }

      public @Nullable String privacyPolicyUrl;

      @CanIgnoreReturnValue
      public @NonNull Builder setPrivacyPolicyUrl(@NonNull String setterArg) {
        this.privacyPolicyUrl = setterArg;
        return this;
      }

      public @Nullable String entrySource;

      @CanIgnoreReturnValue
      public @NonNull Builder setEntrySource(@NonNull String setterArg) {
        this.entrySource = setterArg;
        return this;
      }

      public @Nullable Boolean isChinaVersion;

      @CanIgnoreReturnValue
      public @NonNull Builder setIsChinaVersion(@NonNull Boolean setterArg) {
        this.isChinaVersion = setterArg;
        return this;
      }

      public @Nullable Boolean isYmkCn;

      @CanIgnoreReturnValue
      public @NonNull Builder setIsYmkCn(@NonNull Boolean setterArg) {
        this.isYmkCn = setterArg;
        return this;
      }

      public @Nullable String extra;

      @CanIgnoreReturnValue
      public @NonNull Builder setExtra(@Nullable String setterArg) {
        this.extra = setterArg;
        return this;
      }

      /**
       * Validation follows the call order, so a builder with nothing set fails first on pageType.
       */
      public @NonNull InitParam build() {
        InitParam pigeonReturn = new InitParam();
        pigeonReturn.setPageType(pageType);
        pigeonReturn.setHideTopBar(hideTopBar);
        pigeonReturn.setPlatform(platform);
        pigeonReturn.setApp(app);
        pigeonReturn.setAppVersion(appVersion);
        pigeonReturn.setLatestAppVersion(latestAppVersion);
        pigeonReturn.setLegalNoticeUrl(legalNoticeUrl);
        pigeonReturn.setTermsOfServiceUrl(termsOfServiceUrl);
        pigeonReturn.setPrivacyPolicyUrl(privacyPolicyUrl);
        pigeonReturn.setEntrySource(entrySource);
        pigeonReturn.setIsChinaVersion(isChinaVersion);
        pigeonReturn.setIsYmkCn(isYmkCn);
        pigeonReturn.setExtra(extra);
        return pigeonReturn;
      }
    }

    /**
     * Thirteen slots, ending with isChinaVersion at 10, isYmkCn at 11 and extra at 12; fromList
     * reads the same indices.
     */
    public @NonNull ArrayList<Object> toList() {
      ArrayList<Object> toListResult = new ArrayList<Object>(13);
      toListResult.add(pageType);
      toListResult.add(hideTopBar);
      toListResult.add(platform);
      toListResult.add(app);
      toListResult.add(appVersion);
      toListResult.add(latestAppVersion);
      toListResult.add(legalNoticeUrl);
      toListResult.add(termsOfServiceUrl);
      toListResult.add(privacyPolicyUrl);
      toListResult.add(entrySource);
      toListResult.add(isChinaVersion);
      toListResult.add(isYmkCn);
      toListResult.add(extra);
      return toListResult;
    }

    /**
     * Every slot except 12 must be non-null and of the cast type, or construction stops at the
     * first bad slot.
     */
    public static @NonNull InitParam fromList(@NonNull ArrayList<Object> list) {
      InitParam pigeonResult = new InitParam();
      pigeonResult.setPageType((String) list.get(0));
      pigeonResult.setHideTopBar((Boolean) list.get(1));
      pigeonResult.setPlatform((String) list.get(2));
      pigeonResult.setApp((String) list.get(3));
      pigeonResult.setAppVersion((String) list.get(4));
      pigeonResult.setLatestAppVersion((String) list.get(5));
      pigeonResult.setLegalNoticeUrl((String) list.get(6));
      pigeonResult.setTermsOfServiceUrl((String) list.get(7));
      pigeonResult.setPrivacyPolicyUrl((String) list.get(8));
      pigeonResult.setEntrySource((String) list.get(9));
      pigeonResult.setIsChinaVersion((Boolean) list.get(10));
      pigeonResult.setIsYmkCn((Boolean) list.get(11));
      pigeonResult.setExtra((String) list.get(12));
      return pigeonResult;
    }

    /**
     * Compares the twelve required fields with their own equals, and extra with Objects.equals so
     * two null values match.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      InitParam that = (InitParam) o;
      return pageType.equals(that.pageType) && hideTopBar.equals(that.hideTopBar) && platform.equals(that.platform) && app.equals(that.app) && appVersion.equals(that.appVersion) && latestAppVersion.equals(that.latestAppVersion) && legalNoticeUrl.equals(that.legalNoticeUrl) && termsOfServiceUrl.equals(that.termsOfServiceUrl) && privacyPolicyUrl.equals(that.privacyPolicyUrl) && entrySource.equals(that.entrySource) && isChinaVersion.equals(that.isChinaVersion) && isYmkCn.equals(that.isYmkCn) && Objects.equals(extra, that.extra);
    }

    /**
     * Covers all thirteen fields, the same set as equals.
     */
    @Override
    public int hashCode() {
      return Objects.hash(pageType, hideTopBar, platform, app, appVersion, latestAppVersion, legalNoticeUrl, termsOfServiceUrl, privacyPolicyUrl, entrySource, isChinaVersion, isYmkCn, extra);
    }
  }

  /**
   * Callback for the outgoing SettingsApi messages. For each reply, the matching handler calls
   * either success or error, never both.
   */
  public interface Reply {
    /**
     * Called when the reply list has zero or one element; no value is passed on, because these
     * messages return none.
     */
    @SuppressWarnings("UnknownNullness")
    void success();
    /**
     * Receives either a FlutterError rebuilt from the reply's error list or the error from
     * createConnectionError.
     */
    void error(@NonNull Throwable error);
  }
  /**
   * Extends the standard codec with seven custom tags, 129 to 135, one per value type. writeValue
   * and readValueOfType must agree on every pairing, or an object decodes as the wrong class or
   * fails its cast.
   */
  public static class SettingsMessageCodec extends StandardMessageCodec {
    /**
     * One shared codec, returned by both SettingsApi.getCodec and SettingsCallbackApi.getCodec, so
     * both directions use the same tag table.
     */
    public static final SettingsMessageCodec INSTANCE = new SettingsMessageCodec();

    /**
     * For a custom tag it reads the value that follows, which the writer emitted as the object's
     * list, and passes it to that type's fromList. Any other tag is left to the base codec.
     */
    @Override
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        // The literal 129 does not fit in a signed Java byte, so the cast turns it into the same
        // byte value that arrives in the type parameter.
        case (byte) 129:
          return InitParam.fromList((ArrayList<Object>) readValue(buffer));

        case (byte) 130:
          return SettingsState.fromList((ArrayList<Object>) readValue(buffer));

        case (byte) 131:
          return SettingsSection.fromList((ArrayList<Object>) readValue(buffer));

        case (byte) 132:
          return SettingsItem.fromList((ArrayList<Object>) readValue(buffer));

        case (byte) 133:
          return LocaleOption.fromList((ArrayList<Object>) readValue(buffer));

        case (byte) 134:
          return CountryRegionSection.fromList((ArrayList<Object>) readValue(buffer));

        case (byte) 135:
          return CountryRegionState.fromList((ArrayList<Object>) readValue(buffer));

        // Tags outside 129 to 135 go to the base codec unchanged.
        default:
          return super.readValueOfType(type, buffer);

      }
    }
    /**
     * Checks the custom types first and writes each one as its tag followed by its list. The
     * recursive call goes back through this override, so custom objects nested inside that list
     * get tagged too.
     */
    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, Object value)     {
      if (value instanceof InitParam) {
        // OutputStream.write(int) keeps only the low eight bits, so 129 is written as the same
        // byte that readValueOfType matches with (byte) 129.
        stream.write(129);
        writeValue(stream, ((InitParam) value).toList());
      } else if (value instanceof SettingsState) {
        stream.write(130);
        writeValue(stream, ((SettingsState) value).toList());
      } else if (value instanceof SettingsSection) {
        stream.write(131);
        writeValue(stream, ((SettingsSection) value).toList());
      } else if (value instanceof SettingsItem) {
        stream.write(132);
        writeValue(stream, ((SettingsItem) value).toList());
      } else if (value instanceof LocaleOption) {
        stream.write(133);
        writeValue(stream, ((LocaleOption) value).toList());
      } else if (value instanceof CountryRegionSection) {
        stream.write(134);
        writeValue(stream, ((CountryRegionSection) value).toList());
      } else if (value instanceof CountryRegionState) {
        stream.write(135);
        writeValue(stream, ((CountryRegionState) value).toList());
      } else {
        // Every value that is not one of the seven types is encoded by the base codec.
        super.writeValue(stream, value);
      }
    }
  }

  /**
   * Generated class from Pigeon that represents Flutter messages that can be called from Java.
   */
  public static class SettingsApi {
    /**
     * A new BasicMessageChannel is built on this messenger for each send; no channel object is
     * kept between calls.
     */
    public final @NonNull BinaryMessenger binaryMessenger;
    /** Channel name suffix, already prefixed with "." when not empty. */
    public final String messageChannelSuffix;
    /**
     * Uses no suffix, so channel names are the bare base names.
     */
    public SettingsApi(@NonNull BinaryMessenger argBinaryMessenger){
      this(argBinaryMessenger, "");
    }
    /**
     * Example: "" stays empty and "beta" becomes ".beta", so the account channel is named
     * ...SettingsApi.onAccountChanged.beta.
     */
    public SettingsApi(@NonNull BinaryMessenger argBinaryMessenger, @NonNull String messageChannelSuffix){
      this.binaryMessenger = argBinaryMessenger;
      this.messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
    }
    /**
     * Returns the shared codec instance.
     */
    @NonNull
    public static MessageCodec<Object> getCodec() {
      return SettingsMessageCodec.INSTANCE;
    }
    /**
     * A List with more than one element is read as an error list: code at 0, message at 1, details
     * at 2. A List of zero or one element counts as success. Anything else, null included, becomes
     * a connection error that names channelName.
     */
    public static void handleAccountChangedReply(Reply callback, String channelName, Object message) {
      if (message instanceof List) {
        List<Object> wrapped = (List<Object>) message;
        // Size alone decides the outcome: success replies carry at most one slot, and wrapError
        // lists carry three.
        if (wrapped.size() > 1) {
          callback.error(new FlutterError((String) wrapped.get(0), (String) wrapped.get(1), wrapped.get(2)) );
        } else {
          callback.success();
        }
      } else {
        callback.error(createConnectionError(channelName));
      }
    }
    /**
     * Same decision rules as handleAccountChangedReply, applied to replies on the onCreditChanged
     * channel.
     */
    public static void handleCreditChangedReply(Reply callback, String channelName, Object message) {
      if (message instanceof List) {
        List<Object> wrapped = (List<Object>) message;
        if (wrapped.size() > 1) {
          callback.error(new FlutterError((String) wrapped.get(0), (String) wrapped.get(1), wrapped.get(2)) );
        } else {
          callback.success();
        }
      } else {
        callback.error(createConnectionError(channelName));
      }
    }
    /**
     * Same rules again, applied to replies on the onPurchaseChanged channel.
     */
    public static void handlePurchaseChangedReply(Reply callback, String channelName, Object message) {
      if (message instanceof List) {
        List<Object> wrapped = (List<Object>) message;
        if (wrapped.size() > 1) {
          callback.error(new FlutterError((String) wrapped.get(0), (String) wrapped.get(1), wrapped.get(2)) );
        } else {
          callback.success();
        }
      } else {
        callback.error(createConnectionError(channelName));
      }
    }
    /**
     * Same rules, applied to replies on the onSettingsChanged channel; which callback method runs
     * depends only on the shape of message.
     */
    public static void handleSettingsChangedReply(Reply callback, String channelName, Object message) {
      if (message instanceof List) {
        List<Object> wrapped = (List<Object>) message;
        if (wrapped.size() > 1) {
          callback.error(new FlutterError((String) wrapped.get(0), (String) wrapped.get(1), wrapped.get(2)) );
        } else {
          callback.success();
        }
      } else {
        callback.error(createConnectionError(channelName));
      }
    }
    /**
     * Registers no handler. It sends a null message on the onAccountChanged channel and passes the
     * eventual reply to handleAccountChangedReply, which then calls success or error on reply.
     */
    public void setAccountChangedHandler(@NonNull Reply reply) {
      // The name is the fixed base followed by the normalized suffix, so both sides must be built
      // with the same suffix to meet on this channel.
      String channelName = "dev.flutter.pigeon.pf_flutter_common.SettingsApi.onAccountChanged" + messageChannelSuffix;
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
      // The lambda runs when the reply comes back, and it captures channelName so that a
      // connection error can say which channel failed.
      channel.send(
          null, channelReply -> SettingsApi.handleAccountChangedReply(reply, channelName, channelReply));
    }
    /**
     * Sends a null message on the onCreditChanged channel and hands the reply to
     * handleCreditChangedReply.
     */
    public void setCreditChangedHandler(@NonNull Reply reply) {
      String channelName = "dev.flutter.pigeon.pf_flutter_common.SettingsApi.onCreditChanged" + messageChannelSuffix;
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
      channel.send(
          null, channelReply -> SettingsApi.handleCreditChangedReply(reply, channelName, channelReply));
    }
    /**
     * Sends a null message on the onPurchaseChanged channel and routes the reply through
     * handlePurchaseChangedReply.
     */
    public void setPurchaseChangedHandler(@NonNull Reply reply) {
      String channelName = "dev.flutter.pigeon.pf_flutter_common.SettingsApi.onPurchaseChanged" + messageChannelSuffix;
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
      channel.send(
          null, channelReply -> SettingsApi.handlePurchaseChangedReply(reply, channelName, channelReply));
    }
    /**
     * Sends a null message on the onSettingsChanged channel; handleSettingsChangedReply turns the
     * reply into a call on reply.
     */
    public void setSettingsChangedHandler(@NonNull Reply reply) {
      String channelName = "dev.flutter.pigeon.pf_flutter_common.SettingsApi.onSettingsChanged" + messageChannelSuffix;
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
      channel.send(
          null, channelReply -> SettingsApi.handleSettingsChangedReply(reply, channelName, channelReply));
    }
  }

  /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
  public interface SettingsCallbackApi {

    /**
     * Each result returned by these methods is sent back as slot 0 of a one-element list. A thrown
     * exception is sent instead as the three-element list from wrapError.
     */
    @NonNull
    /** 依 itemIds 取得設定項目。 */
    List<SettingsItem> getSettingsItems(@NonNull List<String> itemIds);
    /** 取得設定頁初始化參數。 */
    @NonNull
    InitParam getInitParam();
    /** 取得設定頁狀態。 */
    @NonNull
    SettingsState getSettingsState();
    /** 執行指定 actionId 的動作。 */
    void performAction(@NonNull String actionId, @Nullable Map<String, Object> arguments);
    /** 設定開關值。 */
    void setSwitchValue(@NonNull String actionId, @NonNull Boolean isOn);
    /** 取得國家/地區選單資料。 */
    @NonNull
    CountryRegionState getCountryRegionState(@NonNull Boolean forceRefresh);
    /** 套用國家/地區變更。 */
    void setCountryRegion(@NonNull String regionId);

    /** Codec used by SettingsCallbackApi. */
    static @NonNull MessageCodec<Object> getCodec() {
      // Returns the same codec instance that SettingsApi uses, so tag numbers agree in both
      // directions.
      return SettingsMessageCodec.INSTANCE;
    }

    /** Sets up an instance of `SettingsCallbackApi` to handle messages through the `binaryMessenger`. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable SettingsCallbackApi api) {
      // Registers the handlers with no suffix, on the bare channel names.
      setUp(binaryMessenger, "", api);
    }

    /**
     * Registers one handler for each of the seven interface methods, each on a channel named base
     * plus method plus suffix. Passing a null api instead clears the handler on all seven
     * channels.
     */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @NonNull String messageChannelSuffix, @Nullable SettingsCallbackApi api) {
      // Normalized once before any name is built, so all seven channels share the same suffix
      // form: "beta" becomes ".beta", and empty stays empty.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                 "dev.flutter.pigeon.pf_flutter_common.SettingsCallbackApi.getInitParam" + messageChannelSuffix,
                getCodec());
        // The incoming message is ignored here, because getInitParam takes no arguments.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // The result goes into slot 0 of a fresh list. If the call throws, wrapError
                // replaces that list entirely, which lets the sender tell success from failure by
                // size.
                ArrayList<Object> wrapped = new ArrayList<>();
                try {
                  InitParam output = api.getInitParam();
                  wrapped.add(0, output);
                } catch (Throwable exception) {
                  // Catches Throwable, so errors thrown by the implementation, not just
                  // exceptions, are sent back as a reply.
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          // With no implementation, this channel's handler is removed.
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                 "dev.flutter.pigeon.pf_flutter_common.SettingsCallbackApi.getSettingsState" + messageChannelSuffix,
                getCodec());
        // Like getInitParam, this handler reads no arguments from the message.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                try {
                  // The returned SettingsState is written back tagged 130 by the shared codec.
                  SettingsState output = api.getSettingsState();
                  wrapped.add(0, output);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          // Cleared together with the other channels when setUp gets a null api.
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                 "dev.flutter.pigeon.pf_flutter_common.SettingsCallbackApi.getSettingsItems" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                // Arguments arrive as a list by position, with itemIds in slot 0. These casts run
                // before the try, so a malformed message throws here instead of becoming an error
                // reply.
                ArrayList<Object> args = (ArrayList<Object>) message;
                List<String> itemIdsArg = (List<String>) args.get(0);
                try {
                  // The returned list goes back in slot 0, and each SettingsItem in it is tagged
                  // 132 by the codec.
                  List<SettingsItem> output = api.getSettingsItems(itemIdsArg);
                  wrapped.add(0, output);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                 "dev.flutter.pigeon.pf_flutter_common.SettingsCallbackApi.getCountryRegionState" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // forceRefresh comes from slot 0 as a Boolean and is passed to the implementation
                // as received.
                Boolean forceRefreshArg = (Boolean) args.get(0);
                try {
                  // The returned state is encoded down through its sections and their LocaleOption
                  // items, each with its own tag.
                  CountryRegionState output = api.getCountryRegionState(forceRefreshArg);
                  wrapped.add(0, output);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                 "dev.flutter.pigeon.pf_flutter_common.SettingsCallbackApi.setCountryRegion" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The region id is read from slot 0 and passed through unchanged.
                String regionIdArg = (String) args.get(0);
                try {
                  api.setCountryRegion(regionIdArg);
                  // Void methods still reply with a one-element list holding null, so the sender
                  // sees one element and treats the call as a success.
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                 "dev.flutter.pigeon.pf_flutter_common.SettingsCallbackApi.performAction" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String actionIdArg = (String) args.get(0);
                // The arguments map in slot 1 may be null; it is cast without checking its key or
                // value types.
                Map<String, Object> argumentsArg = (Map<String, Object>) args.get(1);
                try {
                  // The action id and the map are passed through exactly as decoded; this method
                  // returns nothing, so a successful call replies with a list holding only null.
                  api.performAction(actionIdArg, argumentsArg);
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                 "dev.flutter.pigeon.pf_flutter_common.SettingsCallbackApi.setSwitchValue" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String actionIdArg = (String) args.get(0);
                // isOn is read as a Boolean from slot 1, after the action id in slot 0.
                Boolean isOnArg = (Boolean) args.get(1);
                try {
                  api.setSwitchValue(actionIdArg, isOnArg);
                  wrapped.add(0, null);
                } catch (Throwable exception) {
                  wrapped = wrapError(exception);
                }
                // The reply is sent after the call either returns or throws, carrying the null
                // result list or the wrapError list.
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
  }
}
