/*
 * Tracks which bundle IDs have been validated and which one is current, keeping both in a private
 * preferences file, and reads build settings from string resources looked up by name. Construction
 * first resets or fills the default shared preferences from the build_settings XML, keyed on the
 * shell version, and only then opens the private file. The current bundle comes from the private
 * file and falls back to the default preferences' value when that is empty. The valid list is
 * stored as a JSON array string, and each add or remove reads it, changes it and writes it back
 * with a synchronous commit.
 */
package com.seldedex.bundle;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class ValidatedBundles {
    private static final String PREF_NAME = "BundleManagement";
    private static final String VALID_BUNDLES = "valid_bundles";
    /**
     * One Gson type token serves both parsing and writing the valid list, so the stored JSON
     * round-trips as a list of strings.
     */
    private static final Type LIST_TYPE = new TypeToken<List<String>>(){}.getType();
    private static final String CURRENT_BUNDLE = "current_bundle";

    private SharedPreferences mPreferences;

    private Context mContext;

    public ValidatedBundles(Context context) {
        this.mContext = context;
        // Defaults live in a different file from PREF_NAME, so the clear in
        // initializeDefaultPreferences never touches the valid list or the private current bundle.
        this.initializeDefaultPreferences();
        this.mPreferences = this.mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void initializeDefaultPreferences() {
        int preferenceResId = this.mContext.getResources().getIdentifier("build_settings",
                "xml",
                this.mContext.getPackageName());
        int shellVersionResId = this.mContext.getResources().getIdentifier("shell_version",
                "string",
                this.mContext.getPackageName());
        String shellVersion = this.mContext.getString(shellVersionResId);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        // A matching shell version applies defaults without forcing a reread, keeping stored
        // values. Any other stored value, including the empty default on a first run, wipes the
        // default preferences and rereads every default.
        if (prefs.getString("shell_version", "").equals(shellVersion)) {
            PreferenceManager.setDefaultValues(this.mContext, preferenceResId, false);
        } else {
            prefs.edit().clear().commit();
            PreferenceManager.setDefaultValues(this.mContext, preferenceResId, true);
            // The version is written after the defaults so that the next launch with the same
            // shell version takes the non-clearing branch.
            prefs.edit().putString("shell_version", shellVersion).commit();
        }
    }

    public String getBundleDirectory() {
        // Locate where bundle files will be installed to if needed
        File bundleDir = this.mContext.getDir("bundles", Context.MODE_PRIVATE);
        // The trailing slash lets callers append a name directly, as getBundleDirectoryWithVersion
        // does.
        return bundleDir.getAbsolutePath() + "/";
    }

    public String getBundleDirectoryWithVersion(String version) {
        String path = getBundleDirectory() + version + "/";
        File file = new File(path);
        // For version 1.2 the result is the bundle directory plus 1.2 with no trailing slash,
        // unlike getBundleDirectory. mkdirs creates any missing parents, and its result is not
        // checked.
        file.mkdirs();
        return file.getAbsolutePath();
    }

    public String getShippedBundleId() {
        // This reads the default preferences that build_settings fills, not the private file. It
        // returns an empty string when the key is absent.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        return prefs.getString(CURRENT_BUNDLE, "");
    }

    public String getShellVersion() {
        int versionResId = this.mContext.getResources().getIdentifier("shell_version",
                "string",
                this.mContext.getPackageName());
        return this.mContext.getResources().getString(versionResId);
    }

    public String getShellCapabilityVersion() {
        int versionResId = this.mContext.getResources().getIdentifier("shell_capability_version",
                "string",
                this.mContext.getPackageName());
        return this.mContext.getResources().getString(versionResId);
    }

    public String getBuildUUID() {
        int uuidResId = this.mContext.getResources().getIdentifier("build_uuid",
                "string",
                this.mContext.getPackageName());
        return this.mContext.getResources().getString(uuidResId);
    }

    public String getAppVersion() {
        int appVersionResId = this.mContext.getResources().getIdentifier("app_version",
                "string",
                this.mContext.getPackageName());
        return this.mContext.getResources().getString(appVersionResId);
    }

    public String getCurrentBundleId() {
        String bundleId = this.mPreferences.getString(CURRENT_BUNDLE, "");
        // If the private value is empty, for example before any setCurrentBundle, the shipped ID
        // from the default preferences is returned.
        return bundleId.isEmpty() ? this.getShippedBundleId() : bundleId;
    }

    public String getApplicationId() {
        int applicationIdResId = this.mContext.getResources().getIdentifier("application_id",
                "string",
                this.mContext.getPackageName());
        return this.mContext.getResources().getString(applicationIdResId);
    }

    public String getMobileApiBaseUrl() {
        int apiBaseUrlResId = this.mContext.getResources().getIdentifier("mobile_api_base_url",
                "string",
                this.mContext.getPackageName());
        return this.mContext.getResources().getString(apiBaseUrlResId);
    }

    public boolean getIsMultiTenant() {
        int isMultiTenantResId = this.mContext.getResources().getIdentifier("is_multi_tenant",
                "string",
                this.mContext.getPackageName());

        String value = this.mContext.getResources().getString(isMultiTenantResId);
        // parseBoolean gives true only for "true" in any case, so a value such as "yes" or "1"
        // yields false.
        return Boolean.parseBoolean(value);
    }

    public String getScheme() {
        int schemeResId = this.mContext.getResources().getIdentifier("app_scheme",
                "string",
                this.mContext.getPackageName());

        // getIdentifier returns 0 for a missing resource, and here that case yields an empty
        // string instead of a lookup.
        return (schemeResId > 0) ? this.mContext.getResources().getString(schemeResId) : "";
    }

    public List<String> getValidBundles() {
        Gson gson = new Gson();

        // A missing key parses as "[]", giving an empty list. A stored value that is not a JSON
        // array makes getAsJsonArray throw.
        String listContent = this.mPreferences.getString(VALID_BUNDLES, "[]");
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(listContent).getAsJsonArray();
        return gson.fromJson(jsonArray, LIST_TYPE);
    }

    public boolean isValidBundle(String bundleId) {
        // Each check re-reads and re-parses the stored JSON.
        return getValidBundles().contains(bundleId);
    }

    protected void addToValidBundles(String bundleId) {
        List<String> validBundles = getValidBundles();
        // Duplicates are skipped, and nothing is written when the ID is already present.
        if (!validBundles.contains(bundleId)) {
            validBundles.add(bundleId);
            Gson gson = new Gson();
            this.mPreferences.edit()
                             .putString(VALID_BUNDLES, gson.toJson(validBundles, LIST_TYPE))
                             .commit();
        }
    }

    protected void removeFromValidBundles(String bundleId) {
        List<String> validBundles = getValidBundles();
        // remove(Object) drops only the first match, and the list is written back only when
        // something was removed.
        boolean isRemoved = validBundles.remove(bundleId);
        if (isRemoved) {
            Gson gson = new Gson();
            this.mPreferences.edit()
                             .putString(VALID_BUNDLES, gson.toJson(validBundles, LIST_TYPE))
                             .commit();
        }
    }

    public boolean setCurrentBundle(String bundleId) {
        // The ID is marked valid before it becomes current. Only the commit result of the
        // current-bundle write is returned.
        addToValidBundles(bundleId);
        return this.mPreferences.edit().putString(CURRENT_BUNDLE, bundleId).commit();
    }
}
