package com.galrobex.weather.parser;

import static com.galrobex.weather.parser.WeatherElements.SearchWorld.*;

import com.alvavik.custom.util.UsCityDetail;
import com.galrobex.weather.vo.CityDetail;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the World Weather Online city search into one CityDetail per result. A US city's country
 * is prefixed with its state code, e.g. "CA, United States Of America", which
 * WeatherFacade.loadWUnderground splits to build its query.
 */
public class SearchCityWorldWeatherHandler extends FeedTextHandler {

	private static final String USA = "United States Of America";

	private final ArrayList<CityDetail> result = new ArrayList<CityDetail>();

	private final UsCityDetail usCityDetail = new UsCityDetail();

	/**
	 * Children of a result may come in any order, so they are collected and the CityDetail is
	 * built at the result's end tag.
	 */
	private String areaName;
	private String country;
	private String region;

	/**
	 * The cities found, empty when there were none or the answer was an error.
	 */
	public ArrayList<CityDetail> getResult() {
		return result;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if(localName.equalsIgnoreCase(RESULT)){
			areaName = null;
			country = null;
			region = null;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = takeText();

		if(localName.equalsIgnoreCase(AREANAME)){
			areaName = value;
		}else if(localName.equalsIgnoreCase(COUNTRY)){
			country = value;
		}else if(localName.equalsIgnoreCase(REGION)){
			region = value;
		}else if(localName.equalsIgnoreCase(RESULT)){
			addCity();
		}
	}

	/**
	 * The country of a US city is written in the spelling WeatherFacade looks for. A region that
	 * is no known state leaves the country without a prefix.
	 */
	private void addCity(){
		CityDetail cityDetail = new CityDetail();
		cityDetail.cityName = areaName;
		cityDetail.countryName = country;
		if(country!=null && country.equalsIgnoreCase(USA)){
			String stateCode = region==null ? null : usCityDetail.getCityCode(region);
			cityDetail.countryName = stateCode==null ? USA : stateCode + ", " + USA;
		}
		result.add(cityDetail);
	}
}
