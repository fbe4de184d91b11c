/*
 * Holds one address as plain string fields with accessors: city, country, country code, region,
 * street, street number and postal code.
 */
package com.dortafen.childay.geolocation;

/**
 * 地址实体
 */
public class GeoAddress {
	private String city;
	private String country;
	private String countryCode;
	private String region;
	private String street;
	private String streetNumber;
	private String postalCode;

	public String getCity() {
		return city;
	}
	public String getCountry() {
		return country;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public String getPostalCode() {
		return postalCode;
	}
	public String getRegion() {
		return region;
	}
	public String getStreet() {
		return street;
	}
	public String getStreetNumber() {
		return streetNumber;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}
}
