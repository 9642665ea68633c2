/*
 * Fills a PremiumWeather supplied by the caller during one SAX pass over a WUnderground XML
 * response with current_observation, txt_forecast, simpleforecast and moon_phase sections.
 * startElement clears the text buffer, records the open section (MainState) and nested block
 * (State), and creates the record to fill. characters gathers text. endElement sends the trimmed
 * text to a setter picked by both states and appends finished records to result's lists. Names
 * such as icon, forecastday and celsius recur across sections, so the states alone decide where a
 * value lands. Sunrise and sunset go onto the first forecast day, so simpleforecast must come
 * before moon_phase.
 */
package com.galrobex.weather.parser;

import static com.galrobex.weather.parser.WeatherElements.WUnderground.*;

import com.galrobex.utils.ParseUtils;
import com.galrobex.weather.vo.PremiumWeather;
import com.galrobex.weather.vo.PremiumWeather.Astronomy;
import com.galrobex.weather.vo.PremiumWeather.BaseCondition;
import com.galrobex.weather.vo.PremiumWeather.CurrentCondition;
import com.galrobex.weather.vo.PremiumWeather.ForecastSummary;
import com.galrobex.weather.vo.PremiumWeather.Weather;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WUndergroundHandler extends DefaultHandler {
	
	/**
	 * Nested block inside a section; it tells apart children that share a name, such as celsius
	 * under high versus low, or hour under sunrise versus sunset. NONE means no such block is
	 * open.
	 */
	public enum State {NONE, DISPLAY_LOCATION, FORECAST_HIGH, FORECAST_LOW, SUNRISE,SUNSET};
	
	/**
	 * Top-level section being read; set by the section's start tag and reset to NONE by its end
	 * tag, so same-named elements outside it are ignored.
	 */
	public enum MainState {NONE, CURRENT_OBSERVATION, TXT_FORECAST, SIMPLE_FORECAST, MOON_PHASE};
	
	/**
	 * Object owned by the caller; the handler writes into it and into the lists it returns, and
	 * assigns it only in the constructor.
	 */
	private PremiumWeather result = null;
	/**
	 * Forecast day being built in simpleforecast; created at each forecastday start and appended
	 * at its end.
	 */
	private Weather curWeather = null; 
	/**
	 * Entry being built in txt_forecast; created at each forecastday start there and appended at
	 * its end.
	 */
	private ForecastSummary curForecastSummary = null;
	
	private State curState = State.NONE;
	private MainState curMainState = MainState.NONE;
	
	/**
	 * The trimmed text of the element that ends. text gathers every characters() chunk since the
	 * last start tag, so the whole text is kept and an empty element gives "".
	 */
	private String currentValue;
	private final StringBuilder text = new StringBuilder();
	
	/**
	 * Sunrise and sunset collected in moon_phase; addAstronomy hands it to the first forecast day
	 * and then clears it.
	 */
	private Astronomy curAstronomy;
	
	/**
	 * Date and time parts kept across end tags and joined when their enclosing element closes;
	 * hour and min are shared by sunrise and sunset, so a part missing from sunset keeps the
	 * sunrise value.
	 */
	private String day;
	private String month;
	private String year;
	private String hour;
	private String min;

	/**
	 * result must be non-null, because every section writes through it without a check.
	 */
	public WUndergroundHandler(PremiumWeather result) {
		this.result = result;
	}
	
	
	/**
	 * SAX may deliver one text node in several calls, so each chunk is appended and currentValue
	 * is recomputed; chunks "2" and "1.5 " give "21.5" at the end tag.
	 */
	@Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        text.append(ch, start, length);
        currentValue = text.toString().trim();
    }
	
	/**
	 * Nothing is finished here; each record is stored when its own end tag arrives.
	 */
	@Override
    public void endDocument() throws SAXException {
    }
	
	@Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // This clear limits currentValue to text after the latest start tag; without it, sibling
        // values would run together.
        text.setLength(0);
        currentValue = "";
        // Section tags are matched first and change MainState before the block below runs, so that
        // block already sees the new section; display_location sets State in any section.
        if(localName.equalsIgnoreCase(CURRENT_OBSERVATION)){
        	curMainState = MainState.CURRENT_OBSERVATION;
        	result.setCurrentCondition(new CurrentCondition());
        }else if(localName.equalsIgnoreCase(DISPLAY_LOCATION)){
        	curState = State.DISPLAY_LOCATION;
        }else if(localName.equalsIgnoreCase(TXT_FORECAST)){
        	curMainState = MainState.TXT_FORECAST;
        }else if(localName.equalsIgnoreCase(SIMPLEFORECAST)){
        	curMainState = MainState.SIMPLE_FORECAST;
        }else if(localName.equalsIgnoreCase(MOON_PHASE)){
        	curMainState = MainState.MOON_PHASE;
        	curAstronomy = new Astronomy();
        }
        
        // forecastday occurs in both forecast sections; MainState decides whether it starts a
        // ForecastSummary or a Weather.
        if(curMainState==MainState.TXT_FORECAST){
        	if(localName.equalsIgnoreCase(FORECASTDAY)){
        		curForecastSummary = new ForecastSummary();
        	}
        }else if(curMainState==MainState.SIMPLE_FORECAST){
	        if(localName.equalsIgnoreCase(FORECASTDAY)){
				curWeather = new Weather();
			}else if(localName.equalsIgnoreCase(HIGH)){
			 	curState = State.FORECAST_HIGH;
			}else if(localName.equalsIgnoreCase(LOW)){
				curState = State.FORECAST_LOW;
			}
        }else if(curMainState==MainState.MOON_PHASE){
        	if(localName.equalsIgnoreCase(SUNRISE)){
        		curState = State.SUNRISE;
        	}else if(localName.equalsIgnoreCase(SUNSET)){
        		curState = State.SUNSET;
        	}
        }
    }
	
	@Override
    public void endElement(String uri, String localName, String qName)throws SAXException{
        // Each branch handles one section; while MainState is NONE, end tags are ignored.
        if(curMainState==MainState.CURRENT_OBSERVATION){
        	// Closing the section also clears State, so a stale block cannot steer the next
        	// section.
        	if(localName.equalsIgnoreCase(CURRENT_OBSERVATION)){
        		curMainState = MainState.NONE;
        		curState = State.NONE;
        	}else if(curState==State.DISPLAY_LOCATION){
        		if(localName.equalsIgnoreCase(FULL)){
        			result.setQuery(currentValue);
        		}else if(localName.equalsIgnoreCase(DISPLAY_LOCATION)){
        			curState = State.NONE;
        		}
        	}else{
        		
		        // The CurrentCondition that startElement stored when current_observation opened.
		        CurrentCondition curCondition = result.getCurrentCondition();
		        
		        // Kept as a separate if: observation_time is saved as both the observation time
		        // and the result's type, then also falls into parseCondition, where no branch
		        // matches it.
		        if(localName.equalsIgnoreCase(OBSERVATION_TIME)){
		        	curCondition.setObservation_time(currentValue);
		        	result.setType(currentValue);
		        }
		        
		        if(localName.equalsIgnoreCase(TEMP_C)){
		        	// Rounded to int: a text that parses to 21.6 becomes 22, and -0.5 becomes 0,
		        	// since Math.round rounds half up.
		        	curCondition.setTemp_C(Math.round(ParseUtils.parseFloat(currentValue)));
		        }else if(localName.equalsIgnoreCase(TEMP_F)){
		        	curCondition.setTemp_F(Math.round(ParseUtils.parseFloat(currentValue)));
		        }else{
		        	parseCondition(localName,curCondition);
		        }
        	}
		}else if(curMainState==MainState.TXT_FORECAST){
	        if(localName.equalsIgnoreCase(TXT_FORECAST)){
				this.curMainState=MainState.NONE;
			}else if(localName.equalsIgnoreCase(FORECASTDAY)){
				// The null check in addForecastSummary covers a forecastday end with no matching
				// start.
				addForecastSummary();
			}else if(localName.equalsIgnoreCase(WEATHER_ICON_URL)){
				curForecastSummary.setIcon(currentValue.trim());
			}else if(localName.equalsIgnoreCase(TXT_FORECAST_ELEMENT.TITLE)){
				curForecastSummary.setTitle(currentValue.trim());
			}else if(localName.equalsIgnoreCase(TXT_FORECAST_ELEMENT.FCTTEXT)){
				curForecastSummary.setFcttext(currentValue.trim());
			}else if(localName.equalsIgnoreCase(TXT_FORECAST_ELEMENT.FCTTEXT_METRIC)){
				curForecastSummary.setFcttext_metrix(currentValue);
			}
		}else if(curMainState==MainState.SIMPLE_FORECAST){
	        if(localName.equalsIgnoreCase(SIMPLEFORECAST)){
				this.curMainState=MainState.NONE;
			}else if(localName.equalsIgnoreCase(FORECASTDAY)){
				addWeather();
			}else if(curState==State.FORECAST_HIGH){
				if(localName.equalsIgnoreCase(HIGH)){
					curState = State.NONE;
				}else if(localName.equalsIgnoreCase(CELSIUS)){
					curWeather.setMaxtempC(ParseUtils.parseInteger(currentValue));
				}else if(localName.equalsIgnoreCase(FAHRENHEIT)){
					curWeather.setMaxtempF(ParseUtils.parseInteger(currentValue));
				}
			}else if(curState==State.FORECAST_LOW){
				if(localName.equalsIgnoreCase(LOW)){
					curState = State.NONE;
				}else if(localName.equalsIgnoreCase(CELSIUS)){
					curWeather.setMintempC(ParseUtils.parseInteger(currentValue));
				}else if(localName.equalsIgnoreCase(FAHRENHEIT)){
					curWeather.setMintempF(ParseUtils.parseInteger(currentValue));
				}
			}else if(localName.equalsIgnoreCase(DAY)){
				day = currentValue.trim();
			}else if(localName.equalsIgnoreCase(MONTH)){
				month = currentValue.trim();
			}else if(localName.equalsIgnoreCase(YEAR)){
				year = currentValue.trim();
			}else if(localName.equalsIgnoreCase(DATE)){
				// Assumes day, month and year closed before date, as its children would. Parts are
				// joined unpadded, so month "3" and day "5" give "<year>-3-5". A part missing from
				// this day leaves the earlier day's value, or the text null.
				curWeather.setDate(year+"-"+month+"-"+day);
			}
		}else if(curMainState==MainState.MOON_PHASE){
	        if(localName.equalsIgnoreCase(MOON_PHASE)){
				// Reset before addAstronomy, which may reset it again when no forecast day exists.
				this.curMainState=MainState.NONE;
				addAstronomy();
			}else if(localName.equalsIgnoreCase(PERCENT_ILLUMINATED)){
				// Illumination is stored on the current condition, not on the astronomy record.
				result.getCurrentCondition().setPercentIlluminated(ParseUtils.parseInteger(currentValue.trim()));
			}else if(curState==State.SUNRISE){
				if(localName.equalsIgnoreCase(SUNRISE)){
					// Parts are joined as read, so hour "6" and minute "07" give "6:07".
					curAstronomy.setSunrise(hour+":"+min);
					curState = State.NONE;
				}else if(localName.equalsIgnoreCase(HOUR_ASTRONOMY)){
					hour = currentValue.trim();
				}else if(localName.equalsIgnoreCase(MINUTE_ASTRONOMY)){
					min = currentValue.trim();
				}
			}else if(curState==State.SUNSET){
				if(localName.equalsIgnoreCase(SUNSET)){
					curAstronomy.setSunset(hour+":"+min);
					curState = State.NONE;
				}else if(localName.equalsIgnoreCase(HOUR_ASTRONOMY)){
					hour = currentValue.trim();
				}else if(localName.equalsIgnoreCase(MINUTE_ASTRONOMY)){
					min = currentValue.trim();
				}
			}
		}
    }
	/**
	 * Each day gets a blank Astronomy so none is null; addAstronomy later replaces only the first
	 * day's.
	 */
	private void addWeather(){
		if(curWeather!=null){
			curWeather.setAstronomy(new Astronomy());
			List<Weather> weathers = result.getWeathers();
			weathers.add(curWeather);
		}
	}
	private void addForecastSummary(){
		if(curForecastSummary!=null){
			List<ForecastSummary> forecastSummaries = result.getForecastSummary();
			forecastSummaries.add(curForecastSummary);
		}
	}
	/**
	 * Only the first forecast day receives moon_phase data; with no days yet, the collected times
	 * stay in curAstronomy and are stored nowhere.
	 */
	private void addAstronomy(){
		Weather weather = getFirstWeather();
		if(weather!=null){
			if(curAstronomy==null){
				curAstronomy = new Astronomy();
			}
			weather.setAstronomy(curAstronomy);
			curAstronomy=null;
		}else{
			curMainState = MainState.NONE;
		}
	}
	/**
	 * Returns null for an empty list instead of throwing.
	 */
	private Weather getFirstWeather(){
		List<Weather> weathers = result.getWeathers();
		return weathers.size()==0?null:weathers.get(0);
	}

	
	/**
	 * Takes the BaseCondition supertype; here only the current condition is passed. Numeric fields
	 * are rounded to int like the temperatures, except precipitation, which is kept as a double.
	 */
	private void parseCondition(String localName, BaseCondition curCondition){
        if(localName.equalsIgnoreCase(WEATHER_ICON_URL)){
        	curCondition.setWeatherIconUrl(currentValue);
        }else if(localName.equalsIgnoreCase(WEATHER_DESC)){
        	curCondition.setWeatherDesc(currentValue);
        }else if(localName.equalsIgnoreCase(WIND_SPEED_MILES)){
        	curCondition.setWindspeedMiles(Math.round(ParseUtils.parseFloat(currentValue)));
        }else if(localName.equalsIgnoreCase(WIND_SPEED_KMPH)){
        	curCondition.setWindspeedKmph(Math.round(ParseUtils.parseFloat(currentValue)));
        }else if(localName.equalsIgnoreCase(WIND_DIRDEGREE)){
        	curCondition.setWinddirDegree(Math.round(ParseUtils.parseFloat(currentValue)));
        }else if(localName.equalsIgnoreCase(WIND_DIR_16_POINT)){
        	curCondition.setWinddir16Point(currentValue);
        }else if(localName.equalsIgnoreCase(PRECIP_MM)){
        	curCondition.setPrecipMM(ParseUtils.parseDouble(currentValue));
        }else if(localName.equalsIgnoreCase(HUMIDITY)){
        	// Removes the percent sign before parsing, so "65%" becomes 65.
        	final StringBuilder sb = new StringBuilder(currentValue);
        	sb.deleteCharAt(sb.indexOf("%"));
        	curCondition.setHumidity(Math.round(ParseUtils.parseFloat(sb.toString().trim())));
        }else if(localName.equalsIgnoreCase(VISIBILITY)){
        	curCondition.setVisibility(Math.round(ParseUtils.parseFloat(currentValue)));
        }else if(localName.equalsIgnoreCase(PRESSURE)){
        	curCondition.setPressure(Math.round(ParseUtils.parseFloat(currentValue)));
        }else if(localName.equalsIgnoreCase(FEELSLIKE_C)){
        	curCondition.setFeelslike_c(Math.round(ParseUtils.parseFloat(currentValue.trim())));
        }else if(localName.equalsIgnoreCase(FEELSLIKE_F)){
        	curCondition.setFeelslike_f(Math.round(ParseUtils.parseFloat(currentValue.trim())));
        }
	}
}
