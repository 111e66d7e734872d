/*
 * Reads a properties asset named by Welvirix_Constants.propertiesPath through the service context
 * and copies four settings into Welvirix_Constants, each with surrounding spaces trimmed. The
 * service context must be set before the call.
 */
package com.welvirix.storedInfo;

import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.utils.Welvirix_Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the service configuration from the app's assets. A missing value is left empty.
 */
public final class Welvirix_PropertiesManager {

	public static void getConfigurationValues() throws Welvirix_ConfigurationErrorException {
		Properties properties = new Properties();
		try (InputStream in = Welvirix_Constants.getServiceContext().getAssets().open(Welvirix_Constants.propertiesPath)) {
			properties.load(in);
		} catch (IOException e) {
			// An unreadable or absent file stops the method here, before any setting is written,
			// so any values set earlier stay in place.
			throw new Welvirix_ConfigurationErrorException("Can't read the configuration file " + Welvirix_Constants.propertiesPath + ": " + e.getMessage());
		}
		Welvirix_Constants.setClientId(properties.getProperty(Welvirix_Constants.clientIdTag, "").trim());
		Welvirix_Constants.setConsumerKey(properties.getProperty(Welvirix_Constants.consumerKeyTag, "").trim());
		Welvirix_Constants.setConsumerSecret(properties.getProperty(Welvirix_Constants.consumerSecretTag, "").trim());
		Welvirix_Constants.serverUrlSetting = properties.getProperty(Welvirix_Constants.serverUrlTag, "").trim();
	}
}
