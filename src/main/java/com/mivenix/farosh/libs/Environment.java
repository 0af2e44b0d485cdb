/*
 * Bundles eleven shared dependencies into one object: the API client, build, cookie manager,
 * current config and user, Gson, RedPlum, FaroshString, Logout, shared preferences and database.
 * Instances come from the Builder, whose build call passes every field to the private constructor,
 * and that constructor rejects any null. toBuilder loads an existing Environment into a new
 * Builder, so a caller can replace one dependency and keep the others. As a Parcelable, it writes
 * and reads the eleven fields in one fixed order.
 */
package com.mivenix.farosh.libs;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.database.FaroshDatabase;

import java.net.CookieManager;

public class Environment implements Parcelable {
  /**
   * Android finds this field by name to recreate an Environment through the private Parcel
   * constructor.
   */
  public static final Parcelable.Creator<Environment> CREATOR = new Parcelable.Creator<Environment>() {
    @Override public Environment createFromParcel(Parcel in) {
      return new Environment(in);
    }

    @Override public Environment[] newArray(int size) {
      return new Environment[size];
    }
  };

  private Build build;
  private ApiClientType apiClient;
  private CookieManager cookieManager;
  private CurrentConfigType currentConfig;
  private CurrentUserType currentUser;
  private Gson gson;
  private RedPlum redPlum;
  private FaroshString faroshString;
  private Logout logout;
  private SharedPreferences sharedPreferences;
  private FaroshDatabase faroshDatabase;

  /**
   * Checks the arguments in order and throws NullPointerException for the first null one, so an
   * Environment built here never holds a null field. Builder.build is its only caller.
   */
  private Environment(ApiClientType apiClient, Build build, CookieManager cookieManager,
          CurrentConfigType currentConfig, CurrentUserType currentUser, Gson gson, RedPlum redPlum,
          FaroshString faroshString, Logout logout, SharedPreferences sharedPreferences,
          FaroshDatabase faroshDatabase) {
    if (apiClient == null) {
      throw new NullPointerException("Null apiClient");
    }
    this.apiClient = apiClient;
    if (build == null) {
      throw new NullPointerException("Null build");
    }
    this.build = build;
    if (cookieManager == null) {
      throw new NullPointerException("Null cookieManager");
    }
    this.cookieManager = cookieManager;
    if (currentConfig == null) {
      throw new NullPointerException("Null currentConfig");
    }
    this.currentConfig = currentConfig;
    if (currentUser == null) {
      throw new NullPointerException("Null user");
    }
    this.currentUser = currentUser;
    if (gson == null) {
      throw new NullPointerException("Null gson");
    }
    this.gson = gson;
    if (redPlum == null) {
      throw new NullPointerException("Null redPlum");
    }
    this.redPlum = redPlum;
    if (faroshString == null) {
      throw new NullPointerException("Null faroshString");
    }
    this.faroshString = faroshString;
    if (logout == null) {
      throw new NullPointerException("Null logout");
    }
    this.logout = logout;
    if (sharedPreferences == null) {
      throw new NullPointerException("Null sharedPreferences");
    }
    this.sharedPreferences = sharedPreferences;
    if (faroshDatabase == null) {
      throw new NullPointerException("Null faroshDatabase");
    }
    this.faroshDatabase = faroshDatabase;
  }

  /**
   * These accessors return the stored references themselves, so callers share the same instances.
   */
  public ApiClientType apiClient() {
    return apiClient;
  }

  public Build build() {
    return build;
  }

  public CookieManager cookieManager() {
    return cookieManager;
  }

  public CurrentConfigType currentConfig() {
    return currentConfig;
  }

  public CurrentUserType currentUser() {
    return currentUser;
  }

  public Gson gson() {
    return gson;
  }

  public RedPlum redPlum() {
    return redPlum;
  }

  public FaroshString faroshString() {
    return faroshString;
  }

  public Logout logout() {
    return logout;
  }

  public SharedPreferences sharedPreferences() {
    return sharedPreferences;
  }

  public FaroshDatabase faroshDatabase() {
    return faroshDatabase;
  }

  /**
   * Reads in writeToParcel's order, with build before apiClient, which differs from the main
   * constructor's parameter order. Each value read is assigned as it comes, with no null check.
   * The config and user values are cast to the concrete CurrentConfig and CurrentUser classes.
   */
  private Environment(Parcel in) {
    build = (Build) in.readValue(Environment.class.getClassLoader());
    apiClient = (ApiClientType) in.readValue(Environment.class.getClassLoader());
    cookieManager = (CookieManager) in.readValue(Environment.class.getClassLoader());
    currentConfig = (CurrentConfig) in.readValue(Environment.class.getClassLoader());
    currentUser = (CurrentUser) in.readValue(Environment.class.getClassLoader());
    gson = (Gson) in.readValue(Environment.class.getClassLoader());
    redPlum = (RedPlum) in.readValue(Environment.class.getClassLoader());
    faroshString = (FaroshString) in.readValue(Environment.class.getClassLoader());
    logout = (Logout) in.readValue(Environment.class.getClassLoader());
    sharedPreferences = (SharedPreferences) in.readValue(Environment.class.getClassLoader());
    faroshDatabase = (FaroshDatabase) in.readValue(Environment.class.getClassLoader());
  }

  /**
   * writeValue tags each value with its type so that readValue can choose how to rebuild it. This
   * order must stay in step with the Parcel constructor.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(build);
    dest.writeValue(apiClient);
    dest.writeValue(cookieManager);
    dest.writeValue(currentConfig);
    dest.writeValue(currentUser);
    dest.writeValue(gson);
    dest.writeValue(redPlum);
    dest.writeValue(faroshString);
    dest.writeValue(logout);
    dest.writeValue(sharedPreferences);
    dest.writeValue(faroshDatabase);
  }

  /**
   * Returns 0, which declares that the contents include no file descriptors.
   */
  @Override public int describeContents() {
    return 0;
  }

  /**
   * Returns a new Builder that already holds every field of this Environment.
   */
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each setter stores its value and returns this for chaining. Nothing is checked until build,
   * which hands all the values to the private constructor.
   */
  public static class Builder {
    private ApiClientType apiClient;
    private Build build;
    private CookieManager cookieManager;
    private CurrentConfigType currentConfig;
    private CurrentUserType currentUser;
    private FaroshDatabase faroshDatabase;
    private FaroshString faroshString;
    private Gson gson;
    private Logout logout;
    private RedPlum redPlum;
    private SharedPreferences sharedPreferences;

    /**
     * Package-private, so code outside this package gets a Builder through Environment.builder or
     * toBuilder.
     */
    Builder() {}

    /**
     * Copies through the source's accessors and the Builder's setters, which only assign, so both
     * objects share the same service instances.
     */
    Builder(Environment source) {
      apiClient(source.apiClient());
      build(source.build());
      cookieManager(source.cookieManager());
      currentConfig(source.currentConfig());
      currentUser(source.currentUser());
      gson(source.gson());
      redPlum(source.redPlum());
      faroshString(source.faroshString());
      logout(source.logout());
      sharedPreferences(source.sharedPreferences());
      faroshDatabase(source.faroshDatabase());
    }

    public Builder apiClient(ApiClientType apiClient) {
      this.apiClient = apiClient;
      return this;
    }

    public Builder build(Build build) {
      this.build = build;
      return this;
    }

    public Builder cookieManager(CookieManager cookieManager) {
      this.cookieManager = cookieManager;
      return this;
    }

    public Builder currentConfig(CurrentConfigType currentConfig) {
      this.currentConfig = currentConfig;
      return this;
    }

    public Builder currentUser(CurrentUserType currentUser) {
      this.currentUser = currentUser;
      return this;
    }

    public Builder gson(Gson gson) {
      this.gson = gson;
      return this;
    }

    public Builder redPlum(RedPlum redPlum) {
      this.redPlum = redPlum;
      return this;
    }

    public Builder faroshString(FaroshString faroshString) {
      this.faroshString = faroshString;
      return this;
    }

    public Builder logout(Logout logout) {
      this.logout = logout;
      return this;
    }

    public Builder sharedPreferences(SharedPreferences sharedPreferences) {
      this.sharedPreferences = sharedPreferences;
      return this;
    }

    public Builder faroshDatabase(FaroshDatabase faroshDatabase) {
      this.faroshDatabase = faroshDatabase;
      return this;
    }

    /**
     * Throws NullPointerException if any field is still unset, because the constructor checks each
     * one. For example, builder().gson(g).build() fails with "Null apiClient" because apiClient is
     * checked first.
     */
    public Environment build() {
      return new Environment(apiClient, build, cookieManager, currentConfig, currentUser, gson, redPlum,
              faroshString, logout, sharedPreferences, faroshDatabase);
    }
  }
}
