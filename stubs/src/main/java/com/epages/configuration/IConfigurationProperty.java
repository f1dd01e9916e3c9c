// Stand-in for the ePages platform's configuration key type.
package com.epages.configuration;

public interface IConfigurationProperty {

    String getKey();
}
