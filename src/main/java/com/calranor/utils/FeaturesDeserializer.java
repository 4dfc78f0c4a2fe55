/*
 * Builds a Features object from a JSON object whose top-level keys are feature permissions, an
 * "outboundNumber" entry, or a "featureMap" object with more permissions. Top-level features go
 * through parseJsonFeature, which fills in type, name, module flags and enabled state. Entries in
 * featureMap are parsed as plain FeaturesPermission objects under upper-cased keys. Both kinds go
 * into one map, which is set on the result together with the outbound number.
 */
package com.calranor.utils;

import com.crashlytics.android.Crashlytics;
import com.calranor.callerhandling.model.OutboundNumber;
import com.calranor.dashboard.api.Features;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.managers.ModuleManager;
import com.calranor.models.FeaturesPermission;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class FeaturesDeserializer implements JsonDeserializer<Features>{

    /**
     * Returns null when the key names no FeatureType constant, because valueOf then throws
     * IllegalArgumentException, so that key is dropped without logging. Any other failure is
     * logged to Crashlytics and also returns null.
     */
    private FeaturesPermission parseJsonFeature(Map.Entry<String, JsonElement> el, Gson gson) {
        try {
            FeaturesPermission featurePermission = gson.fromJson(el.getValue(), FeaturesPermission.class);
            ModuleManager.ModuleEnum moduleEnum = ModuleManager.getInstance(BaseApplication.getContext()).getModuleEnumFromString(el.getKey());
            Features.FeatureType featureType = Features.FeatureType.valueOf(el.getKey().toUpperCase());

            featurePermission.setType(featureType);
            featurePermission.setName(featureType.name());
            featurePermission.setIsModule(moduleEnum != null);
            featurePermission.setModuleEnum(moduleEnum);
            // A teased feature is marked disabled; any other feature is enabled.
            featurePermission.setEnabled(!featurePermission.isTeased());

            return featurePermission;
        } catch (IllegalArgumentException iae) {
            return null;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    @Override
    public Features deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        Gson gson = GsonUtils.getGsonInstance();

        HashMap<String, FeaturesPermission> permissionMap = new HashMap<>();
        OutboundNumber outboundNumber = null;

        for (Map.Entry<String, JsonElement> el : jsonObject.entrySet()) {
            // Keys are compared ignoring case, so "FeatureMap" or "OUTBOUNDNUMBER" take the same
            // branches as the lower-case forms.
            if (!el.getKey().equalsIgnoreCase("featureMap")) {
                if (el.getKey().equalsIgnoreCase("outboundNumber")) {
                    outboundNumber = gson.fromJson(el.getValue(), OutboundNumber.class);
                    continue;
                }

                FeaturesPermission featuresPermission = parseJsonFeature(el, gson);
                // Top-level entries keep their original key casing, while featureMap entries below
                // are stored upper-cased. A later entry with the same key replaces an earlier one.
                if (featuresPermission != null) permissionMap.put(el.getKey(), featuresPermission);
            } else {
                JsonObject jObj = el.getValue().getAsJsonObject();

                for (Map.Entry<String, JsonElement> entry : jObj.entrySet()) {
                    FeaturesPermission featuresPermission = gson.fromJson(entry.getValue(), FeaturesPermission.class);
                    // These permissions skip parseJsonFeature, so their type, name, module and
                    // enabled fields keep whatever Gson set from the JSON.
                    permissionMap.put(entry.getKey().toUpperCase(), featuresPermission);
                }
            }
        }

        Features features = new Features();
        features.setFeatureMap(permissionMap);
        features.setOutboundNumber(outboundNumber);

        return features;
    }

}
