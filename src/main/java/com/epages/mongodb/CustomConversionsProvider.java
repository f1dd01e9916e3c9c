/*
 * Collects every injected Spring Converter into one CustomConversions, built once in the
 * constructor and returned by each get(). The nested enum singletons are two-way converters
 * between strings and URI, GUID, Principal and Currency, and MongoPlugin passes each of them to
 * bindToDataConverter. Every converter here maps null to null instead of throwing.
 */
package com.epages.mongodb;

import com.epages.commons.guid.GUID;

import java.net.URI;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.mongodb.core.convert.CustomConversions;

final class CustomConversionsProvider implements Provider<CustomConversions>{
    
    final private CustomConversions customConversions; 
    
    @Inject
    public CustomConversionsProvider(Set<Converter<?, ?>> converters) {
	// CustomConversions takes a list, so the injected set is copied into one; the set has already
	// dropped duplicate converter instances.
	this.customConversions = new CustomConversions(new ArrayList<Converter<?,?>>(converters));
    }

    @Override
    public CustomConversions get() {
	return customConversions;
    }
    
    public enum URIToStringConverter implements Converter<URI, String> {
	INSTANCE;

	@Override
	public String convert(URI source) {
	    return source== null ? null: source.toString();
	}

	
    }
    
    public enum StringToURIConverter implements Converter<String, URI> {
	INSTANCE;

	@Override
	public URI convert(String source) {
	    // URI.create throws IllegalArgumentException for a string that is not a valid URI, so a
	    // malformed stored value makes the read fail.
	    return source== null ? null: URI.create(source);
	}

	
    }
    
    public enum StringToGUIDConverter implements Converter<String, GUID> {
	INSTANCE;

	@Override
	public GUID convert(String source) {
	    return source== null ? null: new GUID(source);
	}

	
    }
    
    public enum GUIDToStringConverter implements Converter<GUID, String> {
	INSTANCE;

	@Override
	public String convert(GUID source) {
	    return source== null ? null: source.getValue();
	}

	
    }
    
    public enum StringToPrincipalConverter implements Converter<String, Principal> {
	INSTANCE;

	@Override
	public Principal convert(final String source) {
	    // The stored name comes back as an anonymous Principal whose getName returns it;
	    // PrincipalToStringConverter writes only the name, so nothing else survives the round
	    // trip.
	    return source == null ? null : new Principal() {

		@Override
		public String getName() {
		    return source;
		}
	    };
	}
    }
    
    public enum PrincipalToStringConverter implements Converter<Principal, String> {
	INSTANCE;

	@Override
	public String convert(Principal source) {
	    return source == null ? null : source.getName();
	}
    }
    
    public enum CurrencyCodeToCurrency implements Converter<String, Currency> {
	INSTANCE;

	@Override
	public Currency convert(String currencyCode) {
	  // Currency.getInstance throws IllegalArgumentException for an unknown code: "EUR" resolves,
	  // "EURO" fails the read.
	  return currencyCode== null ? null: Currency.getInstance(currencyCode);
	}
    }
    
    public enum CurrencyToCurrencyCodeConverter implements Converter<Currency, String> {
	INSTANCE;

	@Override
	public String convert(Currency source) {
	    return source== null ? null: source.getCurrencyCode();
	}
    }

}
