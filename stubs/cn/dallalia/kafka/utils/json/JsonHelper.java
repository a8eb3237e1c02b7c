package cn.dallalia.kafka.utils.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the messaging framework's JSON helper, parsing with Jackson.
 */
public class JsonHelper {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Parses json into type; text that is not JSON throws IllegalArgumentException.
	 */
	public static <T> T resolve(String json, Class<T> type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
