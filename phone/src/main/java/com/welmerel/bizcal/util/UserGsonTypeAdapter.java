/*
 * Converts a User to and from one JSON object for Gson. Writing emits the fields in a fixed order.
 * Reading accepts them in any order, collects each into a local, skips unknown keys, and builds
 * the User only after the object closes. Both service sets share one UserServiceTypeAdapter
 * instance, so they use the same array-of-names form.
 */
package com.welmerel.bizcal.util;

import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.UserType;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Set;

/**
 * A signed-in user as JSON object (id, type, email, services, needsReAuthentication, extra).
 * Unknown services are dropped (see {@link UserServiceTypeAdapter}); a user of an unknown type
 * reads as null.
 */
public class UserGsonTypeAdapter extends TypeAdapter<User> {

	private final UserServiceTypeAdapter mServices = new UserServiceTypeAdapter();

	@Override
	public void write(JsonWriter out, User user) throws IOException {
		if (user == null) {
			out.nullValue();
			return;
		}
		out.beginObject();
		out.name("id").value(user.getId());
		out.name("type").value(user.getType().name());
		out.name("email").value(user.getEmail());
		out.name("services");
		mServices.write(out, user.getServices());
		out.name("needsReAuthentication");
		mServices.write(out, user.getNeedsReAuthentication());
		out.name("extra").value(user.getExtra());
		out.endObject();
	}

	@Override
	public User read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		String id = null;
		UserType type = null;
		String email = null;
		// Absent keys leave these empty sets in place, so this path never passes null service sets
		// to the User.
		Set<UserService> services = new java.util.LinkedHashSet<>();
		Set<UserService> needsReAuthentication = new java.util.LinkedHashSet<>();
		String extra = null;
		in.beginObject();
		while (in.hasNext()) {
			String name = in.nextName();
			// An explicit JSON null keeps the field's default. Without this, nextString would
			// throw on a null id, email or extra.
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				continue;
			}
			switch (name) {
				case "id":
					id = in.nextString();
					break;
				case "type":
					try {
						type = UserType.valueOf(in.nextString());
					} catch (IllegalArgumentException unknown) {
						type = null;
					}
					break;
				case "email":
					email = in.nextString();
					break;
				case "services":
					services = mServices.read(in);
					break;
				case "needsReAuthentication":
					needsReAuthentication = mServices.read(in);
					break;
				case "extra":
					extra = in.nextString();
					break;
				default:
					in.skipValue();
					break;
			}
		}
		in.endObject();
		// The whole object is consumed before this check, so a rejected user still leaves the
		// reader positioned after it.
		if (id == null || type == null) {
			return null;
		}
		// A missing email becomes an empty string, while extra may stay null.
		return new User(id, type, email != null ? email : "", services, needsReAuthentication, extra);
	}
}
