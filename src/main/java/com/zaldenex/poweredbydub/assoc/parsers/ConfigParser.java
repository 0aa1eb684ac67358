/*
 * Converts a configuration Dictionary into Module objects keyed by lowercased top-level name.
 * parse walks the top-level children and calls getModule for each. getModule wraps the child, and
 * under its versions entry it selects one version and attaches that version's dictionary. It then
 * adds sub-modules for module lists, items, contact and support entries, image maps and the four
 * trait types. Failures inside getModule are logged, and the partly built module is still
 * returned.
 */
package com.zaldenex.poweredbydub.assoc.parsers;

import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.poweredbydub.assoc.model.Module;

import java.util.Hashtable;
import java.util.Map;

/**
 * Module parser
 */
public class ConfigParser {


	/**
	 * Keys are lowercased, so two names that differ only in case share one entry and the later one
	 * in keys() order wins. Keys whose getChild is null, or whose getModule result is null, are
	 * left out.
	 */
	public Map<String, Module> parse(Dictionary config) {
		Map<String , Module> rc = new Hashtable<String, Module>();
		
		String[] keys = config.keys();
		
		for (int i=0;i<keys.length;++i) {
			Dictionary oModule = config.getChild(keys[i]);
			
			if (oModule != null) {
				Module tmpModule = getModule(oModule);
					
				if (tmpModule != null) {
					rc.put(keys[i].toLowerCase(), tmpModule);
				}
			}
		}
		
		return rc;
	}
		
	protected Module getModule(Dictionary config) {

		Module module = null;
		try {
			module = new Module(config);
		
			String[] keys = config.keys();
		
			for (int i=0;i<keys.length;++i) {
				String key = keys[i];
			
				if (key.equalsIgnoreCase("versions")) {
					Dictionary versions = config.getChild("versions");
				
					if (versions != null) {
						String[] subKeys = versions.keys();
					
						if (subKeys.length == 1) module.setKey(subKeys[0]);
						else {
							// pick the highest numeric version key
							String sBestVersion = "1.0";
							// Versions are compared as floats, so keys 1.2, 2.0 and 1.10 give the
							// values 1.2, 2.0 and 1.1, and 2.0 is chosen. A later equal value
							// replaces an earlier one, and if every key is below 1.0 the chosen
							// key stays 1.0. A non-numeric key makes parseFloat throw, which ends
							// the walk in the catch below.
							float fBestVersion = 1.0f;
							for (int j=0;j<subKeys.length;++j) {
								float fV = Float.parseFloat(subKeys[j]);
								if (fV >= fBestVersion) {
									fBestVersion = fV;
									sBestVersion = subKeys[j];
								}
							}
						
							module.setKey(sBestVersion);
						}
					
						Dictionary current = versions.getChild(module.getKey());
						module.setModule(current);
						subKeys = current.keys();
						
						for (int j=0;j<subKeys.length;++j) {
							String sKey = subKeys[j];
							if (sKey.equalsIgnoreCase("modulelist")) {
								Dictionary[] modules = current.getChildArray(sKey);
								if (modules != null) {
									for(int k=0;k<modules.length;++k) {
										// Each child is named by the size of getModules() at that
										// moment, so its name follows from how many modules are
										// already held, whichever of modulelist or items added
										// them.
										int idx = module.getModules().size();
										Dictionary oModule = modules[k];
										module.setChild(Integer.toString(idx), new Module(oModule));
									}
								}
							} else if (sKey.equalsIgnoreCase("items")) {
								Dictionary[] modules = current.getChildArray(sKey);
								if (modules != null) {
									for(int k=0;k<modules.length;++k) {
										int idx = module.getModules().size();
										Dictionary oModule = modules[k];
										module.setChild(Integer.toString(idx), new Module(oModule));
									}
								}
							} else if (sKey.equalsIgnoreCase("contactPhone")) {
								Dictionary moduleCPhone = current.getChild(sKey);
								
								if (moduleCPhone != null) {
									// The child is stored under the key as spelled in the
									// configuration, not under a normalized form.
									module.setChild(sKey, new Module(moduleCPhone));
								}
							} else if (sKey.equalsIgnoreCase("supportEmail")) {
								Dictionary moduleSEmail = current.getChild(sKey);
								if (moduleSEmail != null) {
									module.setChild(sKey, new Module(moduleSEmail));
								}
							} else if (sKey.equalsIgnoreCase("supportUrl") || sKey.equalsIgnoreCase("imageMap")) {
								Dictionary moduleSUrl = current.getChild(sKey);
								if (moduleSUrl != null) {
									module.setChild(sKey, new Module(moduleSUrl));
								}
							} else if (sKey.equalsIgnoreCase("traits")) {
								Dictionary moduleTraits = current.getChild("traits");
								// Only these four trait types are read. Each one that is present
								// becomes a child Module named by its type, built from a map of
								// whichever trait settings are set.
								String[] typeTraits = new String[] { "email", "phone", "url", "address" };
								for (int k=0;k< typeTraits.length; ++k) {
									Dictionary moduleTrait = moduleTraits.getChild(typeTraits[k]);
									if (moduleTrait != null) {
										Hashtable<String, Object> htraits = new Hashtable<String, Object>();
										
										// Absent values are left out because Hashtable rejects
										// null values.
										String requiredLabel = moduleTrait.getValue("requireLabel");
										if (requiredLabel != null) htraits.put("requireLabel", requiredLabel);
										String labelRule = moduleTrait.getValue("labelRule");
										if (labelRule != null) htraits.put("labelRule", labelRule);
										String min = moduleTrait.getValue("min");
										if (min != null) htraits.put("min", min);
										String max = moduleTrait.getValue("max");
										if (max != null) htraits.put("max", max);
										String firstEmailIsLogin = moduleTrait.getValue("firstEmailIsLogin");
										if (firstEmailIsLogin != null) htraits.put("firstEmailIsLogin", firstEmailIsLogin);
										String[] labels = moduleTrait.getValueArray("labels");
										if (labels != null) {
											String value = null;
											// Joins the labels with commas, so Home and Work give
											// Home,Work. An empty array leaves value null, and no
											// labels entry is stored.
											for (int n=0;n<labels.length;++n) {
												if (value == null) value = labels[n];
												else value += "," + labels[n];
											}
											
											if (value != null) {
												htraits.put("labels", value);
											}
										}
										String labelUrl = moduleTrait.getValue("labelUrl");
										if (labelUrl != null) htraits.put("labelUrl", labelUrl);
										
										module.setChild(typeTraits[k], new Module(htraits));
									}
								}
							}
						}
					}
				} 
			}
		} catch (Exception e) {
			// Only the exception message is logged. The module built so far is returned, possibly
			// with only some of its children.
			Util.d("DEBUG --- " + e.getMessage());
		}
		return module;
	}	
}
