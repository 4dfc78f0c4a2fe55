/*
 * Keeps one shared manager that builds the user's dashboard modules, stores them and maps each
 * module kind to a label, icon, launch intent and startup-screen choice. getUserAndDashboard
 * drives the main flow when a token exists: it fetches the dashboard tiles and turns them into
 * Module objects, with the brand module first and activating placeholders added when the response
 * says the account is migrating. It saves the list as JSON in default SharedPreferences, then
 * fetches user info, adds matching features for migrating users and updates the current user and
 * startup screen. Both listeners then hear the result. The chosen startup screen and the migration
 * bounce flag are also kept in preferences.
 */
package com.calranor.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.calranor.callerhandling.activites.main.CallerHandlingMainActivity;
import com.calranor.dashboard.activities.main.DashboardActivity;
import com.calranor.dashboard.api.Features;
import com.calranor.dashboard.api.User;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.DashboardUtils;
import com.calranor.dnd.activities.main.DoNotDisturbMainActivity;
import com.calranor.interfaces.BackendApi;
import com.calranor.models.DashboardTiles;
import com.calranor.models.FeaturesPermission;
import com.calranor.models.Module;
import com.calranor.models.Tile;
import com.calranor.queue.QueueActivity;
import com.calranor.storage.activities.recordings.ConversationsActivity;
import com.calranor.switchboard.activities.main.StartupActivity;
import com.calranor.utils.GsonUtils;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.main.VoicemailMainActivity;
import com.calranor.withheld.WithheldNumberActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModuleManager {

    /**
     * Created lazily by getInstance; every getInstance call replaces this instance's context and
     * user manager.
     */
    private static ModuleManager moduleManager = null;
    /**
     * Application context set by getInstance; used for preferences, string resources and intents.
     */
    private Context context;
    private UserManager userManager;
    /**
     * In-memory module list, null until getModules finds stored JSON or setModules stores a
     * non-empty list.
     */
    private List<Module> modules;
    /**
     * Set to true only after a successful user-info response in retrieveAndUpdateUserAndModules;
     * nothing in this class sets it back to false.
     */
    private boolean isModulesInitialized;
    /**
     * Copied from the latest dashboard tiles response and read when the user response that follows
     * arrives, to decide whether to add the extra features.
     */
    private boolean isMigrating;

    private ModuleManager() {
    }

    /**
     * Stores the application context rather than the caller's context, so the singleton does not
     * hold on to an Activity, and refreshes the user manager from the same context.
     */
    public static ModuleManager getInstance(Context context) {
        if (moduleManager == null) {
            moduleManager = new ModuleManager();
        }
        moduleManager.setContext(context.getApplicationContext());
        moduleManager.setUserManager(UserManager.getInstance(context));

        return moduleManager;
    }

    /**
     * Replaces the in-memory list with the JSON stored under the dashboard key. When nothing is
     * stored, the previous in-memory list, possibly null, is returned unchanged.
     */
    public List<Module> getModules() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        Gson gson = GsonUtils.getGsonInstance();
        String jsonData = sharedPreferences.getString("dashboard", "");
        // The default for a missing key is an empty string, so a length of zero means no list has
        // been stored.
        if (jsonData.length() > 0) {
            modules = gson.fromJson(jsonData, new TypeToken<ArrayList<Module>>() {
            }.getType());
        }

        return modules;
    }

    /**
     * Null or empty lists are ignored, so an empty result never clears either the stored JSON or
     * the in-memory list.
     */
    public void setModules(List<Module> modules) {
        if (modules != null && modules.size() > 0) {
            // getModules parses this JSON with the GsonUtils instance, so Module must serialize
            // the same way through both Gson instances.
            Gson gson = new Gson();
            String jsonData = gson.toJson(modules);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // apply writes to disk asynchronously; the in-memory field is updated right after, so
            // readers in this process see the new list at once.
            sharedPreferences.edit().putString("dashboard", jsonData).apply();
            this.modules = modules;
        }
    }

    /**
     * Keeps the modules that may serve as a startup screen and are fully available, meaning
     * neither teased nor activating. It walks the in-memory list, so getModules or a dashboard
     * fetch must have filled it first.
     */
    public List<Module> getModulesForStandardScreen() {
        List<Module> modulesFiltered = new ArrayList<>();
        for (Module module : modules) {
            if (showInStandardScreen(module.getModuleEnum()) && !module.isTeased() && !module.isActivating()) {
                modulesFiltered.add(module);
            }
        }
        return modulesFiltered;
    }

    public boolean isModulesInitialized() {
        return isModulesInitialized;
    }

    /**
     * @param moduleEnum What {@link Module} you are trying to find
     * @return Whether the module is available to the user or not.
     */
    public boolean hasModule(ModuleEnum moduleEnum) {
        // A list that has not been loaded yet counts as having no modules.
        if (modules != null) {
            for (Module module : modules) {
                // Teased and activating modules appear on the dashboard but do not count as
                // available.
                if (module.getModuleEnum().equals(moduleEnum) && !module.isTeased() && !module.isActivating()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setIsModulesInitialized(boolean isModulesInitialized) {
        this.isModulesInitialized = isModulesInitialized;
    }

    /**
     * Make API call to get user info and trigger callback based on result
     *
     * @param listener Functions which are called depending on async callback.
     */
    public void getUserInfo(final OnGetUserInfoListener listener) {
        // Asynchronous; each request ends in exactly one listener call: success with the parsed
        // body, unsuccessful for a non-2xx status, or failure for a network or conversion error.
        BackendApi.getInstance().getUserInfo().enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                // The version check runs on every HTTP response, successful or not, before the
                // result is dispatched.
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful()) {
                    listener.onSuccessfulResponse(response.body());
                } else {
                    // Status codes are handled before the listener is told, the reverse of the
                    // order in getDashboard.
                    APIResponse.handleStatusCodes(context, response);
                    listener.onUnsuccessfulResponse();
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    /**
     * On success, installs the fetched user as current user, updates current features and the
     * startup screen, marks modules initialized and then reports onModulesSet. Both error paths
     * become onModulesError, and onNoTokenFound is not called from here.
     */
    private void retrieveAndUpdateUserAndModules(final OnRetrieveModulesListener listener) {
        getUserInfo(new OnGetUserInfoListener() {
            @Override
            public void onSuccessfulResponse(User userToSet) {
                // isMigrating comes from the dashboard response that getUserAndDashboard fetched
                // first, so the activating placeholder modules get matching features.
                if (isMigrating) {
                    userToSet = addFakeFeatures(userToSet);
                }
                userManager.setCurrentUser(userToSet);
                DashboardUtils.setCurrentFeatures(userToSet.features);
                // Compares the stored current user's access with the new user's; see
                // updateStartupScreen.
                updateStartupScreen(userToSet);
                setIsModulesInitialized(true);
                listener.onModulesSet(userToSet);
            }

            @Override
            public void onUnsuccessfulResponse() {
                listener.onModulesError();
            }

            @Override
            public void onFailure() {
                listener.onModulesError();
            }
        });
    }

    /**
     * If the user was a voicemail only user but now isn't, then reset their startup screen to dashboard.
     *
     * @param userToSet to see if the matching voicemail only option is valid
     */
    private void updateStartupScreen(@NonNull User userToSet) {
        // Example: a stored user whose features map only to VOICEMAIL, now returned with a
        // non-empty call handling list, yields SETUP and VOICEMAIL, so the startup screen is reset
        // to DASHBOARD. Any other combination leaves it unchanged.
        if (isCurrentUserVoicemailOnly() && !isUserVoicemailOnly(userToSet)) {
            setStandardScreen(ModuleEnum.DASHBOARD);
        }
    }

    /**
     * Fetches the dashboard modules first and then the user info.
     *
     * @param userListener      Notified once the user info request has finished.
     * @param dashboardListener Notified with the dashboard module list.
     */
    public void getUserAndDashboard(@NonNull final OnRetrieveModulesListener userListener,
                                    @Nullable final OnGetDashboardTilesListener dashboardListener) {

        // Without a token neither request is made: the user listener gets the current user at once
        // and the dashboard listener is not called.
        if (userManager.hasToken()) {
            getDashboard(new OnGetDashboardTilesListener() {
                @Override
                public void onSuccessfulResponse(final List<Module> modules) {
                    // User info is requested only after the tiles succeed, so isMigrating is
                    // already set when the user response is handled.
                    retrieveAndUpdateUserAndModules(new OnRetrieveModulesListener() {
                        @Override
                        public void onModulesSet(User user) {
                            // Whatever the user request returns, the dashboard listener still gets
                            // the modules already saved, before the user listener hears the
                            // outcome.
                            if (dashboardListener != null) {
                                dashboardListener.onSuccessfulResponse(modules);
                            }
                            userListener.onModulesSet(user);
                        }

                        @Override
                        public void onModulesError() {
                            if (dashboardListener != null) {
                                dashboardListener.onSuccessfulResponse(modules);
                            }
                            userListener.onModulesError();
                        }

                        @Override
                        public void onNoTokenFound(User user) {
                            if (dashboardListener != null) {
                                dashboardListener.onSuccessfulResponse(modules);
                            }
                            userListener.onNoTokenFound(user);
                        }
                    });
                }

                // When the tiles request fails, user info is not requested and userListener is not
                // called; only the optional dashboard listener is told.
                @Override
                public void onUnsuccessfulResponse() {
                    if (dashboardListener != null) {
                        dashboardListener.onUnsuccessfulResponse();
                    }
                }

                @Override
                public void onFailure() {
                    if (dashboardListener != null) {
                        dashboardListener.onFailure();
                    }
                }
            });
        } else {
            userListener.onNoTokenFound(userManager.getCurrentUser());
        }
    }

    private void getDashboard(final OnGetDashboardTilesListener listener) {
        BackendApi.getInstance().getDashboard().enqueue(new Callback<DashboardTiles>() {
            @Override
            public void onResponse(@NonNull Call<DashboardTiles> call, @NonNull Response<DashboardTiles> response) {
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful()) {
                    DashboardTiles tiles = response.body();
                    // Stored before createModules and before the chained user request, which both
                    // depend on this flag.
                    isMigrating = tiles.isMigrating();
                    List<Module> dashboardTilesResponse = createModules(tiles);
                    // createModules always puts the brand module first, so the list is never empty
                    // and setModules always stores it; the listener therefore receives this same
                    // list through the field.
                    setModules(dashboardTilesResponse);
                    listener.onSuccessfulResponse(modules);
                } else {
                    // Here the listener is told before status codes are handled, unlike
                    // getUserInfo.
                    listener.onUnsuccessfulResponse();
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<DashboardTiles> call, @NonNull Throwable t) {
                AppUtils.log(this, t.getMessage());
                listener.onFailure();
            }
        });
    }

    /**
     * Return all modules a user has access to.
     * @param dashboardTilesResponse what API returned
     * @return User's modules
     */
    private List<Module> createModules(DashboardTiles dashboardTilesResponse) {
        // Starts with the brand module, then adds one module per tile whose type ModuleEnum.parse
        // recognises, keeping each tile's teased flag. Tiles with unknown types are dropped.
        List<Module> newModules = new ArrayList<>();

        // Create Brand Tile. Required.
        Module brandModule = createBrandModule();
        newModules.add(brandModule);

        // Track which of the four migration features already arrived as tiles, so placeholders are
        // added only for the missing ones.
        boolean hasWithheldNumber = false;
        boolean hasQueue = false;
        boolean hasDoNotDisturb = false;
        boolean hasConversations = false;
        for (Tile tile : dashboardTilesResponse.getTiles()) {
            Module module = createModule(tile.getType(), tile.isTeased(), false);
            if (module != null) {
                newModules.add(module);

                // Only these four kinds matter for migration; other module kinds fall through the
                // switch unchanged.
                switch (module.getModuleEnum()) {
                    case SHOWWITHHELDNUMBER:
                        hasWithheldNumber = true;
                        break;
                    case QUEUE:
                        hasQueue = true;
                        break;
                    case DONOTDISTURB:
                        hasDoNotDisturb = true;
                        break;
                    case CONVERSATIONS:
                        hasConversations = true;
                        break;
                }
            }
        }

        // Example: a migrating response with tiles voicemail and callQueue gives dashboard,
        // voicemail and callQueue, then activating placeholders for revealCallerId, doNotDisturb
        // and callRecording, in that order.
        if (dashboardTilesResponse.isMigrating()) {
            if (!hasWithheldNumber) {
                // These literals must equal the text of the matching ModuleEnum constants, because
                // createModule returns null for text that parse does not know.
                Module activatingModule = createModule("revealCallerId", false, true);
                newModules.add(activatingModule);
            }
            if (!hasQueue) {
                Module activatingModule = createModule("callQueue", false, true);
                newModules.add(activatingModule);
            }
            if (!hasDoNotDisturb) {
                Module activatingModule = createModule("doNotDisturb", false, true);
                newModules.add(activatingModule);
            }
            if (!hasConversations) {
                Module activatingModule = createModule("callRecording", false, true);
                newModules.add(activatingModule);
            }
        }

        return newModules;
    }

    /**
     * Adds the call queue, withheld number, do not disturb and call recording
     * features to a migrating user, so the "activating" modules have matching features.
     *
     * @param user from API
     * @return user with the additional features
     */
    private User addFakeFeatures(User user) {
        // Changes the Features object held by the user directly; the later assignment puts the
        // same reference back.
        Features features = user.features;
        features.addFeature(Features.FeatureType.CALLQUEUE);
        features.addFeature(Features.FeatureType.REVEALCALLERID);
        features.addFeature(Features.FeatureType.DONOTDISTURB);
        features.addFeature(Features.FeatureType.CALLRECORDING);
        user.features = features;

        return user;
    }

    private Module createBrandModule() {
        // The brand module is the DASHBOARD constant and is never teased or activating.
        return createModule("dashboard", false, false);
    }

    /**
     * @param type         {@link String} The Module type
     * @param isTeased     represents whether the module is only teased to the user
     * @param isActivating represents whether the module is still activating
     * @return {@link Module} An object that holds key data for use in the application
     * that will show on dashboard and the action the module implements.
     */
    private Module createModule(String type, boolean isTeased, boolean isActivating) {
        Module module = new Module();

        // Matching ignores case on the wire text, so for example "CallQueue" parses to QUEUE.
        ModuleEnum moduleEnum = ModuleEnum.parse(type);

        // Return null if can't find module on client side.
        if (moduleEnum == null) {
            return null;
        }

        module.setModuleEnum(moduleEnum);
        // The label comes from a string resource; see ModuleEnum.getLabel for the fallbacks.
        module.setName(getModuleName(moduleEnum));
        module.setDrawable(getImageResourceForDashboard(moduleEnum));
        module.setTeased(isTeased);
        module.setActivating(isActivating);

        return module;
    }

    private String getModuleName(ModuleEnum moduleEnum) {
        return moduleEnum != null ? moduleEnum.getLabel(context) : "";
    }

    /**
     * @param moduleEnum {@link ModuleEnum} The module that you might want to start up in standard screen
     * @return Whether the module wants to appear in a standard page or not
     */
    public boolean showInStandardScreen(ModuleEnum moduleEnum) {
        // Six of the eight constants may be a standard screen; SHOWWITHHELDNUMBER and QUEUE may
        // not. The argument must not be null, because a switch on a null enum throws
        // NullPointerException.
        switch (moduleEnum) {
            case VOICEMAIL:
            case CONVERSATIONS:
            case SWITCHBOARD:
            case DONOTDISTURB:
            case DASHBOARD:
            case SETUP:
                return true;
            default:
                return false;
        }
    }

    /**
     * @param moduleEnum {@link ModuleEnum} The module that you are requesting the drawable for
     * @return The resource integer for the drawable to display
     */
    public int getImageResourceForStandardScreen(ModuleEnum moduleEnum) {
        // -1 means there is no standard-screen icon, matching the kinds that showInStandardScreen
        // rejects. Callers must check for it before using the value as a resource id.
        switch (moduleEnum) {
            case VOICEMAIL:
                return R.drawable.ic_vector_voicemail_module;
            case CONVERSATIONS:
                return R.drawable.ic_vector_conversations_module;
            case SWITCHBOARD:
                return R.drawable.ic_vector_switchboard_module;
            case DONOTDISTURB:
                return R.drawable.ic_vector_do_not_disturb_module;
            case DASHBOARD:
                return R.drawable.ic_vector_dashboard_module;
            case SETUP:
                return R.drawable.ic_vector_setup_module;
            default:
                return -1;
        }
    }

    /**
     * @param moduleEnum {@link ModuleEnum} The module that you are requesting the drawable for
     * @return The resource integer for the drawable to display
     */
    public int getImageResourceForDashboard(ModuleEnum moduleEnum) {
        // Any constant not listed falls back to the brand logo, the same icon as DASHBOARD.
        switch (moduleEnum) {
            case VOICEMAIL:
                return R.drawable.ic_vector_voicemail;
            case CONVERSATIONS:
                return R.drawable.ic_vector_conversations;
            case SWITCHBOARD:
                return R.drawable.ic_vector_switchboard;
            case SHOWWITHHELDNUMBER:
                return R.drawable.ic_vector_withheld_number_dashboard;
            case QUEUE:
                return R.drawable.ic_vector_queue_dashboard;
            case DONOTDISTURB:
                return R.drawable.ic_vector_do_not_disturb;
            case DASHBOARD:
                return R.drawable.ic_vector_dashboard_brand_logo;
            case SETUP:
                return R.drawable.ic_vector_setup;
            default:
                return R.drawable.ic_vector_dashboard_brand_logo;
        }
    }

    /**
     * @return The intent that opens the module; the brand url for the dashboard
     */
    public Intent getModuleAction(ModuleEnum moduleEnum) {
        // DASHBOARD opens the brand URL through ACTION_VIEW instead of an activity in this app.
        // Every current constant has its own case, so the DashboardActivity default is reached by
        // none of them.
        switch (moduleEnum) {
            case VOICEMAIL:
                return new Intent(context, VoicemailMainActivity.class);
            case CONVERSATIONS:
                return new Intent(context, ConversationsActivity.class);
            case SWITCHBOARD:
                return new Intent(context, StartupActivity.class);
            case SHOWWITHHELDNUMBER:
                return new Intent(context, WithheldNumberActivity.class);
            case QUEUE:
                return new Intent(context, QueueActivity.class);
            case DONOTDISTURB:
                return new Intent(context, DoNotDisturbMainActivity.class);
            case DASHBOARD:
                return new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.brand_url)));
            case SETUP:
                return new Intent(context, CallerHandlingMainActivity.class);
            default:
                return new Intent(context, DashboardActivity.class);
        }
    }

    /**
     * @return Get the intent to start the standard screen
     */
    public Intent getStandardScreenAction(ModuleEnum moduleEnum) {
        // A null selection falls back to DASHBOARD, which as a startup screen opens
        // DashboardActivity instead of the brand URL that getModuleAction would return.
        if (moduleEnum == null) {
            moduleEnum = ModuleEnum.DASHBOARD;
        }
        switch (moduleEnum) {
            case DASHBOARD:
                return new Intent(context, DashboardActivity.class);
            default:
                return getModuleAction(moduleEnum);
        }
    }

    public boolean isBrandFullrate() {
        // Reads the package name through BaseApplication rather than the stored context; true
        // whenever the name contains the given substring.
        return BaseApplication.getContext().getPackageName().contains("fullrate");
    }

    /**
     * Compares with each constant's wire text, ignoring case, so "callTransfer" gives SWITCHBOARD.
     * Returns null for null or unmatched input, as ModuleEnum.parse does.
     */
    public ModuleEnum getModuleEnumFromString(String valueToMatch) {
        if (valueToMatch != null) {
            for (ModuleEnum moduleEnum : ModuleEnum.values()) {
                if (valueToMatch.equalsIgnoreCase(moduleEnum.toString())) {
                    return moduleEnum;
                }
            }
        }
        return null;
    }

    /**
     * Get total modules a user has. Filter out non-modules.
     * @param features The features a user has
     * @return A filtered list of modules a user has access to
     */
    private List<ModuleEnum> getModulesFromFeatures(Features features) {
        List<ModuleEnum> moduleEnums = new ArrayList<>();

        if (features == null) {
            return moduleEnums;
        }

        List<FeaturesPermission> callHandlingList = features.getCallHandlingList();

        Collection<FeaturesPermission> featurePermissions = features.getFeatureMap().values();

        boolean isSetupModulePresent = false;
        // A non-empty call handling list is enough on its own to add SETUP.
        if (features.getCallHandlingList() != null && callHandlingList.size() > 0) {
            isSetupModulePresent = true;
        }

        if (isSetupModulePresent) {
            moduleEnums.add(ModuleEnum.SETUP);
        }

        for (FeaturesPermission featurePermission : featurePermissions) {
            if (featurePermission != null) {
                // An OUTBOUNDNUMBER permission adds SETUP only when the call handling list did
                // not. It is tested before isEnabled, so a disabled one still counts. When SETUP
                // already came from the call handling list, the entry falls through to the normal
                // check below.
                if (featurePermission.getType() != null
                        && featurePermission.getType().equals(Features.FeatureType.OUTBOUNDNUMBER)
                        && !isSetupModulePresent) {
                    moduleEnums.add(ModuleEnum.SETUP);
                } else if (featurePermission.isEnabled() && featurePermission.isModule()) {
                    moduleEnums.add(featurePermission.getModuleEnum());
                }
            }
        }

        return moduleEnums;
    }

    public boolean isCurrentUserVoicemailOnly() {
        // Uses the user held by DashboardUtils, which is the user stored before any new user is
        // applied.
        User userToCheck = DashboardUtils.getCurrentUser();
        return isUserVoicemailOnly(userToCheck);
    }

    /**
     * @param userToCheck the user whose access rights you want to check
     * @return Whether the user is ONLY a voicemail user (nothing else)
     */
    public boolean isUserVoicemailOnly(User userToCheck) {

        if (userToCheck == null) {
            // A missing user is reported as a non-fatal exception and treated as voicemail-only.
            Crashlytics.logException(new NullPointerException("user == null"));
            return true;
        }

        boolean isVoicemailOnly = false;
        List<ModuleEnum> modules = getModulesFromFeatures(userToCheck.features);
        // Example: a feature set that maps to [VOICEMAIL] is voicemail-only; [SETUP, VOICEMAIL] or
        // an empty list is not.
        if (modules.size() == 1 && modules.get(0).equals(ModuleEnum.VOICEMAIL)) {
            isVoicemailOnly = true;
        }

        return isVoicemailOnly;
    }

    public void setStandardScreen(ModuleEnum moduleEnum) {
        // Stores the wire text, for example "callTransfer" for SWITCHBOARD, which
        // getStandardScreen parses back. The argument must not be null.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("startupScreen", moduleEnum.toString()).apply();
    }

    public ModuleEnum getStandardScreen() {
        // Falls back to DASHBOARD's text when nothing is stored. Stored text that no constant
        // matches comes back as null, which getStandardScreenAction treats as DASHBOARD.
        String selectedStandardScreen = PreferenceManager.getDefaultSharedPreferences(context).getString("startupScreen", ModuleEnum.DASHBOARD.toString());
        return ModuleEnum.parse(selectedStandardScreen);
    }

    public void setMigrationViewBounce(boolean shouldBounce) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("migrationBounce", shouldBounce).apply();
    }

    public boolean bounceMigrationView() {
        // Defaults to true, so the migration view keeps bouncing until false is stored through
        // setMigrationViewBounce.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("migrationBounce", true);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setUserManager(UserManager userManager) {
        this.userManager = userManager;
    }

    public boolean hasModulesForTabletSwitchboard() {
        // True only when all four features are enabled. The current user from DashboardUtils and
        // its features must be non-null.
        Features features = DashboardUtils.getCurrentUser().features;
        return (features.isFeatureEnabled(Features.FeatureType.SWITCHBOARDAPP)
                && features.isFeatureEnabled(Features.FeatureType.CALLQUEUE)
                && features.isFeatureEnabled(Features.FeatureType.OPENINGHOURS)
                && features.isFeatureEnabled(Features.FeatureType.CUSTOMIVR));
    }

    public boolean isMigrating() {
        return isMigrating;
    }

    /**
     * Each constant carries the text used in tile types and stored in preferences; toString
     * returns that text, not the constant name.
     */
    public enum ModuleEnum {
        DASHBOARD("dashboard"),
        VOICEMAIL("voicemail"),
        SETUP("setup"),
        CONVERSATIONS("callRecording"),
        SWITCHBOARD("callTransfer"),
        DONOTDISTURB("doNotDisturb"),
        SHOWWITHHELDNUMBER("revealCallerId"),
        QUEUE("callQueue"),
        ;

        private final String text;

        ModuleEnum(String text) {
            this.text = text;
        }

        public String getLabel(Context context) {
            Resources resources = context.getResources();
            try {
                // Looks up a string resource named "module_" plus the lowercased constant name,
                // such as module_showwithheldnumber. A missing resource yields the constant name,
                // and an exception yields an empty string.
                int identifier = resources.getIdentifier("module_" + name().toLowerCase(), "string", context.getPackageName());
                if (identifier != 0) {
                    return resources.getString(identifier);
                }
            } catch (Exception e) {
                return "";
            }
            return name();
        }

        public static ModuleEnum parse(String enumString) {
            for (ModuleEnum moduleEnum : values()) {
                // Case-insensitive match on the wire text; returns null when nothing matches,
                // including for null input.
                if (moduleEnum.text.equalsIgnoreCase(enumString)) {
                    return moduleEnum;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Callback for the dashboard tiles request; exactly one method is called for each request.
     */
    public interface OnGetDashboardTilesListener {
        void onSuccessfulResponse(List<Module> modules);

        void onUnsuccessfulResponse();

        void onFailure();
    }

    /**
     * Listeners specifically for the {@link User} API call
     */
    public interface OnGetUserInfoListener {
        void onSuccessfulResponse(User user);

        void onUnsuccessfulResponse();

        void onFailure();
    }

    /**
     * Listeners specifically for setting the static dashboard modules.
     */
    public interface OnRetrieveModulesListener {
        void onModulesSet(User user);

        void onModulesError();

        /**
         * Called by getUserAndDashboard when no token is stored, with whatever current user the
         * UserManager holds, which may be null.
         */
        void onNoTokenFound(User user);
    }
}
