package com.welmerel.bizcal.util;

import com.dorderex.noos.auth.UserService;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A user's services as JSON array of their names. Names this version does not know (a service
 * that was removed) are skipped instead of failing the whole user.
 */
public class UserServiceTypeAdapter extends TypeAdapter<Set<UserService>> {

	@Override
	public void write(JsonWriter out, Set<UserService> services) throws IOException {
		if (services == null) {
			out.nullValue();
			return;
		}
		out.beginArray();
		for (UserService service : services) {
			out.value(service.name());
		}
		out.endArray();
	}

	@Override
	public Set<UserService> read(JsonReader in) throws IOException {
		Set<UserService> services = new LinkedHashSet<>();
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return services;
		}
		in.beginArray();
		while (in.hasNext()) {
			if (in.peek() == JsonToken.STRING) {
				UserService service = parse(in.nextString());
				if (service != null) {
					services.add(service);
				}
			} else {
				in.skipValue();
			}
		}
		in.endArray();
		return services;
	}

	static UserService parse(String name) {
		try {
			return UserService.valueOf(name);
		} catch (IllegalArgumentException unknown) {
			return null;
		}
	}
}
