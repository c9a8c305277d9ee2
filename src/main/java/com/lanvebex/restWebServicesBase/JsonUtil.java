/*
 * Static helpers that move data between plain Java maps and collections and Jakarta JSON-P values.
 * Parsing reads a string or file into a JsonObject or JsonArray. jsonToMap and jsonToList then
 * walk it recursively into HashMaps, ArrayLists, Strings, Doubles, Booleans and nulls. Building
 * goes the other way through newJsonObjectBuilder and newJsonArrayBuilder, which check each
 * value's runtime type and recurse into nested maps and collections; jsonFormat then writes the
 * result with options such as pretty printing. Every builder comes from one factory created when
 * the class loads.
 */
package com.lanvebex.restWebServicesBase;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonStructure;
import jakarta.json.JsonValue;
import jakarta.json.JsonWriter;
import jakarta.json.JsonWriterFactory;
import jakarta.json.stream.JsonGenerator;
import jakarta.json.stream.JsonParsingException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonUtil {
	
	
	private static JsonBuilderFactory factory;
   	
	static{
   		// A null configuration map asks JSON-P for a factory with default settings; it is created
   		// once and reused by every builder below.
   		factory = Json.createBuilderFactory(null);
	}	
	
    public static JsonBuilderFactory getJsonBuilderFactory()
    {
        return( factory );   
    }
	
	public static String convertToJsonString(Map<String,Object> map){
		return(newJsonObject(map).toString());
	}
	
	/**
	 * Example: key roles mapped to a set holding a and b gives {"roles":["a","b"]}, with element
	 * order taken from the set's iterator.
	 */
	public static String mapSettoJsonString(Map<String,Set<String>> mapset) {
		JsonObjectBuilder builder = newJsonObjectBuilder();
		for (Map.Entry<String, Set<String>> entry : mapset.entrySet()) {
			String key = entry.getKey();
			Set<String> set = entry.getValue();
			
			JsonArrayBuilder array = factory.createArrayBuilder();
			
			for(String s : set) {
				array.add(s);
			}
			builder.add(key, array);
		}
		return(builder.build().toString());
		
		
	}
	
	/**
	 * Despite its name it accepts any supported map, not only sets; the value-type rules of
	 * newJsonObjectBuilder apply.
	 */
	public static JsonObject mapsetToJsonObject(Map<String,Object> map) {
		return(newJsonObject(map));
	}
	
	public static String convertToJsonString(Collection<Object> array){
		return(newJsonArray(array).toString());
	}
	
	/**
	 * The text must hold a JSON object at top level; readObject fails with a JSON exception on a
	 * top-level array or malformed input.
	 */
	public static Map<String,Object> jsonToMap(String json){
		return(jsonToMap(newJsonObject(json)));
	}
	
	public static Map<String,Object> jsonToMap(File determinationFile) {
		return(jsonToMap(newJsonObject(determinationFile)));
	}

	/**
	 * Converts the content of a json array such as "[entry1,entry2,...]" into a list of objects
	 */
	public static List<Object> jsonToList(String json){
		// A top-level object instead of an array makes readArray throw.
		return(jsonToList(newJsonArray(json)));
	}
	
	public static List<Object> jsonToList(File json){
		return(jsonToList(newJsonArray(json)));
	}
	
	public static String prettyString(JsonStructure jsonStructure) {
		return(jsonFormat(jsonStructure, JsonGenerator.PRETTY_PRINTING));
	}
	
	public static String prettyString(Map<String,Object> map) {
		return(prettyString(newJsonObject(map)));
	}
	
	public static String prettyString(Collection<Object> array) {
		return(prettyString(newJsonArray(array)));
	}

	/**
	 * Numbers always come back as Double, so 3 becomes 3.0 and a large long may lose precision;
	 * nested objects and arrays recurse into further maps and lists.
	 */
	private static Map<String, Object> jsonToMap(JsonObject json) {
		Set<Map.Entry<String,JsonValue>> entries = json.entrySet();
		Map<String,Object> map = new HashMap<>();

		for (Map.Entry<String,JsonValue> entry : entries) {
			String key = entry.getKey();
			JsonValue value = entry.getValue();

			switch(value.getValueType()){
			case STRING:
				map.put(key, ((JsonString)value).getString());
				break;
			case OBJECT:
				map.put(key,jsonToMap((JsonObject)value));
				break;
			case ARRAY:
				map.put(key,jsonToList((JsonArray)value));
				break;
			case NUMBER:
				map.put(key, ((JsonNumber)value).doubleValue());
				break;
			case FALSE:
				map.put(key, false);
				break;
			case TRUE:
				map.put(key, true);
				break;
			case NULL:
				// A JSON null is stored as a present key with a null value, so containsKey still
				// reports it.
				map.put(key, null);
				break;
			}
		}
		return(map);
	}
	
	private static List<Object> jsonToList(JsonArray json) {
		List<Object> list = new ArrayList<>();
		// A null array yields an empty list rather than an exception.
		if(json==null) return(list);
		for(int i=0;i<json.size();i++) {
			JsonValue value =  json.get(i);
	
			Object element = null;

			switch(value.getValueType()){
			case STRING:
				element=((JsonString)value).getString();
				break;
			case OBJECT:
				element=jsonToMap((JsonObject)value);
				break;
			case ARRAY:
				element=jsonToList((JsonArray)value);
				break;
			case NUMBER:
				element=((JsonNumber)value).doubleValue();
				break;
			case FALSE:
				element=false;
				break;
			case TRUE:
				element=true;
				break;
			case NULL:
				element=null;
				break;
			}
			list.add(element);
		}
		return(list);
	}	
	
	private static JsonObject newJsonObject(File determinationFile){
		JsonObject json;
		// try-with-resources closes the JsonReader, and with it the file reader, whether reading
		// succeeds or fails.
		try (JsonReader jsonReader =  Json.createReader(new BufferedReader(new FileReader(determinationFile)))) {
			json = jsonReader.readObject();
		}catch(FileNotFoundException ex) {
			// A missing file is reported as JsonParsingException with no location, so callers
			// handle file and syntax errors through one exception type.
			throw new JsonParsingException("File not found: "+determinationFile.getPath(),null);
		}
		return(json);
	}

	private static JsonObject newJsonObject(String data){
		JsonReader jsonReader =  Json.createReader(new StringReader(data));
		JsonObject json = jsonReader.readObject();
		jsonReader.close();
		return(json);
	}
	
	private static JsonObject newJsonObject(Map<String,Object> map){
		return(newJsonObjectBuilder(map).build());
	}

	private static JsonArray newJsonArray(File determinationFile){
		JsonArray json;
		
		try (JsonReader jsonReader =  Json.createReader(new BufferedReader(new FileReader(determinationFile)))) {
			json = jsonReader.readArray();
		}catch (FileNotFoundException e) {
			throw new JsonParsingException("File not found: "+determinationFile.getPath(),null);
		}
		return(json);
	}

	private static JsonArray newJsonArray(String data){
		JsonArray json;
		JsonReader jsonReader =  Json.createReader(new StringReader(data));
		json = jsonReader.readArray();
		jsonReader.close();
		return(json);
	}

	private static JsonArray newJsonArray(Collection<Object> array){
		return(newJsonArrayBuilder(array).build());
	}

	private static JsonObjectBuilder newJsonObjectBuilder() {
		return factory.createObjectBuilder();
	}

	private static JsonObjectBuilder newJsonObjectBuilder(JsonObject obj) {
		JsonObjectBuilder builder = newJsonObjectBuilder();
		for (Map.Entry<String,JsonValue> entry : obj.entrySet()) {
			String key = entry.getKey();
			JsonValue value = entry.getValue();
			// Copies each entry into a fresh builder, so the result can be extended without
			// touching the immutable source object.
			if(value!=null) builder.add(key,value);
			else 			builder.addNull(key);
		}
		return(builder);
	}
	
	@SuppressWarnings("unchecked")
	private static JsonObjectBuilder newJsonObjectBuilder(Map<String,Object> map) {
		JsonObjectBuilder builder = newJsonObjectBuilder();
		for (Map.Entry<String,Object> entry : map.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if(value==null) builder.addNull(key);
			else {
				// Any type not listed, such as Float, BigDecimal or a plain array, throws
				// RuntimeException. Example: key n with Long 5 becomes {"n":5}, and a nested Map
				// becomes a nested object.
				if(value instanceof String) 					builder.add(key, (String) value);
				else if(value instanceof Double) 				builder.add(key, (double) value);
				else if(value instanceof Boolean) 				builder.add(key, (boolean) value);
				else if(value instanceof Integer) 				builder.add(key, (int) value);
				else if(value instanceof Long) 					builder.add(key, (long) value);
				else if(value instanceof Collection<?>) 		builder.add(key, newJsonArrayBuilder((Collection<Object>) value));
				else if(value instanceof Map) 					builder.add(key, newJsonObjectBuilder((Map<String,Object>) value));
				else if(value instanceof JsonArrayBuilder) 		builder.add(key, (JsonArrayBuilder) value);
				else if(value instanceof JsonObjectBuilder) 		builder.add(key, (JsonObjectBuilder) value);
				else 
				   throw new RuntimeException("Unsupported type "+value.getClass().getName()+" in Json conversion");
			}
		}
		return(builder);
	}
	
	private static JsonArrayBuilder newJsonArrayBuilder() {
		return factory.createArrayBuilder();
	}
	
	@SuppressWarnings("unused")
	private static JsonArrayBuilder newJsonArrayBuilder(JsonArray array){
		JsonArrayBuilder builder = factory.createArrayBuilder();
		// Copies each value, in order, into a new builder.
		for(JsonValue value:array) {
			builder.add(value);
		}
		return(builder);
	}
	
	@SuppressWarnings("unchecked")
	private static JsonArrayBuilder newJsonArrayBuilder(Collection<Object> array) {
		JsonArrayBuilder builder = newJsonArrayBuilder();
		for(Object value:array) {
			if(value==null) builder.addNull();
			else {
				// Accepts fewer types than the map builder: Long elements and collections that are
				// not a List, such as a Set, reach the RuntimeException, while nested Maps and
				// Lists recurse.
				if(value instanceof String) 			builder.add((String)value);
				else if(value instanceof Double) 		builder.add((double)value);
				else if(value instanceof Boolean) 		builder.add((boolean)value);
				else if(value instanceof Integer) 		builder.add((int)value);
				else if(value instanceof Map) 			builder.add(newJsonObjectBuilder((Map<String,Object>)value));
				else if(value instanceof List) 			builder.add(newJsonArrayBuilder((Collection<Object>)value));
				else 
				   throw new RuntimeException("Unsupported type "+value.getClass().getName()+" in Json conversion");
			}
		}
		return(builder);
	}
	
	private static String jsonFormat(JsonStructure json,String...Configs) {
        Writer writer = new StringWriter();
		// Each option name passed in is switched on with the value true; with none, the writer
		// uses its defaults.
		Map<String,Boolean> config = buildConfig(Configs);
		JsonWriterFactory writerFactory = Json.createWriterFactory(config);
		
		JsonWriter jsonWriter = writerFactory.createWriter(writer);
		
		jsonWriter.write(json);
		jsonWriter.close();
		
		// Trimming removes any leading or trailing whitespace the writer produced, and one newline
		// is then appended, so callers always get text ending in a single line break.
		return(writer.toString().trim()+"\n");
	}

	private static Map<String, Boolean> buildConfig(String... properties) {
		Map<String, Boolean> config = new HashMap<>();
		// A null varargs array, as when a caller passes (String[]) null, gives an empty
		// configuration.
		if (properties != null) {
			for (String property : properties) {
				config.put(property, true);
			}
		}
		return config;
	}





	
	
  
}
