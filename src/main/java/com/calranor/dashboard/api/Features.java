/*
 * Keeps the account's feature permissions, keyed by FeatureType name, along with its outbound
 * number; Gson reads the class through FeaturesDeserializer. Callers check whether a feature is
 * on, look up its permission, or add a locally enabled one. addFeature asks the module manager
 * whether the feature name matches a module. Every lookup other than addFeature needs featureMap
 * to be set first, by deserialization, the copy constructor or setFeatureMap.
 */
package com.calranor.dashboard.api;

import com.calranor.callerhandling.model.OutboundNumber;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.managers.ModuleManager;
import com.calranor.models.FeaturesPermission;
import com.calranor.utils.FeaturesDeserializer;
import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@JsonAdapter(FeaturesDeserializer.class)
public class Features  {

	private HashMap<String, FeaturesPermission> featureMap;
	private OutboundNumber outboundNumber;


	public Features(){}

	/**
	 * Shares rather than copies the other instance's map and outbound number, so a change to the
	 * map shows through both objects.
	 */
	public Features(Features features){
		featureMap = features.getFeatureMap();
		outboundNumber = features.getOutboundNumber();
	}

	public enum FeatureType{
		VOICEMAIL,
		CUSTOMIVR,
		CALLQUEUE,
		CALLTRANSFER,
		CALLRECORDING,
		CALLGREETING,
		GROUPNUMBER,
		REVEALCALLERID,
		OPENINGHOURS,
		DONOTDISTURB,
		LOOKUP,
		OUTBOUNDNUMBER,
		SWITCHBOARDAPP
	}

	/**
	 * Returns null when the type has no entry; featureMap must already be set.
	 */
	public FeaturesPermission getFeature(FeatureType type)
	{
		return featureMap.get(type.name());
	}

	/**
	 * Creates the map on first use. An existing entry for the type is left untouched, so a
	 * permission already present, even a disabled one, is not replaced by an enabled one.
	 */
	public  void addFeature(FeatureType type)
	{
		if(featureMap==null)
			featureMap = new HashMap<>();
		if(!featureMap.containsKey(type.name()))
		{
			FeaturesPermission featuresPermission = new FeaturesPermission();
			featuresPermission.setType(type);
			featuresPermission.setName(type.name());
			// A null module enum marks the feature as not being a module.
			ModuleManager.ModuleEnum moduleEnum = ModuleManager.getInstance(BaseApplication.getContext()).getModuleEnumFromString(type.name());
			featuresPermission.setIsModule(moduleEnum!=null);
			featuresPermission.setModuleEnum(moduleEnum);
			featuresPermission.setEnabled(true);
			featureMap.put(type.name(),featuresPermission);
		}
	}
	public boolean isFeatureEnabled(FeatureType type){
		return isFeatureEnabled(type.name());
	}
	/**
	 * True when the named permission exists and is enabled. OUTBOUNDNUMBER, matched
	 * case-insensitively, counts as enabled even with no entry, while the map lookup is
	 * case-sensitive. For example, with an empty map "outboundnumber" gives true and "VOICEMAIL"
	 * gives false.
	 */
	public boolean isFeatureEnabled(String featureName)
	{
		FeaturesPermission permission = featureMap.get(featureName);
		if((featureName!=null && permission!=null) &&
				permission.isEnabled())
			return true;
		if(featureName != null && featureName.equalsIgnoreCase(FeatureType.OUTBOUNDNUMBER.name()))
			return true;
		return false;
	}


	public HashMap<String, FeaturesPermission> getFeatureMap() {
		return featureMap;
	}

	public void setFeatureMap(HashMap<String, FeaturesPermission> featureMap) {
		this.featureMap = featureMap;
	}

	public OutboundNumber getOutboundNumber() {
		return outboundNumber;
	}

	public void setOutboundNumber(OutboundNumber outboundNumber) {
		this.outboundNumber = outboundNumber;
	}

	/**
	 * Gathers enabled call-handling permissions in a fixed order: custom IVR, call greeting, group
	 * number, then opening hours. Missing or disabled entries are skipped, so the list can be
	 * empty.
	 */
	public List<FeaturesPermission> getCallHandlingList()
	{
		List<FeaturesPermission> featuresPermissions = new ArrayList<>();
		FeaturesPermission featuresPermission = featureMap.get(FeatureType.CUSTOMIVR.name());
		if(featuresPermission!=null && featuresPermission.isEnabled())
			featuresPermissions.add(featuresPermission);

		featuresPermission = featureMap.get(FeatureType.CALLGREETING.name());
		if(featuresPermission!=null && featuresPermission.isEnabled())
			featuresPermissions.add(featuresPermission);

		featuresPermission = featureMap.get(FeatureType.GROUPNUMBER.name());
		if(featuresPermission!=null && featuresPermission.isEnabled())
			featuresPermissions.add(featuresPermission);

		featuresPermission = featureMap.get(FeatureType.OPENINGHOURS.name());
		if(featuresPermission!=null && featuresPermission.isEnabled())
			featuresPermissions.add(featuresPermission);


		return featuresPermissions;
	}
}
